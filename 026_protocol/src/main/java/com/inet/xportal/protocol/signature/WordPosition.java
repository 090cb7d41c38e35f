package com.inet.xportal.protocol.signature;

/**
 * Where a word stands in a PDF: its page, the x of its first and the end x of its last glyph,
 * and the y of its first glyph (PDFBox direction-adjusted coordinates).
 */
public class WordPosition {
	private final String word;
	private int page;
	private float startX;
	private float endX;
	private float y;

	public WordPosition(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
