/*
 * Abstract base for openhtmltopdf object drawers that paint a custom element into a PDF.
 * drawObject hands the output device a graphics callback, and that callback collects the element's
 * child data/td name-value pairs into a map, then passes them with the box geometry to the
 * subclass's draw method. Subclasses get helpers that turn a ZXing BitMatrix or raw image bytes
 * into a BufferedImage, and typed getters that parse element attributes through XParamUtils. The
 * map given to the constructor is kept in a field that subclasses can read.
 */
package com.inet.xportal.openhtml;

import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.util.XParamUtils;
import com.openhtmltopdf.extend.FSObjectDrawer;
import com.openhtmltopdf.extend.OutputDevice;
import com.openhtmltopdf.extend.OutputDeviceGraphicsDrawer;
import com.openhtmltopdf.render.RenderingContext;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图形输出基类
 */
public abstract class CloudFSObjectDrawer implements FSObjectDrawer{

	protected static final Logger logger = LoggerFactory.getLogger(CloudFSObjectDrawer.class);

	/**
	 * Colors are packed as 0xAARRGGBB, so the top byte ff makes each one fully opaque; for
	 * example, 0xff000000 is opaque black.
	 */
	private enum Colors {
		BLUE(0xff40bad0), RED(0xffe91c43), PURPLE(0xff8a4f9e), ORANGE(0xfff4b13d), WHITE(0xffffffff), BLACK(0xff000000);
		
		private final int argb;

		private Colors(int argb) {
			this.argb = argb;
		}

		public int getArgb() {
			return argb;
		}
	}

	protected final Map<String, Object> params;

	/**
	 * The on-color is black and the off-color is white, so set bits in the matrix paint as black
	 * pixels on a white background.
	 */
	private MatrixToImageConfig getMatrixConfig() {
		return new MatrixToImageConfig(Colors.BLACK.getArgb(), Colors.WHITE.getArgb());
	}

	/**
	 * 将BitMatrix转换成BufferedImage
	 * 
	 * @param bitMatrix
	 * @return
	 */
	protected final BufferedImage bufferImage(BitMatrix bitMatrix) {
		// Each matrix bit becomes one pixel, so the image has the same width and height as the
		// BitMatrix.
		return MatrixToImageWriter.toBufferedImage(bitMatrix, getMatrixConfig());
	}

	/**
	 * 将图片流转换成BufferedImage
	 * 
	 * @param image
	 * @return
	 * @throws IOException
	 */
	protected final BufferedImage bufferImage(byte[] image) throws IOException {
		ByteArrayInputStream inputstream = new ByteArrayInputStream(image);
		try {
			// ImageIO.read returns null when no registered reader recognizes the bytes, so callers
			// must handle a null image.
			return ImageIO.read(inputstream);
		} finally {
			// Closing happens in finally, so it runs whether read returns or throws.
			IOUtils.closeQuietly(inputstream);
		}
	}

	/**
	 * 图像资源导入的扩展点，默认不做任何处理
	 * 
	 * @param action
	 * @param params
	 */
	public void imgSrc(FileDownloadAction action, Map<String, Object> params) {
	}


	/**
	 * The map is stored by reference, and subclasses see later changes to it.
	 */
	public CloudFSObjectDrawer(HashMap<String, Object> params) {
		this.params = params;
	}

	/**
	 * Each getter reads one attribute of the element by name and leaves parsing and any default to
	 * XParamUtils.
	 */
	protected final boolean getBoolean(Element element, String key) {
		return XParamUtils.getBoolean(element.getAttribute(key));
	}
	
	protected final boolean getBoolean(Element element, String key, boolean defaultValue) {
		return XParamUtils.getBoolean(element.getAttribute(key), defaultValue);
	}
	
	protected final int getInteger(Element element, String key) {
		return XParamUtils.getInteger(element.getAttribute(key));
	}
	
	/**
	 * This overload reads from a plain string map instead of a DOM element.
	 */
	protected final int getInteger(Map<String, String> attributes, String key, int defaultValue) {
		return XParamUtils.getInteger(attributes.get(key), defaultValue);
	}
	
