/*
 * Shared codes and formats for records-core case data: MsCorePackage fills MsCoreData from these
 * values, and MsCoreUtilBO.format uses DATE_FORMAT whenever it is given no pattern.
 */
package com.inet.xportal.frameapi;

public class MsCoreConstant {
    
    public static final String ROLE_ADMIN = "$mscore_admin";
    public static final String DESCRIPTION = "USING API MSCORE SUBMIT BRIEFCASE DATA";
    /**
     * Day, month and four-digit year, separated by dashes.
     */
    public static final String DATE_FORMAT = "dd-MM-yyyy";
    public static final String MINOR_CODE = "VP1C";
    
    /*System Parameter*/
    public static final int TYPE_CANHAN = 0;
    public static final int TYPE_DOANHNGHIEP = 1;
    public static final int TYPE_COQUANNHANUOC = 2;
    public static final int TYPE_TOCHUCXAHOI = 3;
    
    /**
     * Values for MsCoreData.status; copyData sets only STATUS_DANGXULY.
     */
    public static final int STATUS_DANGXULY = 0;
    public static final int STATUS_DACOKETQUA = 1;
    public static final int STATUS_DATRAKETQUA = 2;
    public static final int STATUS_BOSUNGHOSO = 3;
    public static final int STATUS_NGUNGXULY = 4;

    public static final int APPLY_TYPE_TRUCTIEP = 0;
    public static final int APPLY_TYPE_LAMGIUP = 1;
    public static final int APPLY_TYPE_DICHVU = 2;
    public static final int APPLY_TYPE_LIENTHONG = 3;
}
