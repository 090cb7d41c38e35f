/*
 * Fills letter-template variables from the system dictionary: each variable name in the map is
 * looked up for the given domain, and an entry with a non-empty value overwrites that variable's
 * value in place.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.SystemDictionaryModel;
import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;
import com.inet.xportal.nosql.web.bo.LetterTemplateAbstraction;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("MngmLetterTemplateBO")
@TemplateAnnotation(resource = "mail-cloud-mngm.json", scope = 0)
public class MngmLetterTemplateBO extends LetterTemplateAbstraction<Object>{

    @Inject
    private SystemDictionaryBO dictionaryBO;

    @Override
    protected void variableBuilder(String domain, Map<String, Object> var) {
        // A null or empty map is left untouched; only existing keys are rewritten, so no keys are
        // added or removed.
        if(!CollectionUtils.isEmpty(var)){
            for(String key : var.keySet()){
                SystemDictionaryModel model = dictionaryBO.loadByName(key, domain);
                // A missing dictionary entry, or one with an empty value, leaves the caller's
                // original value as it was.
                if(model!=null && StringUtils.hasLength(model.getValue())){
                    var.put(key, model.getValue());
                }
            }
        }
    }
}
