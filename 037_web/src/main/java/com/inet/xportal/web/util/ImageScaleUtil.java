package com.inet.xportal.web.util;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.model.MagicImageModel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.imgscalr.Scalr;

/**
 * Description : ImageScaleUtil <br>
 * 
 */
public class ImageScaleUtil {

	
	/**
	 * 
	 * <br>
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isEmbeddedBase64Image(String path) {
		// Only data URIs whose media type starts with image/ count. Null returns false.
		return path != null && path.startsWith("data:image/");
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param path
	 * @return
	 */
	public static String[] pathFilePattern(String path) {
		int index = path.lastIndexOf("/");
		// The test is index > 0, so a leading slash alone does not count as a directory.
		// "img/a.png" gives ["img", "a.png"], while "/a.png" gives ["", "/a.png"].
		if (index > 0) {
			return new String[] { path.substring(0, index), path.substring(index + 1) };
		}
		return new String[] { "", path };
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param filename
	 * @return
	 */
	public static String matrixName(String[] source, String filename) {
		// source must hold two elements, as returned by pathFilePattern. filename is placed
		// between the directory and the original name.
		return FileUtil.pathBuilder(source[0], new String[] { filename, source[1] });
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param size
	 * @param os
	 * @throws BusinessException
	 */
	public static void webOptimize(byte[] source, String type, int size, OutputStream os) throws BusinessException {
		try {
			// ImageIO.read returns null for an unreadable format. The resulting failure surfaces
			// as BusinessException.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(source));
			webOptimize(image, type, size, os);
		} catch (Throwable e) {
			throw new BusinessException(e);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param size
	 * @param os
	 * @throws BusinessException
	 */
	public static void webOptimize(InputStream source, String type, int size, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = ImageIO.read(source);
			webOptimize(image, type, size, os);
		} catch (Throwable e) {
			throw new BusinessException(e);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param size
	 * @param os
	 * @throws BusinessException
	 */
	public static void webOptimize(File source, String type, int size, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = ImageIO.read(source);
			webOptimize(image, type, size, os);
		} catch (Throwable e) {
			throw new BusinessException(e);
		}
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param size
	 * @param os
	 * @throws BusinessException
	 */
	public static void webOptimize(BufferedImage source, String type, int size, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = source;
			// The image is resized only when a side reaches size. Scalr fits the longer side to
			// size and keeps the aspect ratio, so 2000x1000 with size 800 becomes 800x400. Smaller
			// images are only re-encoded.
			if (image.getWidth() >= size || image.getHeight() >= size) {
				// PNG skips OP_BRIGHTER. All other types are also brightened.
				if (type.equalsIgnoreCase("png")) {
					image = Scalr.resize(image, Scalr.Method.AUTOMATIC, size, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
				} else {
					image = Scalr.resize(image, Scalr.Method.AUTOMATIC, size, new BufferedImageOp[] {Scalr.OP_ANTIALIAS, Scalr.OP_BRIGHTER});
				}
			}
			// If there is no writer for type, ImageIO.write returns false and writes nothing,
			// without throwing.
			ImageIO.write(image, type, os);
		} catch (Throwable e) {
			throw new BusinessException(e);
		}
	}
	

	/**
	 * Image 转换成流输出
	 * 
	 * @param outputStream
	 * @param im
	 * @param imageModel
	 * @throws IOException
	 */
	public static void imageBuffered(OutputStream outputStream, BufferedImage im, MagicImageModel imageModel) throws IOException {
		Graphics2D g2 = null;
		try {
			g2 = im.createGraphics();
			imageBuffered(outputStream, im, MimeTypeUtil.getExtension(imageModel.getFileName(), imageModel.getContentType()));
		} finally {
			if (g2 != null) {
				g2.dispose();
			}
		}
	}
	
	/**
	 * @param outputStream
	 * @param im
	 * @param extName
	 * @throws IOException
	 */
	public static void imageBuffered(OutputStream outputStream, BufferedImage im, String extName) throws IOException {
		try {
			ImageIO.write(im, extName, outputStream);
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void createThumbnail(InputStream source, String type, int edge, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = ImageIO.read(source);
			if (type.equalsIgnoreCase("png")) {
				// The longer side is always fitted to 128, so smaller images are enlarged too.
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, 128, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
			} else {
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, 128, new BufferedImageOp[] {Scalr.OP_ANTIALIAS, Scalr.OP_BRIGHTER});
			}
			if (edge > 0) {
				// Padding goes on every side, so with edge 4 the longer side becomes 136.
				image = Scalr.pad(image, edge, new BufferedImageOp[] {});
			}
			ImageIO.write(image, type, os);
		} catch (FileNotFoundException e) {
			throw new BusinessException("FileNotFoundException:", e);
		} catch (Throwable e) {
			throw new BusinessException("IOException:", e);
		}
	}
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void createThumbnail(File source, String type, int edge, OutputStream os) throws BusinessException {
		try (FileInputStream in = new FileInputStream(source)) {
			// Any failure, including a missing file, is wrapped as BusinessException.
			createThumbnail(in, type, edge, os);
		} catch (Throwable e) {
			throw new BusinessException("IOException:", e);
		}
	}
	
	/**
	 * Create image resized to the given max size, padded by edge and written in the given format.
	 * 
	 * @param source
	 * @param type
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void createImage(InputStream source, String type, int maxSize, int edge, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = ImageIO.read(source);
			if (type.equalsIgnoreCase("png")) {
				// Unlike webOptimize, this resizes to maxSize even when the image is already
				// smaller.
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, maxSize, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
			} else {
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, maxSize, new BufferedImageOp[] {Scalr.OP_ANTIALIAS, Scalr.OP_BRIGHTER});
			}
			if (edge > 0) {
				image = Scalr.pad(image, edge, new BufferedImageOp[] {});
			}
			ImageIO.write(image, type, os);
		} catch (FileNotFoundException e) {
			throw new BusinessException("FileNotFoundException:", e);
		} catch (Throwable e) {
			throw new BusinessException("IOException:", e);
		}
	}

	/**
	 * 
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void createImage(File source, String type, int maxSize, int edge, OutputStream os) throws BusinessException {
		try (FileInputStream in = new FileInputStream(source)) {
			createImage(in, type, maxSize, edge, os);
		} catch (Throwable e) {
			throw new BusinessException("Throwable:", e);
		}
	}
	
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void squareImage(File source, String type, int maxSize, int edge, OutputStream os) throws BusinessException {
		// The crop position defaults to center.
		squareImage(source,type,"center",maxSize,edge,os);
	}
	
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void squareImage(InputStream source, String type, int maxSize, int edge, OutputStream os) throws BusinessException {
		squareImage(source,type,"center",maxSize,edge,os);
	}
	
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param position
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void squareImage(File source, String type, String position, int maxSize, int edge, OutputStream os) throws BusinessException {
		try (FileInputStream in = new FileInputStream(source)) {
			squareImage(in, type, position, maxSize, edge, os);
		} catch (Throwable e) {
			throw new BusinessException("IOException:", e);
		}
	}
	
	
	/**
	 * <br>
	 * 
	 * @param source
	 * @param type
	 * @param position
	 * @param maxSize
	 * @param edge
	 * @param os
	 * @throws BusinessException
	 */
	public static void squareImage(InputStream source, String type, String position, int maxSize, int edge, OutputStream os) throws BusinessException {
		try {
			BufferedImage image = ImageIO.read(source);
			int offsetWidth = 0;
			int offsetHeight = 0;
			// An empty position or "center" crops the middle. "right" crops from the right or
			// bottom end. Any other value keeps offsets at 0, so the crop starts at the left or
			// top. For 1200x800, center gives x=200 and right gives x=400, each with an 800x800
			// crop.
			if (!StringUtils.hasLength(position) || "center".equalsIgnoreCase(position)) {
				offsetWidth = Math.max(0, (image.getWidth() - image.getHeight()) / 2);
				offsetHeight = Math.max(0, (image.getHeight() - image.getWidth()) / 2);
			} else if ("right".equalsIgnoreCase(position)) {
				offsetWidth = Math.max(0, image.getWidth() - image.getHeight());
				offsetHeight = Math.max(0, image.getHeight() - image.getWidth());
			}
			// Images that are already square skip cropping.
			if (image.getWidth() > image.getHeight()) {
				image = Scalr.crop(image, offsetWidth, offsetHeight, image.getHeight(), image.getHeight(), new BufferedImageOp[] {});
			} else if (image.getWidth() < image.getHeight()) {
				image = Scalr.crop(image, offsetWidth, offsetHeight, image.getWidth(), image.getWidth(), new BufferedImageOp[] {});
			}
			if (type.equalsIgnoreCase("png")) {
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, maxSize, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
			} else {
				image = Scalr.resize(image, Scalr.Method.AUTOMATIC, maxSize, new BufferedImageOp[] {Scalr.OP_ANTIALIAS, Scalr.OP_BRIGHTER});
			}
			if (edge > 0) {
				image = Scalr.pad(image, edge, new BufferedImageOp[] {});
			}
			ImageIO.write(image, type, os);
		} catch (Throwable e) {
			throw new BusinessException("Throwable:", e);
		}
	}

	/**
	 * 
	 * <br>
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String image2Base64(File file) throws IOException {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// The whole file is read into memory before encoding.
			return image2Base64(IOUtils.toByteArray(inputStream));
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 
	 * <br>
	 * 
	 * @param bytes
	 * @return
	 */
	public static String image2Base64(byte[] bytes) {
		// The result is plain Base64 text without a data: prefix.
		return Base64.encodeBase64String(bytes);
	}
}
