package com.inet.xportal.nosql.web.data;

import com.inet.xportal.web.event.EventMessage;

/**
 * A file to copy to the file servers, with the image sizes (matrix) to scale it to; the event FileServerSynchronizeService delivers it.
 */
public class FileServerEnvelope extends FileServerBase implements EventMessage {
    private static final long serialVersionUID = 1L;
    private int[] matrix;
    private boolean square;
    private String align;

    public int[] getMatrix() {
        return matrix;
    }

    public void setMatrix( int[] matrix ) {
        this.matrix = matrix;
    }

    public boolean isSquare() {
        return square;
    }

    public void setSquare( boolean square ) {
        this.square = square;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign( String align ) {
        this.align = align;
    }
}
