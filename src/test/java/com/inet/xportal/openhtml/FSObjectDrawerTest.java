package com.inet.xportal.openhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.openhtml.utils.Html2PDFUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;

/** Barcode/QR drawers through cloud/fsobjectdrawer, and HTML to PDF with the drawers the scan finds. */
public class FSObjectDrawerTest {

    @After
    public void endRequest() {
        ActionContext.setContext(null);
    }

    @Test
    public void drawerServiceStreamsTheImageOfTheNamedTypeAndNothingForAnUnknownType() throws Exception {
        PlatformTestSupport.anonymous();
        for (String type : new String[] { "fscloud/barcode", "fscloud/qrcode" }) {
            FileDownloadAction action = new FileDownloadAction();
            assertEquals("SUCCESS", draw(action, type, type.endsWith("barcode") ? "590123412345" : "https://example.org/q"));
            assertTrue(action.getContentType().startsWith("image/"));
            assertTrue(ImageIO.read(action.getInputStream()).getWidth() > 0);
        }
        FileDownloadAction action = new FileDownloadAction();
        assertTrue(!"SUCCESS".equals(draw(action, "fscloud/none", "1")));
        assertNull(action.getInputStream());
    }

    @Test
    public void htmlWithADrawerObjectRendersToPdf() throws Exception {
        PlatformTestSupport.platform();
        Map<String, Object> params = new HashMap<>();
        params.put("code", "HELLO");
        byte[] pdf = Html2PDFUtil.toPDF(false, params,
                "<html><body><p>Invoice 42</p><object type=\"fscloud/qrcode\" style=\"width:80px;height:80px\"></object></body></html>");
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }

    private static Object draw(FileDownloadAction action, String type, String code) throws Exception {
        PlatformTestSupport.platform();
        // the stream action writes its headers on the response of the Struts request
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setResponse(new MockHttpServletResponse());
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("code", code);
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("cloudfsobjectdrawer");
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean("cloudfsobjectdrawer", dto.getClazz());
        return marker.execution(action, dto, params).getData();
    }
}
