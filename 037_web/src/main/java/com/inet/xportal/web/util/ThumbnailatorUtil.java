/*
 * Writes resized copies of an image file with Thumbnailator. The overloads can also rotate the
 * image, set the output quality, or overlay a watermark image at a position and opacity.
 */
package com.inet.xportal.web.util;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

public final class ThumbnailatorUtil {

    public static void create(final File source, File target, int width, int h) throws IOException {
        // size fits the image within width by h while keeping its aspect ratio, so an 800x400
        // source at 200x200 becomes 200x100.
        Thumbnails.of(source).size(width, h).toFile(target);
    }

    public static void create(final File source, File target, int width, int h,
            int rotate, float quality) throws IOException {
        // rotate is in degrees, and quality must lie between 0 and 1.
        Thumbnails.of(source).size(width, h).rotate(rotate).outputQuality(quality).toFile(target);
    }

    public static void create(final File source, File target, File watermark,
            Positions pos, float opacity, int width, int h) throws IOException {
        // The watermark file is read with ImageIO on every call, so repeated thumbnails reload it
        // each time.
        Thumbnails.of(source).size(width, h)
                   .watermark(pos, ImageIO.read(watermark), opacity)
                   .toFile(target);
    }

    public static void create(final File source, File target, File watermark,
            Positions pos, float opacity, int width, int h, int rotate, float quality) throws IOException {
                Thumbnails.of(source).size(width, h)
                   .watermark(pos, ImageIO.read(watermark), opacity)
                   .rotate(rotate).outputQuality(quality).toFile(target);
    }
}
