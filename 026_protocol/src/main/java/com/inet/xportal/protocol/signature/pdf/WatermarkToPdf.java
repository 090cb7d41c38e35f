/*
 * Draws text, images and a signature block onto one page of a loaded PDFBox document, adding to
 * whatever the page already shows. Each drawing method opens an append-mode content stream on the
 * chosen page and closes it in a finally block. Each takes a y measured down from the top of the
 * page and turns it into PDF space, where y grows upward. The text methods and execute load the
 * bundled font into the document first. execute cleans and word-wraps its text with normalize and
 * breakLine, draws an image beside it, and returns the box it covered.
 */
package com.inet.xportal.protocol.signature.pdf;

import com.inet.base.SimpleKeyValue;
import com.inet.xportal.web.util.ResourceUtil;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.shiro.util.StringUtils;

/**
 * The util for document watermark to pdf.
 */
public class WatermarkToPdf {
	/**
	 * Classpath resource name; every text-drawing call loads it again and adds a new font object
	 * to the document.
	 */
	public static final String FONT_FILE_NAME = "Times_New_Roman.ttf";
	
	/**
	 * Add a string to pos(x,y) of the pdf.
	 */
	public static void addString(PDDocument document, int pageNum, float x, float y, String text, float fontSize) throws Exception {
		PDPageContentStream contentStream = null;
		InputStream inputStream = null;
		try {
			inputStream = ResourceUtil.getResourceAsInputStream(FONT_FILE_NAME);
			PDFont font = PDType0Font.load(document, inputStream);
			PDPage page = document.getPage(pageNum);
			// APPEND keeps the existing page content, and the final true resets the graphics
			// state, so transforms left by earlier content do not move or scale what is drawn
			// here.
			contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, true, true);

			// Flips y from a top-down offset to the PDF bottom-up origin; on an 842-point-high
			// page, y=100 becomes 742.
			y = page.getMediaBox().getHeight() - y;
			contentStream.beginText();
			contentStream.setFont(font, fontSize);
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(text);
			contentStream.endText();
		}
		finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(contentStream);
		}
	}
	
	/**
	 * Add texts to pos(x,y) of the pdf. These texts will add to a column. The relative position is according to first text.
	 */
	public static void addString(PDDocument document, int pageNum, float x, float y, String firstText, List<SimpleKeyValue<String, Float>> relativePositionTextList, float fontSize) throws Exception {
		PDPageContentStream contentStream = null;
		InputStream inputStream = null;
		try {
			inputStream = ResourceUtil.getResourceAsInputStream(FONT_FILE_NAME);
			PDFont font = PDType0Font.load(document, inputStream);
			PDPage page = document.getPage(pageNum);
			contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, true, true);

			y = page.getMediaBox().getHeight() - y;
			contentStream.beginText();
			contentStream.setFont(font, fontSize);
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(firstText);
			// Each newLineAtOffset is relative to the start of the previous line, so offsets add
			// up. With fontSize 10, every entry sits 13 points above the one before it, shifted
			// right by its value. A null list throws here.
			for(SimpleKeyValue<String, Float> entry : relativePositionTextList) {
				System.out.println("Show text '" + entry.getKey() + "' at:[" + entry.getValue() + ","+(fontSize*1.3f)+"]");
				contentStream.newLineAtOffset(entry.getValue(), fontSize*1.3f);
				contentStream.showText(entry.getKey());
			}
			contentStream.endText();
		}
		finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(contentStream);
		}
	}
	
	/**
	 * Add image to pos(x,y) of the pdf.
	 */
	public static void addImange(PDDocument document, int pageNum, float x, float y, File imageFile) throws Exception {
		PDPageContentStream contentStream = null;
		try {
			PDPage page = document.getPage(pageNum);
			contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, true, true);

			y = page.getMediaBox().getHeight() - y;
			PDImageXObject ximage = null;
			// A null or missing file draws nothing. Otherwise the image is drawn at its natural
			// size, with (x, y) as its lower-left corner.
			if(imageFile!=null && imageFile.exists()) {
				ximage = PDImageXObject.createFromFileByContent(imageFile, document);
				contentStream.drawImage(ximage, x, y);
			} 
		}
		finally {
			IOUtils.closeQuietly(contentStream);
		}
	}
	
	/**
	 * draw signature to pdf.
	 * @param centered if true, a fixed-width image is drawn centered beside the text block. Else the image is drawn left of the text with signImageWidth.
	 * @param signImageWidth if centered the signImageWidth is ignore.
	 * @param signInfoTexts if null or empty, no signature info is drawn to pdf.
	 * @return the xywh position of the signature in the pdf, mean to draw rectangle of signature position if debug.
	 */
	public static float[] execute(PDDocument document, int pageNum, float x, float y, File imageFile, boolean centered, float signImageWidth, float signInfoTextWidth, List<String> signInfoTexts, float fontSize, boolean drawRectangle) throws Exception {
		PDPageContentStream contentStream = null;
		PDImageXObject ximage = null;
		try {
			PDFont font = PDType0Font.load(document, ResourceUtil.getResourceAsInputStream(FONT_FILE_NAME));
			PDPage page = document.getPage(pageNum);
			contentStream = new PDPageContentStream(document, page, AppendMode.APPEND, true, true);
			
			// Line spacing is 1.3 times the font size, so 13 points for a size of 10.
			float lineHeight = fontSize*1.3f;
			y = page.getMediaBox().getHeight() - y;
			List<String> lines = null;
			float rectangleHeight = 0;
			// In centered mode the image width is forced to 0 in the layout, so the text starts at
			// x+2. The block is shifted left by half the text width plus 50: x=300 and width 200
			// give 250.
			if(centered) {
				signImageWidth = 0;
				x = x - signInfoTextWidth/2 + 50;
				lines = breakLine(signInfoTexts, font, fontSize, signInfoTextWidth);
				if(imageFile!=null && imageFile.exists()) {
					ximage = PDImageXObject.createFromFileByContent(imageFile, document);
					int imageRealDrawWidth = 48;
					// Scales the height to keep the aspect ratio using integer division; a 200x100
					// image gives 48*100/200 = 24.
					int imageRealDrawHeight = imageRealDrawWidth*ximage.getHeight()/ximage.getWidth();
					// Centers the image horizontally at two thirds across the text block and
					// vertically on the middle of the text, raised 5 points.
					float xOfDraw = x+signInfoTextWidth*2/3f-imageRealDrawWidth/2;
					float yOfDraw = y-(lines.size()*lineHeight)/2-imageRealDrawHeight/2 + 5;
					contentStream.drawImage(ximage, xOfDraw, yOfDraw, imageRealDrawWidth, imageRealDrawHeight);
				} 
			}
			else {
				// Centers the combined image and text width, then draws the image with its
				// top-left corner at (x, y). Its height follows the aspect ratio and also becomes
				// the box height.
				x = x - (signInfoTextWidth+signImageWidth)/2 + 50;
				lines = breakLine(signInfoTexts, font, fontSize, signInfoTextWidth);
				if(imageFile!=null && imageFile.exists()) {
					ximage = PDImageXObject.createFromFileByContent(imageFile, document);
					rectangleHeight = signImageWidth*ximage.getHeight()/ximage.getWidth();
					contentStream.drawImage(ximage, x, y-rectangleHeight, signImageWidth, rectangleHeight);
				} 
			}
			// lines is null when signInfoTexts is null or empty, and then no text is drawn.
			if(lines!=null && !lines.isEmpty()) {
				contentStream.setNonStrokingColor(Color.RED);
				contentStream.beginText();
				contentStream.setFont(font, fontSize);
				// The first baseline is placed 8 points below the top, and each later line moves
				// down by lineHeight.
				contentStream.newLineAtOffset(x+signImageWidth+2, y-8);
				for(String line : lines) {
					contentStream.showText(line);
					contentStream.newLineAtOffset(0, -lineHeight);
				}
				contentStream.endText();
				// The box is as tall as the taller of the text block and the image; in centered
				// mode it uses only the text height.
				rectangleHeight = Math.max(lines.size()*lineHeight, rectangleHeight);
			}
			else {
				// With no text, the returned width covers only the image.
				signInfoTextWidth = 0;
			}
			y+=8;
			// Returns x, the top raised by 8, the width plus 7 and the height plus 10; text 150
			// and image 60 give a width of 217.
			float[] rectangle = new float[] {x, y, signInfoTextWidth+signImageWidth+7, rectangleHeight+10};
			if(drawRectangle) {
				contentStream.setStrokingColor(Color.RED);
				drawRectangle(contentStream, rectangle[0], rectangle[1], rectangle[2], rectangle[3]);
			}
			return rectangle;
		}
		finally {
			IOUtils.closeQuietly(contentStream);
		}
	}
	
	/**
	 * (x, y) is the top-left corner and height extends downward; each side is stroked as its own
	 * segment.
	 */
	private static void drawRectangle(PDPageContentStream contentStream, float x, float y, float width, float height) throws Exception {
		contentStream.moveTo(x, y);
		contentStream.lineTo(x + width, y);//draw horizontal top line.
		contentStream.stroke();
		contentStream.moveTo(x + width, y);
		contentStream.lineTo(x + width, y - height);//draw vertical right line.
		contentStream.stroke();
		contentStream.moveTo(x + width, y - height);
		contentStream.lineTo(x, y - height);//draw horizontal bottom line.
		contentStream.stroke();
		contentStream.moveTo(x, y - height);
		contentStream.lineTo(x, y);//draw vertical left line.
		contentStream.stroke();
	}
	
	/**
	 * Each segment is cleaned and wrapped on its own, so every segment starts a new line. Null or
	 * empty input returns null.
	 */
	private static List<String> breakLine(List<String> segments, PDFont font, float fontSize, float maxLength) throws Exception {
		if(segments!=null && !segments.isEmpty()) {
			List<String> lines = new ArrayList<String>();
			for(String segment : segments) {
				lines.addAll(breakLine(normalize(segment), font, fontSize, maxLength));
			}
			return lines;
		}
		return null;
	}
	
	/**
	 * Greedy word wrap: it grows a prefix one word at a time until it exceeds maxLength, then cuts
	 * at the last space that fit. A single word wider than maxLength has no earlier space, so it
	 * becomes its own line, still too wide.
	 */
	private static List<String> breakLine(String inString, PDFont font, float fontSize, float maxLength) throws Exception {
		List<String> lines = new ArrayList<String>();
		int lastSpace = -1;
        while (inString.length() > 0)
        {
            int spaceIndex = inString.indexOf(' ', lastSpace + 1);
            if (spaceIndex < 0) {
                spaceIndex = inString.length();
            }
            String subString = inString.substring(0, spaceIndex);
            // getStringWidth is in thousandths of the font size, so a width of 5000 at size 10
            // measures 50 points.
            float size = fontSize * font.getStringWidth(subString) / 1000;
            if (size > maxLength)
            {
                if (lastSpace < 0) {
                    lastSpace = spaceIndex;
                }
                subString = inString.substring(0, lastSpace);
                lines.add(subString);
                // trim drops the space the cut was made at before the next line is measured.
                inString = inString.substring(lastSpace).trim();
                lastSpace = -1;
            }
            else if (spaceIndex == inString.length()){
                lines.add(inString);
                inString = "";
            }
            else {
                lastSpace = spaceIndex;
            }
        }
		return lines;
	}
	
	/**
	 * Tabs and line breaks become spaces first so words stay apart, then the remaining control and
	 * format characters are removed; null or empty input is returned unchanged.
	 */
	public static String normalize(String str) {
		if(StringUtils.hasLength(str)) {
			str = str.replaceAll("[\t\n\r]", " ");
			str = str.replaceAll("\\p{C}", "");
		}
		return str;
	}
}
