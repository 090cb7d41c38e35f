/*
 * Tag "command" that writes its first parameter as a control name and registers that control on
 * the PageDTO stored under "__pageid". When the tag's literal first argument differs from that
 * name, it copies the mobile JSON settings from the literal's entry to the control's. It then
 * merges the entries of the second parameter into those settings. Fewer than two parameters do
 * nothing, and render always returns false.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.PageDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "command")
public class MobileActionTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        this.logger.debug("Mobile action {} is executed", this.getName());
        if (!CollectionUtils.isEmpty(params) && params.size() >= 2) {
          String control = String.valueOf(params.get(0));
          // The control name is written before the page lookup, so it is output even when no page
          // is present.
          writer.write(control);
          PageDTO page = (PageDTO) this.getObject("__pageid");
          this.logger.debug("Mobile control {} with page {}", control, page);
            if (page != null) {
                String key = this.getLiteral(0);
                // Double quotes are stripped from the literal before it is compared with the
                // evaluated control name; when the two differ, the settings stored under the
                // literal are copied under the control name.
                key = key.replace("\"", "");
                this.logger.debug("Mobile control literal {}", key);
                if (!control.equals(key)) {
                    page.getMobileParams().put(control,
                            JSONObject.fromObject(page.getMobileParams().get(key)));
                }
                this.logger.debug("Mobile page control {} added ", control);
                page.getControls().add(control);
                Object otherParams = params.get(1);
                this.logger.debug("Context object {}", otherParams);

                JSONObject jso = (JSONObject) page.getMobileParams()
                        .get(control);
                if (jso != null && otherParams != null) {
                    // Example: settings {"a":1} merged with {"a":2,"b":3} become {"a":2,"b":3},
                    // since element overwrites existing keys.
                    JSONObject jsonParams = JSONObject.fromObject(otherParams);
                    if (jsonParams.size() > 0) {
                        this.logger.debug("Json object {}", jsonParams);
                        for (Iterator<?> keys = jsonParams.keys(); keys
                                .hasNext();) {
                            String name = String.valueOf(keys.next());
                            this.logger.debug("Attached key {}", name);
                            Object value = jsonParams.get(name);
                            // copy
                            jso.element(name, value);
                        }
                        page.getMobileParams().put(control, jso);
                    }
                }
            }
        }
        return false;
    }

}
