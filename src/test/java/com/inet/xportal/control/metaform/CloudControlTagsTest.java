/*
 * Renders Velocity snippets that use the cloud control directives and checks the markup, scripts
 * and form values they produce. Every test goes through render, which switches to the anonymous
 * user, creates a background AbstractBaseAction and stores it under "action" in a fresh Struts
 * ActionContext. It then evaluates the snippet into a string and copies the scripts the directives
 * registered on the action into the caller's list. Controls of type t003-control print their
 * values in the test's own form template; listUI, treeUI, gridUI, docXUI, odfUI and pdfUI pick the
 * shipped ones. The @After method removes the thread-bound context again.
 */
package com.inet.xportal.control.metaform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.util.PageUtil;

import com.opensymphony.xwork2.ActionContext;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // ActionContext is held per thread; clearing it keeps the action of the last render from
        // being found by later tests on the same thread.
        ActionContext.setContext(null);
    }

    @Test
    public void gridControlHandsItsColumnsAndADefaultUrlToItsForm() {
        // The directive's argument is a JSON option string; the text between it and #end is the
        // column list handed to the control.
        String out = render("#gridUI('{\"namespace\":\"ns\",\"id\":\"g1\",\"rowId\":\"uuid\",\"type\":\"t003-control\"}')"
                + "[{\"name\":\"a\"},{\"name\":\"b\"}]#end", new ArrayList<ScriptDTO>());
        // The id comes first, then "#" even though no url option was given, then the columns
        // wrapped as an items object, with the remaining slots empty.
        assertEquals("[g1|#|{\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}||]", out.trim());
    }

    @Test
    public void pdfViewerAddsItsScriptsAndHandsTheDownloadFlagToItsForm() {
        List<ScriptDTO> scripts = new ArrayList<>();
        // The PDF control takes no body, so there is no #end; download is passed as the string
        // "true".
        String out = render("#pdfUI('{\"namespace\":\"ns\",\"id\":\"p1\",\"type\":\"t003-control\",\"download\":\"true\"}')", scripts);
        // Only the id and the download flag reach this control's form; the other slots print
        // empty.
        assertEquals("[|||p1|true]", out.trim());
        // The script paths are collected from the list that render filled from the action after
        // rendering.
        List<String> paths = new ArrayList<>();
        for (ScriptDTO script : scripts) {
            paths.add(script.getPath());
        }
        // with the deployment version once a deploy has set one
        assertTrue(paths.toString(), paths.contains(PageUtil.builderURLVersion("/js/pdf/pdf.min.js"))
                && paths.contains(PageUtil.builderURLVersion("/js/pdf/viewer.min.js")));
    }

    @Test
    public void formWithActionAndCaptchaRuleRendersTheShippedCaptchaFormBeforeItsSubmit() {
        // With an action and a captcha message, the form wrapper and captcha field are generated
        // around the body, which is a single title input.
        String out = render("#xformUI('{\"action\":\"/t003/save.iws\",\"validation\":\"rules:{}\",\"captcha\":\"Enter the code\"}')"
                + "<input name=\"title\"/>#end", new ArrayList<ScriptDTO>());
        // The generated script first calls validate on the form, then adds a required rule on the
        // captcha field that carries the given message.
        assertTrue(out, out.contains("$('#frmName').validate();\n$('#frmName [name=captcha]').rules('add', {required:true,\nmessages: { required: 'Enter the code'}"));
        // Positions are compared rather than just found: the form tag must open before the body's
        // input, and the captcha input must come after it and before the submit button.
        int form = out.indexOf("<FORM id=\"frmName\" name=\"frmName\" action=\"/t003/save.iws\" method=\"POST\">");
        int captcha = out.indexOf("<input type=\"text\" name=\"captcha\"");
        int submit = out.indexOf("<input type=\"submit\" value=\"Submit\">");
        assertTrue(out, form >= 0 && form < out.indexOf("name=\"title\"") && out.indexOf("name=\"title\"") < captcha && captcha < submit);
        // without an action there is no form, so no captcha form either
        out = render("#xformUI('{\"captcha\":\"Enter the code\",\"mask\":\"mask();\"}')<i>x</i>#end", new ArrayList<ScriptDTO>());
        // Without an action, only the mask script and the body are emitted; neither a FORM tag nor
        // anything named captcha appears.
        assertTrue(out, out.contains("mask();") && out.contains("<i>x</i>") && !out.contains("FORM") && !out.contains("captcha"));
    }

    @Test
    public void listTreeAndGridControlsRenderTheirShippedForms() {
        // Type listUI selects the shipped list form, so the checks look for real markup rather
        // than pipe-separated values.
        String list = render("#listUI('{\"namespace\":\"ns\",\"id\":\"l1\",\"onLoad\":\"loadMail\",\"type\":\"listUI\"}')"
                + "[{\"text\":\"Delete\"}]#end", new ArrayList<ScriptDTO>());
        // The element id joins namespace and id with a hyphen, the toolbar body passes through
        // verbatim, and the onLoad name becomes a function call with paging params.
        assertTrue(list, list.contains("id=\"ns-l1\"") && list.contains("width:30%") && list.contains("placeholder=\"Enter keyword\"")
                && list.contains("[{\"text\":\"Delete\"}]") && list.contains("params['start']") && list.contains("loadMail(params"));
        String tree = render("#treeUI('{\"namespace\":\"ns\",\"id\":\"t1\",\"type\":\"treeUI\"}')[{\"text\":\"Inbox\",\"leaf\":true}]#end",
                new ArrayList<ScriptDTO>());
        // The tree body becomes the children array; with these options no afterrender handler is
        // emitted.
        assertTrue(tree, tree.contains("children: [{\"text\":\"Inbox\",\"leaf\":true}]") && !tree.contains("afterrender"));
        String grid = render("#gridUI('{\"namespace\":\"ns\",\"id\":\"g1\",\"rowId\":\"uuid\",\"type\":\"gridUI\",\"url\":\"/t003/rows.iws\"}')"
                + "{\"dataIndex\":\"a\"}#end", new ArrayList<ScriptDTO>());
        // The column body is wrapped into a columns array, url and rowId become the store's url
        // and idProperty, and no cell editing is added.
        assertTrue(grid, grid.contains("var columns = [{\"dataIndex\":\"a\"}];") && grid.contains("url: '/t003/rows.iws'")
                && grid.contains("idProperty: 'uuid'") && !grid.contains("CellEditing"));
    }

    @Test
    public void documentViewersRenderTheirShippedForms() {
        String docx = render("#docXUI('{\"namespace\":\"ns\",\"id\":\"d1\",\"type\":\"docXUI\",\"docID\":\"42\",\"htmlLoad\":\"/t003/html.iws\"}')",
                new ArrayList<ScriptDTO>());
        // The docID option is passed as the parameter of the HTML load request; without a download
        // option no download element is rendered.
        assertTrue(docx, docx.contains("id=\"ns-d1\"") && docx.contains("$.get('/t003/html.iws', {docID: '42'}") && !docx.contains("doc-download"));
        String odf = render("#odfUI('{\"namespace\":\"ns\",\"id\":\"o1\",\"type\":\"odfUI\",\"docID\":\"/t003/a.odt\",\"download\":\"true\"}')",
                new ArrayList<ScriptDTO>());
        // For odfUI the docID is itself the document address, used both as the download link and
        // as the load target.
        assertTrue(odf, odf.contains("href=\"/t003/a.odt\">Download") && odf.contains(".load('/t003/a.odt')"));
        String pdf = render("#pdfUI('{\"namespace\":\"ns\",\"id\":\"p1\",\"type\":\"pdfUI\",\"docLoad\":\"/t003/a.pdf\"}')",
                new ArrayList<ScriptDTO>());
        // The PDF viewer loads the address given as docLoad through PDFJS.
        assertTrue(pdf, pdf.contains("id=\"ns-p1\"") && pdf.contains("PDFJS.getDocument('/t003/a.pdf')"));
        // a type without a form template renders nothing
        assertEquals("", render("#odfUI('{\"namespace\":\"ns\",\"id\":\"o1\",\"type\":\"t003-none\"}')", new ArrayList<ScriptDTO>()).trim());
    }

    /**
     * Renders one snippet as a background page and returns its text, adding the scripts the
     * directives registered to the caller's list.
     */
    private static String render(String vtl, List<ScriptDTO> scripts) {
        // Each render runs as the anonymous user, whatever an earlier test logged in.
        PlatformTestSupport.anonymous();
        // a page rendered in the background, without a servlet request, as the back-end renderers do
        AbstractBaseAction action = new AbstractBaseAction(true);
        // the page action the tags find on the Struts request
        Map<String, Object> context = new HashMap<>();
        // A new map per call means no value from an earlier render is left in the context.
        context.put("action", action);
        ActionContext.setContext(new ActionContext(context));
        StringWriter out = new StringWriter();
        // Output goes to the StringWriter; the template gets an empty variable map, so it sees
        // only what the directives supply.
        action.evaluation(out, new HashMap<String, Object>(), vtl, "t003");
        // Read only after evaluation, because the directives add their scripts to the action while
        // rendering.
        scripts.addAll(action.getJsInstance());
        return out.toString();
    }
}
