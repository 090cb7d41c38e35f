/*
 * Handles the report/template/fields request by loading a DOCX template from a fixed path on disk
 * with XDocReport, using the Velocity template engine. It registers a TestNamePreprocessor for the
 * word/document.xml entry, extracts the template's fields and prints the resulting field metadata
 * to standard output. Every exception raised while loading or extracting is printed and swallowed,
 * so the caller gets the same "history" identity result whatever happened.
 */
package com.inet.xportal.report.xdoc.impl;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import fr.opensagres.xdocreport.core.XDocReportException;
import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.FieldsExtractor;
import fr.opensagres.xdocreport.template.TemplateEngineKind;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Named;

 @Named("reportmplfields")
@XPortalDataService(description = "Report Template service")
@XPortalPageRequest(uri = "report/template/fields", result = "json-xstream")
public class ReportFieldsDataservice extends DataServiceMarker
{
  
  /**
   * The request map is not read; the result depends only on the template file.
   */
  @Override
  protected WebDataService service(AbstractBaseAction aba, Map<String, Object> nmap) throws WebOSBOException
  {
	  File file = new File(  "/Users/reportuser/programs/jboss-as-7.1.1.Final/history.docx" );
	  // Starts as null so the finally block can tell whether the stream was ever opened.
	  InputStream inbais = null;
	  try
	    {
	      
	      inbais = new FileInputStream( file );
	      IXDocReport  report = XDocReportRegistry.getRegistry().loadReport( inbais, TemplateEngineKind.Velocity );
	      TestNamePreprocessor test = new TestNamePreprocessor(); 
	      System.out.println("????");
	      // The preprocessor is registered before extractFields so that it is attached to the
	      // report for the main document entry when fields are extracted.
	      report.addPreprocessor( "word/document.xml",  test );
	      System.out.println("????");
		  report.extractFields( new FieldsExtractor() );
		  System.out.println("????" +report.getFieldsMetadata()); 
	    }
	  catch( IOException e)
	    {
	    e.printStackTrace();
	    }
	  catch( XDocReportException e)
	  {
		  e.printStackTrace();
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	  finally
	  {
		  // Stays null when the FileInputStream constructor threw, for example on a missing file,
		  // and then there is nothing to close.
		  if (inbais != null)
		  {
			  try
			  {
				  inbais.close();
			  }
			  catch (IOException e)
			  {
				  e.printStackTrace();
			  }
		  }
	  }
    return new ObjectWebDataservice( new IdentityDTO("history") );
  }
  
 
}
