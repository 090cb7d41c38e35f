/*
 * Captcha image settings: the constructor sets the inherited width to 300 and height to 50. The
 * getters always report image/jpeg, captcha.jpg and no caching, whatever the fields hold. Length
 * defaults to 5.
 */
package com.inet.xportal.web.model;

public final class CaptchaImageModel extends MagicImageModel {
    private int length = 5;

    public CaptchaImageModel() {
        this.width = 300;
        this.height = 50;
    }

    public String getContentType() {
        return "image/jpeg";
    }

    public boolean isAllowCaching() {
        return false;
    }

    public String getFileName() {
        return "captcha.jpg";
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

}
