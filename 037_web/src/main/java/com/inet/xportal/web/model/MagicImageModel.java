package com.inet.xportal.web.model;

/**
 * An image streamed back as a file, with its size in pixels.
 */
public class MagicImageModel extends BaseStreamModel {

    protected int width;

    protected int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
