/*
 * Mutable holder that points at one page image of a stored document. It keeps the document id, the
 * folder and a page index, plus a flag string. imageView builds one per PDF page and counts the
 * index from 0.
 */
package com.inet.xportal.document.data;

public class ImageItem {
	private String docID;
	private String folder;
	private int imageIdx;
	/**
	 * Starts as "n"; no constructor changes it, so only setExisted does.
	 */
	private String existed = "n";

	public ImageItem() {
	}

	/**
	 * Leaves docID and folder null, so only the index is known.
	 */
	public ImageItem(int imageIdx) {
		this.imageIdx = imageIdx;
	}

	public ImageItem(String folder, String docID, int imageIdx) {
		this.docID = docID;
		this.folder = folder;
		this.imageIdx = imageIdx;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public int getImageIdx() {
		return imageIdx;
	}

	public void setImageIdx(int imageIdx) {
		this.imageIdx = imageIdx;
	}

	public String getExisted() {
		return existed;
	}

	public void setExisted(String existed) {
		this.existed = existed;
	}

}
