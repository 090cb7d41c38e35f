/*
 * Maps file extensions to MIME types and back, and detects the MIME type of a File, a name or a
 * byte array. The static initializer fills a forward table (extension to type) and a small reverse
 * table, then registers a magic-number detector with the mime-util library before any method can
 * run. Name lookups try the forward table first and then the library; File lookups try the library
 * and then javax.activation's MimetypesFileTypeMap; byte lookups use only the library. Every
 * Throwable from detection is swallowed, and when no step yields a type the result is
 * application/binary.
 */
package com.inet.xportal.web.util;

import com.inet.base.util.FileUtils;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import javax.activation.MimetypesFileTypeMap;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class MimeTypeUtil {

    /**
     * Lowercase extensions without the dot mapped to MIME types; several keys can share one value,
     * e.g. jpg and jpeg both give image/jpeg. Also serves as the set of known types for
     * textEnabled and as the fallback for reverse lookups.
     */
    private static final HashMap<String, String> mimetype  = new HashMap<>();

    /**
     * Reverse entries exist only for the types that several extensions map to (image/jpeg and the
     * Excel, Word and PowerPoint types), so getExtentionByMimeType returns a fixed extension for
     * them instead of one picked by HashMap iteration order.
     */
    private static final HashMap<String, String> extension = new HashMap<>();

    static {//image
        mimetype.put("gif", "image/gif");
        mimetype.put("jpg", "image/jpeg");
        mimetype.put("jpeg", "image/jpeg");
        extension.put("image/jpeg", "jpg");
        mimetype.put("png", "image/png");
        mimetype.put("svg", "image/svg+xml");
        mimetype.put("tiff", "image/tiff");

        mimetype.put("mp4", "video/mp4");
        mimetype.put("ogg", "video/ogg");
        mimetype.put("webm", "video/webm");
        mimetype.put("flv", "video/x-flv");

        mimetype.put("m1v", "video/mpeg");
        mimetype.put("mov", "video/quicktime");
        mimetype.put("m4v", "video/x-m4v");
        mimetype.put("avi", "video/x-msvideo");
        mimetype.put("wmv", "video/x-ms-wmv");

        mimetype.put("pdf", "application/pdf");
        mimetype.put("zip", "application/zip");

        //microsoft
        mimetype.put("xla", "application/vnd.ms-excel");
        mimetype.put("xlc", "application/vnd.ms-excel");
        mimetype.put("xlm", "application/vnd.ms-excel");
        mimetype.put("xls", "application/vnd.ms-excel");
        extension.put("application/vnd.ms-excel", "xls");
        mimetype.put("xlt", "application/vnd.ms-excel");
        mimetype.put("xlw", "application/vnd.ms-excel");
        mimetype.put("xlam", "application/vnd.ms-excel.addin.macroenabled.12");
        mimetype.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroenabled.12");
        mimetype.put("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12");
        mimetype.put("xltm", "application/vnd.ms-excel.template.macroenabled.12");
        mimetype.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimetype.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");

        mimetype.put("doc", "application/msword");
        extension.put("application/msword", "doc");
        mimetype.put("dot", "application/msword");
        mimetype.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimetype.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");

        mimetype.put("rtf", "application/rtf");
        mimetype.put("txt", "text/plain");

        mimetype.put("pps", "application/vnd.ms-powerpoint");
        mimetype.put("ppt", "application/vnd.ms-powerpoint");
        extension.put("application/vnd.ms-powerpoint", "ppt");
        mimetype.put("pot", "application/vnd.ms-powerpoint");
        mimetype.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimetype.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        mimetype.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mimetype.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");

        //OpenOffice
        mimetype.put("odc", "application/vnd.oasis.opendocument.chart");
        mimetype.put("otc", "application/vnd.oasis.opendocument.chart-template");
        mimetype.put("odb", "application/vnd.oasis.opendocument.database");
        
        mimetype.put("odf", "application/vnd.oasis.opendocument.formula");
        mimetype.put("odft", "application/vnd.oasis.opendocument.formula-template");
        
        mimetype.put("odg", "application/vnd.oasis.opendocument.graphics");
        mimetype.put("otg", "application/vnd.oasis.opendocument.graphics-template");
        
        mimetype.put("odi", "application/vnd.oasis.opendocument.image");
        mimetype.put("oti", "application/vnd.oasis.opendocument.image-template");
        
        mimetype.put("odp", "application/vnd.oasis.opendocument.presentation");
        mimetype.put("otp", "application/vnd.oasis.opendocument.presentation-template");
        
        mimetype.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        mimetype.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
        
        mimetype.put("odt", "application/vnd.oasis.opendocument.text");
        mimetype.put("odm", "application/vnd.oasis.opendocument.text-master");
        mimetype.put("ott", "application/vnd.oasis.opendocument.text-template");
        mimetype.put("oth", "application/vnd.oasis.opendocument.text-web");

        
        mimetype.put("oxt", "application/vnd.openofficeorg.extension");
        
        // Runs once at class load, so the MimeUtil.getMimeTypes calls below can judge content by
        // its magic bytes.
        MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
    }

    /**
     * The prefix test is case-sensitive and null or empty gives false; isImage and isVideo follow
     * the same rule with their own prefixes.
     */
    public static boolean isPlain( String mimeType ) {
        return StringUtils.hasLength( mimeType ) && mimeType.startsWith( "text/" );
    }

    public static boolean isImage( String mimeType ) {
        return StringUtils.hasLength( mimeType ) && mimeType.startsWith( "image/" );
    }

    public static boolean isVideo( String mimeType ) {
        return StringUtils.hasLength( mimeType ) && mimeType.startsWith( "video/" );
    }

    /**
     * True only for a type found among the table's values that is not image, video or application;
     * with the current entries that leaves just text/plain. The match is exact and case-sensitive,
     * and null gives false.
     */
    public static boolean textEnabled( String mimeType ) {
        if( mimetype.values().contains( mimeType ) ) {
            if( mimeType.startsWith( "image/" ) || mimeType.startsWith( "video/" ) || mimeType.startsWith( "application/" ) ) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Exact key lookup, so callers pass the lowercase extension without a dot; an unknown key
     * gives null.
     */
    public static String getMimeTypeByExtention(String ext){
        return mimetype.get(ext);
    }

    /**
     * The library's first detected type wins; an empty result or any Throwable moves on to the
     * activation map, which judges by the file name. A null file skips both steps.
     */
    public static String getMimeTypeByFile( File file ) {
        if( file != null ) {
            try {
                @SuppressWarnings("rawtypes")
                Collection mimeTypes = MimeUtil.getMimeTypes( file );
                if( !CollectionUtils.isEmpty( mimeTypes ) ) {
                    return mimeTypes.iterator().next().toString();
                }
            } catch (Throwable e) {
            }
            try {
                return new MimetypesFileTypeMap().getContentType( file );
            } catch (Throwable e) {
            }
        }
        return "application/binary";
    }

    /**
     * Detect MIMETYPE by file name.</br>
     * Example: </br>
     *     - photo.jpg=image/jpeg</br>
     *     - test.pdf=application/pdf
     * 
     * @param fileName
     * @return
     */
    public static String getMimeTypeByFile( String fileName ) {
        // An extension such as JPG is lowercased to match the table, so photo.JPG gives image/jpeg
        // without calling the library.
        String mimeType= null;
        //find mime type by extension first
        String extension =  FileUtils.getExtension(fileName);
        if( StringUtils.hasLength( extension ) ) {
            mimeType = getMimeTypeByExtention( extension.toLowerCase() );
        }
        if( StringUtils.hasLength( mimeType  ) ) {
            return mimeType;
        }

        //-- find mime type by file content
        try {
            // Reached only for a missing or unknown extension; the library's first result is used,
            // and an empty result or any Throwable yields application/binary.
            @SuppressWarnings("rawtypes")
            Collection mimeTypes = MimeUtil.getMimeTypes( fileName );
            if( CollectionUtils.isEmpty( mimeTypes ) ) {
                return "application/binary";
            }
            return mimeTypes.iterator().next().toString();
        } catch (Throwable e) {
        }
        return "application/binary";
    }

    /**
     * Null input, an empty detection result and any Throwable all yield application/binary.
     */
    public static String getMimeTypeByContent( byte[] fileContent ) {
        if( fileContent != null ) {
            try {
                @SuppressWarnings("rawtypes")
                Collection mimeTypes = MimeUtil.getMimeTypes( fileContent );
                if( CollectionUtils.isEmpty( mimeTypes ) ) {
                    return "application/binary";
                }
                return mimeTypes.iterator().next().toString();
            } catch (Throwable e) {
            }
        }
        return "application/binary";
    }

    /**
     * Takes the text after the last dot, e.g. report.pdf gives pdf; a dot at index 0 (.profile) is
     * ignored, so (".profile", "image/png") falls back to the subtype png. A trailing dot, as in
     * "a.", gives an empty string and no fallback.
     */
    public static String getExtension( String name, String mimeType ) {
        String ext = null;
        if( StringUtils.hasLength( name ) ) {
            int i = name.lastIndexOf( "." );
            if( i > 0 ) {
                ext = name.substring( i + 1 );
            }
        }

        if( ext == null ) {
            ext = new MimeType( mimeType ).getSubType();
        }

        return ext;
    }

    /**
     * The reverse table is checked first with exact case; otherwise the forward table is scanned
     * case-insensitively and the first matching key in HashMap order is returned. E.g.
     * application/pdf gives pdf, while APPLICATION/MSWORD misses the reverse table and may give
     * doc or dot. Null, empty or unknown types give an empty string.
     */
    public static String getExtentionByMimeType( String mimeType ) {
        if( !StringUtils.hasLength(mimeType) ) {
            return "";
        }

        if( extension.containsKey(mimeType) ) {
            return extension.get(mimeType);
        }
        
        for( String key : mimetype.keySet() ) {
            if(mimetype.get(key).equalsIgnoreCase( mimeType ) ) {
                return key;
            }
        }
        return "";
    }
    
    /**
     * 
     * Create file name with ext if existed.</br>
     * baseName=test, ext=jpg</br>
     * ouput=test.jpg</br>
     * 
     * @param baseName
     * @param ext: can have dot or not
     * @return
     */
    public static String fileWithExt(String baseName, String ext){
        // A dot is added only when ext lacks one: (test, jpg) and (test, .jpg) both give test.jpg;
        // a null or empty ext returns baseName unchanged.
        if( StringUtils.hasLength(ext) ) {
            return new StringBuilder()
                        .append(baseName)
                        .append(ext.startsWith(".")?ext:"."+ext)
                        .toString();
        }
        return baseName;
    }
}
