/*
 * Finds where words sit on PDF pages by letting PDFTextStripper walk the text in position order
 * and matching it glyph by glyph. execute checks that a target word is set, limits the page range
 * and runs the stripper into a discarded buffer. The stripper calls writeString for each chunk of
 * text. For every chunk containing the target, each space-separated word in it is located and
 * stored with its page in wordPositions, which keeps growing across calls on one instance.
 */
package com.inet.xportal.protocol.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractWordFromPdf extends PDFTextStripper {

	private static final Logger LOG = LoggerFactory.getLogger(ExtractWordFromPdf.class);
	private static final String REGEX = "[,.\\[\\](;!?)]";
	private List<WordPosition> wordPositions = new ArrayList<>();

	private String wordToExtract;

	
	public ExtractWordFromPdf() throws IOException {

	}

	
	public ExtractWordFromPdf(String wordToExtract) throws IOException {
		this.wordToExtract = wordToExtract;
	}

	

	
	public void execute(PDDocument document, int startPage, int endPage) throws Exception {
		if (!StringUtils.hasLength(wordToExtract)) {
			throw new IllegalArgumentException("Word to extract must be not null");
		}

		this.setSortByPosition(true);

		this.setStartPage(startPage);
		this.setEndPage(endPage);
		// Only the writeString callbacks matter here; the written text goes to a buffer that is
		// never read.
		this.writeText(document, new OutputStreamWriter(new ByteArrayOutputStream()));
	}
	
	@Override
	protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
		LOG.debug("Checking for line [{}]", text);
		List<String> words = Arrays.asList(text.split(" "));
		if (text.trim().contains(wordToExtract)) {
			extractLine(words, textPositions);

		}
	}

	
	private void extractLine(List<String> words, List<TextPosition> textPositions) {
		WordPosition p = null;
		for (String s : words) {
			p = extractOneWord(words, textPositions, s);
			if (p != null) {
				p.setPage(getCurrentPageNo());
				wordPositions.add(p);
			}
		}
	}

	/**
	 * Punctuation from REGEX and whitespace end a word, and on such a glyph a full match returns
	 * p. A glyph that does not match, or that comes after a full match, sets posInWord to -1 until
	 * the next boundary, so 'ab' matches 'ab,' but not 'abc'.
	 */
	private WordPosition extractOneWord(List<String> words, List<TextPosition> textPositions, String wordToExtract) {
		if (!StringUtils.hasLength(wordToExtract)) {
			return null;
		}
		LOG.debug("Extract for word [{}]", wordToExtract);
		int posInWord = 0;
		WordPosition p = new WordPosition(wordToExtract);
		for (TextPosition ts : textPositions) {
			if (!ts.getUnicode().matches(REGEX) && !Character.isWhitespace(ts.getUnicode().charAt(0))) {
				if (posInWord < 0 || posInWord == wordToExtract.length()) {
					posInWord = -1;
					continue;
				}
				if (wordToExtract.charAt(posInWord) == ts.getUnicode().charAt(0)) {
					p.setEndX(ts.getEndX());
					if (posInWord == 0) {
						p.setStartX(ts.getXDirAdj());
						p.setY(ts.getYDirAdj());
					}
					posInWord++;
				} else {
					posInWord = -1; 
				}
			} else if (posInWord == wordToExtract.length()) {
				return p;
			} else {
				posInWord = 0; 
			}
		}
		return posInWord == wordToExtract.length() ? p : null;
	}

	
	public List<WordPosition> getWordPositions() {
		return wordPositions;
	}
	
	public void setWordToExtract(String wordToExtract) {
		this.wordToExtract = wordToExtract;
	}

}
