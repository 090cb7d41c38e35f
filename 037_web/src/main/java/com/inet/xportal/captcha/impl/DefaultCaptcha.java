/*
 * Picks the text once, in the constructor, and draws a new image from it on each createImage call;
 * noise lines and letter colors and offsets come from the same SecureRandom, so images differ
 * while the text stays fixed.
 */
package com.inet.xportal.captcha.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

/**
 * A captcha: a random text of the given length, drawn from the given characters, and its image
 * with the text drawn over a few noise lines.
 */
public class DefaultCaptcha {

    private final Random random = new SecureRandom();
    private final int width;
    private final int height;
    private final String text;

    public DefaultCaptcha(int width, int height, int length, char[] chars) {
        this.width = width;
        this.height = height;
        StringBuilder sb = new StringBuilder();
        // A null or empty chars array, or a length of zero or below, leaves the text empty rather
        // than failing.
        for (int i = 0; i < length && chars != null && chars.length > 0; i++) {
            sb.append(chars[random.nextInt(chars.length)]);
        }
        this.text = sb.toString();
    }

    /**
     * @return the text the image shows
     */
    public String getText() {
        return text;
    }

    public BufferedImage createImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            for (int i = 0; i < 8; i++) {
                g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
                g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
            }
            // For height 30 the font size is 20; tiny heights still get 10.
            int size = Math.max(10, height * 2 / 3);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            // Width 120 with 5 letters gives step 20, so letter i starts at x = 20*i+10: 10, 30,
            // and so on up to 90.
            int step = text.length() > 0 ? width / (text.length() + 1) : width;
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                // Centers the glyph on the height, then lifts it 0 to height/6-1 pixels; Math.max
                // keeps the bound positive when height is below 6.
                int y = (height + size) / 2 - random.nextInt(Math.max(1, height / 6));
                g.drawString(String.valueOf(text.charAt(i)), step * i + step / 2, y);
            }
        } finally {
            g.dispose();
        }
        return image;
    }
}