	protected final String getString(Element element, String key) {
		return XParamUtils.getString(element.getAttribute(key));
	}
	
	protected final String getString(Element element, String key, String defaultValue) {
		return XParamUtils.getString(element.getAttribute(key), defaultValue);
	}

	protected final float getFloat(Element element, String key) {
		return XParamUtils.getFloat(element.getAttribute(key));
	}
	
	protected final float getFloat(Element element, String key, float defaultValue) {
		return XParamUtils.getFloat(element.getAttribute(key), defaultValue);
	}

	protected final double getDouble(Element element, String key) {
		return XParamUtils.getDouble(element.getAttribute(key));
	}
	
	protected final double getDouble(Element element, String key, double defaultValue) {
		return XParamUtils.getDouble(element.getAttribute(key), defaultValue);
	}
	
	protected final long getLong(Element element, String key) {
		return XParamUtils.getLong(element.getAttribute(key));
	}
	
	protected final long getLong(Element element, String key, long defaultValue) {
		return XParamUtils.getLong(element.getAttribute(key), defaultValue);
	}
	
	protected final Date getDate(Element element, String key) {
		return XParamUtils.getDate(element.getAttribute(key));
	}
	
	protected final Date getDate(Element element, String key, Date defaultValue) {
		return XParamUtils.getDate(element.getAttribute(key), defaultValue);
	}
	
	protected final BigDecimal getDecimal(Element element, String key) {
		return XParamUtils.getDecimal(element.getAttribute(key));
	}
	
	protected final BigDecimal getDecimal(Element element, String key, BigDecimal defaultValue) {
		return XParamUtils.getDecimal(element.getAttribute(key), defaultValue);
	}

	/**
	 * 获取配置参数属性集
	 * 
	 * @param element
	 * @return
	 */
	private Map<String, Object> attributes(Element element) {
		final NodeList child = element.getChildNodes();
		final Map<String, Object> param = new HashMap<String, Object>();
		// Only direct children are scanned, and the instanceof check skips text and comment nodes.
		for (int i = 0; i < child.getLength(); i++) {
			final Node node = child.item(i);
			if (node instanceof Element) {
				final Element item = (Element) node;
				final String name = ((Element) node).getTagName();
				// For example, a child <data name="size" value="200"/> adds the entry size→"200".
				// A child with an empty name or value is dropped, and a repeated name keeps the
				// last value. Values stay strings.
				if (name.equals("data") || name.equals("td")) {
					String key = item.getAttribute("name");
					String value = item.getAttribute("value");
					if (StringUtils.hasLength(key) && StringUtils.hasLength(value)) {
						param.put(key, item.getAttribute("value"));
					}
				}
			}
		}
		return param;
	}
	
	/**
	 * x, y, w and h arrive unscaled, and DOTS_PER_PIXEL is passed so the subclass can convert them
	 * itself.
	 */
	protected abstract void draw(Graphics2D g, Element node, Map<String, Object> attributes, double x, double y, double w, double h, int DOTS_PER_PIXEL);

	/**
	 * PDF对象画图
	 */
	public final Map<Shape, String> drawObject(final Element elm, final double x,final  double y,final  double width,final  double height,
			final OutputDevice outputDevice, RenderingContext ctx, final int DOTS_PER_PIXEL) {
		// Only width and height are divided by DOTS_PER_PIXEL; x and y pass through as given. For
		// example, a width of 400 with DOTS_PER_PIXEL 20 becomes 20.
		outputDevice.drawWithGraphics((float) x, (float) y, (float) width/ DOTS_PER_PIXEL, (float) height / DOTS_PER_PIXEL, new OutputDeviceGraphicsDrawer() {

			@Override
			public void render(Graphics2D g2d) {
				// The attribute map is rebuilt from the element's children on every render call.
				draw(g2d, elm, attributes(elm), x, y, width, height, DOTS_PER_PIXEL);
			}
		});
		// No shape-to-string map is returned to the renderer.
		return null;
	}

}
