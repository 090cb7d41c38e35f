package com.inet.xportal.protocol.signature.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Generator for transparent signature.
 *
 */

public class PdfVisualOverlayGenerator extends PdfVisualSignatureGenerator {

    /**
     * Creation of transparent image.
     *
     * @param page
     *            Position in document where is the transparent signature written
     * @param rectangle
     *            specify position and size of the transparent signature
     * @throws IOException
     *             Can not create transparent image
     */
    public PdfVisualOverlayGenerator( int page, float[] rectangle ) throws IOException {
        super( page, rectangle );

        setImageStream( createTransparentImage() );
    }

    /**
     * Creation of transparent image.
     *
     * @param page
     *            Position in document where is the transparent signature written
     * @param rectangle
     *            specify position and size of the transparent signature
     * @throws IOException
     *             Can not create transparent image
     */
    public PdfVisualOverlayGenerator( int page, PDRectangle rectangle ) throws IOException {
        super( page, rectangle );

        setImageStream( createTransparentImage() );
    }

    // ------------------------------------------------------------------------------------------

    /**
     * @return a png transparent image as input stream
     * @throws IOException
     *             Can not create transparent image
     */
    private InputStream createTransparentImage() throws IOException {
        BufferedImage transparentImage = new BufferedImage( 1, 1, BufferedImage.TYPE_4BYTE_ABGR );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( transparentImage, "png", out );
        byte[] imageByteArray = out.toByteArray();
        out.close();

        return new ByteArrayInputStream( imageByteArray );
    }
}
