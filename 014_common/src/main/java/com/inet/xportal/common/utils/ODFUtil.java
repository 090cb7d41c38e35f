/*
 * Tells whether a file is an image, a PDF or an office document that can go to PDF conversion,
 * judging by its media type, its file name or both. One static table, filled once when the class
 * loads, serves two lookups: by file extension and by media type. The public checks only read
 * these maps, so the checks need no setup call first.
 */
package com.inet.xportal.common.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The office formats (Microsoft and OpenDocument) that the convert engine turns into PDF, known by
 * media type or by file extension.
 */
public final class ODFUtil {
	public static final String PDF = "application/pdf";
	public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String ODT = "application/vnd.oasis.opendocument.text";

	/** extension -> {media type, family} */
	private static final Map<String, String[]> FORMATS = new LinkedHashMap<>();
	/**
	 * The reverse of FORMATS, from media type to extension. Every key is a lowercase literal, so
	 * lookups lowercase their input first.
	 */
	private static final Map<String, String> EXTENSIONS = new HashMap<>();

	static {
		// FORMATS is a LinkedHashMap, so its entries keep the order of these calls. Each extension
		// and each media type appears once, so neither map overwrites an entry.
		format("doc", "application/msword", "TEXT");
		format("docx", DOCX, "TEXT");
		format("odt", ODT, "TEXT");
		format("ott", "application/vnd.oasis.opendocument.text-template", "TEXT");
		format("rtf", "application/rtf", "TEXT");
		format("xls", "application/vnd.ms-excel", "SPREADSHEET");
		format("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "SPREADSHEET");
		format("ods", "application/vnd.oasis.opendocument.spreadsheet", "SPREADSHEET");
		format("ots", "application/vnd.oasis.opendocument.spreadsheet-template", "SPREADSHEET");
		format("ppt", "application/vnd.ms-powerpoint", "PRESENTATION");
		format("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "PRESENTATION");
		format("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow", "PRESENTATION");
		format("odp", "application/vnd.oasis.opendocument.presentation", "PRESENTATION");
		format("otp", "application/vnd.oasis.opendocument.presentation-template", "PRESENTATION");
		format("odg", "application/vnd.oasis.opendocument.graphics", "DRAWING");
	}

	private ODFUtil() {
	}

	/**
	 * Fills both maps in one step so that an extension and its media type always find each other.
	 * Registering a key a second time would replace its earlier entry.
	 */
	private static void format(String extension, String mediaType, String family) {
		FORMATS.put(extension, new String[] { mediaType, family });
		EXTENSIONS.put(mediaType, extension);
	}

	/**
	 * Takes the text after the last dot and lowercases it. For example, "Report.Final.DOCX" gives
	 * "docx". A null name or a name without a dot gives "", which matches no entry.
	 */
	private static String extension(String file) {
		int dot = file == null ? -1 : file.lastIndexOf('.');
		return dot < 0 ? "" : file.substring(dot + 1).toLowerCase();
	}

	/**
	 * The prefix check is case-sensitive, and a null media type gives false.
	 */
	public static boolean isImage(String mimetype) {
		return mimetype != null && mimetype.startsWith("image/");
	}

	/**
	 * Either test is enough. The media type is compared ignoring case, and the file name is tested
	 * by its lowercased extension.
	 */
	public static boolean isPDF(String mimetype, String file) {
		return PDF.equalsIgnoreCase(mimetype) || "pdf".equals(extension(file));
	}

	public static boolean isDocx(String mimetype) {
		return DOCX.equalsIgnoreCase(mimetype);
	}

	public static boolean isOdt(String mimetype) {
		return ODT.equalsIgnoreCase(mimetype);
	}

	/**
	 * True for an office document, by its media type or else by the extension of its file name.
	 */
	public static boolean isAllowPDFConvert(String mimetype, String file) {
		// "APPLICATION/MSWORD" matches once lowercased. With a null media type, "a.ODS" still
		// matches by its extension. PDF is not in the table, so a PDF gives false here.
		return (mimetype != null && EXTENSIONS.containsKey(mimetype.toLowerCase()))
				|| FORMATS.containsKey(extension(file));
	}

	/**
	 * The format of the media type (extension, mediaType, family), or null when it is not an
	 * office format.
	 */
	public static Map<String, String> getDocumentFormatByMedia(String media) {
		// A null or unknown media type gives null.
		String extension = media == null ? null : EXTENSIONS.get(media.toLowerCase());
		if (extension == null) {
			return null;
		}
		// A new map is built on each call, so callers can change it without touching the tables.
		// Its keys keep the order extension, mediaType, family.
		Map<String, String> format = new LinkedHashMap<>();
		format.put("extension", extension);
		// The media type comes from the table, not from the caller. For example, "Application/RTF"
		// gives {extension=rtf, mediaType=application/rtf, family=TEXT}.
		format.put("mediaType", FORMATS.get(extension)[0]);
		format.put("family", FORMATS.get(extension)[1]);
		return format;
	}
}
