/*
 * Serves a stored document as a PDF download. The document is written to a temporary .odt file in
 * the action's upload directory, and ReportBuilder converts it into a sibling .pdf. The PDF then
 * goes to the FileDownloadAction as a stream. Both temporary files are named by the document uuid,
 * so uuid "abc" gives abc.odt and abc.pdf, and the finally block deletes both whatever the
 * outcome. Any failure in conversion becomes a FILENAME_FAIL violation plus a
 * WebSecurityException.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;

/**
 * odt -> pdf
 *
 */
@Named("webodfmyfilesave2pdf")
@XPortalPageRequest(uri = "webodf/myfile/save2pdf", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocODF2PDFDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folderDocument, ObjectDocument objectDocument, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		final File pdf = new File(action.getUploadSaveDir(), objectDocument.getUuid() + ".pdf");
		final File odt = new File(action.getUploadSaveDir(), objectDocument.getUuid() + ".odt");
		downloadDocument(odt, objectDocument);
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(pdf);
			fis = new FileInputStream(odt);
			//
			ReportBuilder.odt2PdfGeneration(fis, fos, action.getWebScope().copeScope(), params);
			//
			IOUtils.closeQuietly(fis);
			// Closing before the size check ensures everything the converter wrote is on disk. The
			// repeat closes in finally are harmless because closeQuietly skips null and swallows
			// close errors.
			IOUtils.closeQuietly(fos);
			
			// If the PDF is missing or empty, no download stream is set, yet the call still
			// returns normally instead of raising a violation.
			if(pdf.exists() && pdf.length() > 0)
			{
				// The cast relies on this URI being routed through FileDownloadAction, as the
				// page-request annotation declares. A ClassCastException would land in the catch
				// below.
				final FileDownloadAction fda = (FileDownloadAction) action;
				// The download name is the stored file name plus ".pdf", so "report" becomes
				// "report.pdf".
				fda.setFileName(objectDocument.getFile()+".pdf");
				fda.setInputStream(new FileInputStream(pdf));
				fda.setContentType("application/pdf");
			}
			return new ObjectWebDataservice(objectDocument);
		}
		catch (Throwable e) {
			logger.error("File {} is not created! {}", objectDocument.getFile(), e);
			action.getViolation().add(new ViolationDTO("FILENAME", "FILENAME", 1, "FILENAME_FAIL" ));
			throw new WebSecurityException("Bad request!");
		}
		finally
		{
			pdf.delete();
			odt.delete();
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}
	}

}
