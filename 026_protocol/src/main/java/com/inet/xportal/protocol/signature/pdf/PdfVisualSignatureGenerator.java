package com.inet.xportal.protocol.signature.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;

/**
 * Generator which save a image in pdf signature.
 *
 * @param stream
 *            of image as source
 * @param page
 *            where image is seen
 * @param rectangle
 *            size of output image
 *
 *
 */
public class PdfVisualSignatureGenerator {

    private InputStream imageStream;

    private float[] rectangle;

    private PDRectangle pdRectangle;

    private int page;

    /**
     * @param data
     *            to translate
     * @return created rectangle
     */
    public static PDRectangle buildRectangle( float[] data ) {
        PDRectangle rectangle = new PDRectangle();
        rectangle.setLowerLeftX( data[0] );
        rectangle.setLowerLeftY( data[1] );
        rectangle.setUpperRightX( data[2] );
        rectangle.setUpperRightY( data[3] );
        return rectangle;
    }

    /**
     * @param imageStream
     *            stream to set
     */
    public void setImageStream( InputStream imageStream ) {
        this.imageStream = imageStream;
    }

    /**
     * @param page
     *            page which contain signature
     * @param rectangle
     *            representation as number
     */
    public PdfVisualSignatureGenerator( int page, float[] rectangle ) {

        this.page = page;
        this.rectangle = rectangle;
    }

    /**
     * @param page
     *            page which contain signature
     * @param rectangle
     *            region where to set image
     */
    public PdfVisualSignatureGenerator( int page, PDRectangle rectangle ) {

        this.page = page;
        this.pdRectangle = rectangle;
    }

    /**
     * @param stream
     *            contain image
     * @param page
     *            written from
     * @param rectangle
     *            size of image
     */
    public PdfVisualSignatureGenerator( InputStream stream, int page, float[] rectangle ) {

        this( page, rectangle );
        this.imageStream = stream;
    }

    /**
     * @param stream
     *            contain image
     * @param page
     *            written from
     * @param rectangle
     *            size of image
     */
    public PdfVisualSignatureGenerator( InputStream stream, int page, PDRectangle rectangle ) {

        this( page, rectangle );
        this.imageStream = stream;
    }

    /**
     * Visual signature will generate an optional signature.
     *
     * @param document
     *            PDDocument document
     * @param signatureOptions
     *            signatureOptions structure used for the signing
     * @throws IOException
     *             Can not create image
     */
    public void generate( PDDocument document, SignatureOptions signatureOptions ) throws IOException {

        PDVisibleSignDesigner visibleSignDesigner = new PDVisibleSignDesigner( document, imageStream, page );

        if( rectangle == null && pdRectangle != null ) {
            PDPage pdpage = document.getPage( page - 1 );
            rectangle = createSignatureRectangle( pdRectangle, pdpage.getCropBox() );
        }
        visibleSignDesigner.xAxis( rectangle[0] ).yAxis( rectangle[1] ).width( rectangle[2] ).height( rectangle[3] );

        PDVisibleSigProperties visibleSignatureProperties = new PDVisibleSigProperties();
        visibleSignatureProperties.visualSignEnabled( true ).setPdVisibleSignature( visibleSignDesigner );
        visibleSignatureProperties.buildSignature();

        signatureOptions.setVisualSignature( visibleSignatureProperties.getVisibleSignature() );

        signatureOptions.setPage( page - 1 );
    }

    /**
     * Compute origin y of the custom rectangle.
     *
     * @param rectangle
     *            custom rectangle
     * @param pageSize
     *            pagesize
     * @return position x,y and the size
     */
    private float[] createSignatureRectangle( PDRectangle rectangle, PDRectangle pageSize ) {

        float x = rectangle.getLowerLeftX();
        float y = pageSize.getHeight() - rectangle.getUpperRightY();

        return new float[]{x, y, rectangle.getWidth(), rectangle.getHeight()};
    }
}
