package com.inet.xportal.control.metaform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.struts.StrutsContext;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.inject.ContainerBuilder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.struts2.views.velocity.VelocityManager;
import org.junit.After;
import org.junit.Test;

/**
 * The cloud tags of a page template, rendered by the program's Velocity engine. The control's "type" names its
 * form template (META-INF/&lt;type&gt;.frm); the test ships its own, t003-control.frm, that prints the values
 * the tags hand over.
 */
public class CloudControlTagsTest {

    @After
    public void endRequest() {
        ActionContext.setContext(null);
    }

    @Test
    public void gridControlHandsItsColumnsAndADefaultUrlToItsForm() {
        String out = render("#gridUI('{\"namespace\":\"ns\",\"id\":\"g1\",\"rowId\":\"uuid\",\"type\":\"t003-control\"}')"
                + "[{\"name\":\"a\"},{\"name\":\"b\"}]#end", new ArrayList<ScriptDTO>());
        assertEquals("[g1|#|{\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}||]", out.trim());
    }

    @Test
    public void pdfViewerAddsItsScriptsAndHandsTheDownloadFlagToItsForm() {
        List<ScriptDTO> scripts = new ArrayList<>();
        String out = render("#pdfUI('{\"namespace\":\"ns\",\"id\":\"p1\",\"type\":\"t003-control\",\"download\":\"true\"}')", scripts);
        assertEquals("[|||p1|true]", out.trim());
        List<String> paths = new ArrayList<>();
        for (ScriptDTO script : scripts) {
            paths.add(script.getPath());
        }
        assertTrue(paths.toString(), paths.contains("/js/pdf/pdf.min.js") && paths.contains("/js/pdf/viewer.min.js"));
    }

    private static String render(String vtl, List<ScriptDTO> scripts) {
        PlatformTestSupport.anonymous();
        if (StrutsContext.INSTANCE.context().getVelocityManager() == null) {
            // the Velocity manager Struts hands the web application; the program loads the scanned tags into its engine
            VelocityManager manager = new VelocityManager();
            manager.setContainer(new ContainerBuilder().create(true));
            Properties velocity = new Properties();
            velocity.setProperty("userdirective", "com.inet.xportal.web.tag.TilesTag");
            manager.setVelocityProperties(velocity);
            StrutsContext.INSTANCE.context().setVelocityManager(manager, PlatformTestSupport.servletContext());
        }
        // a page rendered in the background, without a servlet request, as the back-end renderers do
        AbstractBaseAction action = new AbstractBaseAction(true);
        // the page action the tags find on the Struts request
        Map<String, Object> context = new HashMap<>();
        context.put("action", action);
        ActionContext.setContext(new ActionContext(context));
        StringWriter out = new StringWriter();
        action.evaluation(out, new HashMap<String, Object>(), vtl, "t003");
        scripts.addAll(action.getJsInstance());
        return out.toString();
    }
}
