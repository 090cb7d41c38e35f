package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.document.utils.ScannerUtils;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save scanner files as one PDF.<BR>
 *
 */
@Named("firmtaskscannerupload")
@XPortalDataService(description = "Document service", roles = { "$firm_user" })
@XPortalPageRequest(uri = "firmtask/scanner/upload", inherit = true, xssLevel = -1, transaction = true, result = "json-xstream")
public class ScannerUploadDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ScannerUploadDataservice.class);

	@Inject
	private TaskBinaryBO binaryBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Get parameters
		String fld = XParamUtils.getString("folder", params);
		if( !StringUtils.hasLength(fld) ) {
			fld = StringUUID.uniqueToken();
		}
		// Call the PDF storage
		return new ObjectWebDataservice(ScannerFileUpdate(action, fld, params));
	}
	/**
	 * Save the scanned content as PDF.<BR>
	 * @param action - Action
	 * @param folder - Folder ID
	 * @param params - Parameters
	 * @return Model of binary file DTO
	 */
	private FileDTO ScannerFileUpdate(AbstractBaseAction action, String folder, Map<String, Object> params) {
		// Temp file in disk
		File file = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".tmp");
		PDDocument pdoc = null;
		// Temp file in disk
		File pdf = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".pdf");
		// Got document
		String doId = XParamUtils.getString("docID", params);
		// not found document
		FileDTO model = null;
		if( StringUtils.hasLength(doId) ) {
			// Try to load base PDF
			try {
				model = binaryBO.getLast(doId, pdf);
				// If file was gotten 
				if( model != null && pdf.exists() && pdf.length() > 0l ) {
					pdoc = PDDocument.load(pdf);
				}
			} catch (Throwable e) {
				doId = "";
				model = null;
				logger.warn("Document is not open yet!", e);
			}
		}
		// Not opened and so create a clean one
		if( pdoc==null ) {
			pdoc = new PDDocument();
		}
		try {
			// Write the scanned content into the PDF file
			ScannerUtils.ScannerFileUpdate(file, pdoc, action, "", params);
			pdoc.close();
			pdoc = null;
			// Verify the content as PDF file
			if( file.exists() && file.length() > 0l ) {
				// Found document and so update it
				if( StringUtils.hasLength(doId) && model!=null ) {
					binaryBO.update(model, file);
				} else {
					// Create names for final saving
					Calendar cal = Calendar.getInstance();
					String base = String.format("%d-%d-%d-%d-file.", cal.get(Calendar.DAY_OF_MONTH),
							(cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR), cal.getTimeInMillis());
					// Prepare fields
					String fileName = base + "pdf";
					// Model creation
					model = binaryBO.getFileModel(file, "application/pdf", fileName);
					model.setFolder(folder);
					// Add new
					String id = binaryBO.add(file, model);
					model.setUuid(id);
				}
				// return reference
				return model;
			}
		} catch (Throwable e) {
			logger.warn("Scanner content save fail.", e);
			throw new WebOSBOException("Scanner content save fail.", e);
		} finally {
			// Delete in any way
			if( file.exists() ) {
				file.delete();
			}
			if( pdf.exists() ) {
				pdf.delete();
			}
			if( pdoc != null ) {
				try {
					pdoc.close();
				} catch (Throwable e) {
					logger.warn("PDF document closed fail.", e);
				}
			}
		}
		return new FileDTO();
	}
}
