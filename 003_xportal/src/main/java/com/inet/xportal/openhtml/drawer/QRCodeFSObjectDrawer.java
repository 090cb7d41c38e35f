/*
 * Builds a QR code image from the "code" parameter, either for a download response encoded as PNG
 * or for direct drawing on the PDF canvas. qrcodeBuilder reads code, height and width, and returns
 * null when the code is empty. QRCodeImage then turns the matrix from QRCodeUtils into a
 * BufferedImage through the superclass's bufferImage. imgSrc fills the download action only when
 * an image exists. Both imgSrc and draw catch any Throwable and log it, so a failed code yields no
 * image rather than an error.
 */
package com.inet.xportal.openhtml.drawer;

import com.inet.xportal.document.utils.QRCodeUtils;
import com.inet.xportal.openhtml.CloudFSObjectDrawer;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.ObjectDrawerAnnotation;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.w3c.dom.Element;

/**
 * The Implmentation of the qrcode object drawer.
 *
 */
@ObjectDrawerAnnotation(name = "fscloud/qrcode")
public class QRCodeFSObjectDrawer extends CloudFSObjectDrawer {


    /**
     * <p>
     * Constructor for QRCodeFSObjectDrawer.
     * </p>
     *
     * @param params
     *            The object parameters, see <object> tag.
     */
    public QRCodeFSObjectDrawer(HashMap<String, Object> params) {
        super(params);
    }


    /**
     * <p>
     * QRCodeImage.
     * </p>
     *
     * @param code
     *            The code.
     * @param height
     *            parameter <code>height</code>.
     * @param width
     *            parameter <code>width</code>.
     * @return a {@link java.awt.image.BufferedImage} object.
     */
    private BufferedImage QRCodeImage(String code, int height, int width) throws IOException {
        // Height is passed before width, in the same order this method receives them, so swapping
        // them at either call changes the image's shape.
        return bufferImage(QRCodeUtils.QRCodeMatrix(code, height, width));

    }

    /** {@inheritDoc} */
    @Override
    public void imgSrc(FileDownloadAction downloadAction, Map<String, Object> params) {
        // The stream is created outside the try so that the finally block can close it on every
        // path, including the early return.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            BufferedImage image = qrcodeBuilder(params);
            if (image == null) {
                return;
            }

            downloadAction.setContentDispostion("inline");
            downloadAction.setFileName("");
            downloadAction.setContentType(MimeTypeUtil.getMimeTypeByExtention("png"));
            // The image is encoded to PNG in memory. toByteArray copies the buffer, so closing the
            // stream in the finally block does not affect the input stream handed to the action.
            ImageIO.write(image, "png", stream);
            downloadAction.setInputStream(new ByteArrayInputStream(stream.toByteArray()));
        } catch (Throwable e) {
            logger.warn("QRCode is not generated.", e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void draw(Graphics2D g2d, Element e, Map<String, Object> params, double x, double y, double width, double height, int svgDepth) {
        try {
            BufferedImage image = qrcodeBuilder(params);
            if (image != null) {
                // The image is drawn at the origin at its own size. The layout box's x, y, width
                // and height are ignored, so the size comes only from the height and width
                // parameters.
                g2d.drawImage(image, 0, 0, null);
            }
        } catch (Throwable e1) {
            logger.warn("QRCode is not generated.", e1);
        }
    }

    /**
     * Render QRCode image.
     *
     * @param params
     *            The parameters.
     * @return The image.
     * @throws IOException An IO error.
     */
    private BufferedImage qrcodeBuilder(Map<String, Object> params) throws IOException {
        String codeStr = XParamUtils.getString("code", params);
        logger.debug("QRCode : {}", codeStr);
        if (!StringUtils.hasLength(codeStr)) {
            return null;
        }
        // Absent sizes default to 100, so params holding only a code give a 100 by 100 image.
        int height = XParamUtils.getInteger("height", params, 100);
        int width = XParamUtils.getInteger("width", params, 100);
        return QRCodeImage(codeStr, height, width);
    }

}
