/*
 * Turns the "code" parameter into a barcode image, either as an inline download stream or drawn
 * straight onto the PDF canvas. Both imgSrc and draw get their bytes from barcodeImage, which
 * reads "code", "orientation" (default 0) and "bean" (default "EAN13"), and returns null when the
 * code is empty. Both entry points catch any Throwable and log it as a warning, so a bad parameter
 * never stops the caller. The annotation name fscloud/barcode is the object type the drawer
 * answers to.
 */
package com.inet.xportal.openhtml.drawer;

import com.inet.xportal.document.data.CodeBean;
import com.inet.xportal.document.utils.BarcodeUtils;
import com.inet.xportal.openhtml.CloudFSObjectDrawer;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.ObjectDrawerAnnotation;
import com.inet.xportal.web.util.XParamUtils;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.w3c.dom.Element;

/**
 * The Implmentation of the barcode object drawer.
 *
 */
@ObjectDrawerAnnotation(name = "fscloud/barcode")
public class BarCodeFSObjectDrawer extends CloudFSObjectDrawer {

    /**
     * <p>
     * Constructor for BarCodeFSObjectDrawer.
     * </p>
     *
     * @param params
     *            The object parameters, see <object> tag.
     */
    public BarCodeFSObjectDrawer(HashMap<String, Object> params) {
        super(params);
    }

    /** {@inheritDoc} */
    @Override
    public void imgSrc(FileDownloadAction downloadAction, Map<String, Object> params) {
        try {
            byte[] bytes = barcodeImage(params);
            // No code means no bytes, so the download action is left untouched.
            if (bytes == null || bytes.length <= 0) {
                return;
            }

            // The content type is set to image/jpeg, and the bytes from BarcodeUtils are passed
            // through unchanged.
            downloadAction.setContentDispostion("inline");
            downloadAction.setFileName("");
            downloadAction.setContentType("image/jpeg");
            downloadAction.setInputStream(new ByteArrayInputStream(bytes));
        } catch (Throwable e) {
            logger.warn("Barcode is not generated.", e);
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void draw(Graphics2D g2d, Element e, Map<String, Object> params, double x, double y, double width, double height, int svgDepth) {
        try {
            byte[] bytes = barcodeImage(params);
            if (bytes != null && bytes.length > 0) {
                // The image is drawn at the origin of g2d at its own pixel size. The x, y, width
                // and height arguments are not used.
                g2d.drawImage(bufferImage(bytes), 0, 0, null);
            }
        } catch (Throwable e1) {
            logger.warn("Barcode is not generated.", e1);
        }
    }

    /**
     * Render barcode image.
     *
     * @param params
     *            The parameters.
     * @return The bytes of image.
     * @throws IOException An IO error.
     */
    private byte[] barcodeImage(Map<String, Object> params) throws IOException {
        String codeStr = XParamUtils.getString("code", params);
        logger.debug("Barcode : {}", codeStr);
        if (StringUtils.hasLength(codeStr)) {
            int orientation = XParamUtils.getInteger("orientation", params, 0);
            // An exception here, for instance while turning the bean name into a CodeBean,
            // propagates to imgSrc or draw, which log it.
            CodeBean codeBean = CodeBean.valueOf(XParamUtils.getString("bean", params, "EAN13"));
            return BarcodeUtils.barcodeImage(codeStr, codeBean, orientation);
        }
        return null;
    }
}
