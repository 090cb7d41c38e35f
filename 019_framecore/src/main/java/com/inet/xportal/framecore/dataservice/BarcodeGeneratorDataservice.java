/*
 * Streams a barcode image over HTTP by supplying the binary-stream base class with a MIME type and
 * an input stream. The stream is built in memory by BarcodeUtils from the barcode request
 * parameter, rotated by the orientation parameter. A missing barcode or an IOException during
 * generation adds a BARCODE_ID violation to the action and then throws WebOSBOException, so no
 * image is returned.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.util.BarcodeUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractBinaryStreamDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 條碼圖像產生器服務
 * 
 * <pre>
 * 接口傳遞參數:
 * 	barcode:String:條碼內容
 * 	orientation:int:圖像旋轉角度-預設:90
 * </pre>
 * 
 * http://localhost:8080/{siteId}/onegate/barcode/image.html?barcode={取號碼}
 *   
 */
@Named("onegatebarcodeimage")
@XPortalDataService(description = "Barcode service")
@XPortalPageRequest(uri = "onegate/barcode/image", result = "stream-cache", action = "com.inet.xportal.web.action.FileDownloadAction", inherit = true)
public class BarcodeGeneratorDataservice extends AbstractBinaryStreamDataservice {

	private final static Logger logger = LoggerFactory.getLogger(BarcodeGeneratorDataservice.class);
	
	@Override
	protected String loadImageMimetype(AbstractBaseAction action, 
			Map<String, Object> parameters) throws WebOSBOException {
		
		// The type is fixed here and is not derived from the bytes that BarcodeUtils returns.
		return "image/jpeg";
	}
	
	@Override
	protected InputStream loadImageAsInputStream(AbstractBaseAction action, 
			Map<String, Object> parameters) throws WebOSBOException {
		
		String barcode = XParamUtils.getString("barcode", parameters);
		// hasLength rejects both null and the empty string, so a barcode parameter given with no
		// value fails here too.
		if (!StringUtils.hasLength(barcode)) {
			/** 條碼資料未提供 */
			logger.error("The barcode ID is required.");
			action.getViolation().add(new ViolationDTO("BARCODE_ID", "BARCODE_ID", 1, "BARCODE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		try {
			// 90 is passed as the default for orientation, used when the parameter is not given.
			int orientation = XParamUtils.getInteger("orientation", parameters, 90);
			byte[] image = BarcodeUtils.barcodeImage(barcode, orientation);
			
			// The whole image is already held in a byte array, so the returned stream wraps memory
			// only.
			return new ByteArrayInputStream(image);
			
		} catch (IOException e) {
			/** 條碼圖像產生失敗 */
			logger.error("Barcode {} image generator fail. {}", barcode, e);
			// Uses the same field code as the missing case but the reason BARCODE_ID_FAIL, so a
			// client can tell bad input from a failed render.
			action.getViolation().add(new ViolationDTO("BARCODE_ID", "BARCODE_ID", 1, "BARCODE_ID_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
