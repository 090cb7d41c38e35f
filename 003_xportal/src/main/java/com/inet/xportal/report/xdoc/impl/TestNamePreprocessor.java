/*
 * Provides a DOM preprocessor for a DOCX entry that prints the entry name, any shared-context
 * pairs and the names of known fields. It then rewrites the text of each w:instrText element,
 * which holds Word field instructions. ReportFieldsDataservice registers it for word/document.xml
 * before it extracts fields.
 */
package com.inet.xportal.report.xdoc.impl;

import fr.opensagres.xdocreport.core.XDocReportException;
import fr.opensagres.xdocreport.core.utils.XPathUtils;
import fr.opensagres.xdocreport.document.docx.preprocessor.dom.DocxNamespaceContext;
import fr.opensagres.xdocreport.document.preprocessor.dom.DOMPreprocessor;
import fr.opensagres.xdocreport.template.formatter.FieldMetadata;
import fr.opensagres.xdocreport.template.formatter.FieldsMetadata;
import fr.opensagres.xdocreport.template.formatter.IDocumentFormatter;

import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Package-private, so only classes in this package, such as ReportFieldsDataservice, can create
 * it.
 */
class TestNamePreprocessor extends DOMPreprocessor
{
  /**
   * (non-Javadoc)
   * 
   * @see fr.opensagres.xdocreport.document.preprocessor.dom.DOMPreprocessor#visit(org.w3c.dom.Document,
   *      java.lang.String, fr.opensagres.xdocreport.template.formatter.FieldsMetadata,
   *      fr.opensagres.xdocreport.template.formatter.IDocumentFormatter, java.util.Map)
   */
  @Override
  protected void visit( Document document, String entryName, FieldsMetadata fieldsMetadata,
                        IDocumentFormatter formatter, Map<String, Object> sharedContext )
                                                                                         throws XDocReportException
  {
    try
      {
	System.out.println( "SUre...." );
	System.out.println( entryName );

	Object tempHoder = null;

	// Shared context may be absent, so it is only printed when non-null.
	if( sharedContext != null )
	  {
	    for( String key : sharedContext.keySet() )
	      {
	  	System.out.println( key + " = " + sharedContext.get( key ) );
	      }

	  }
	if( fieldsMetadata != null )
	  {
	    List<FieldMetadata> fields = fieldsMetadata.getFields();
	    for( FieldMetadata field : fields )
	      {
	        System.out.println( field.getFieldName() );
	      }// for
	  }
	// DocxNamespaceContext resolves the w prefix to the WordprocessingML namespace; the leading //
	// matches instrText elements at any depth.
	NodeList list = XPathUtils.evaluateNodeSet( document,
	                                            "//w:instrText",
	                                            DocxNamespaceContext.INSTANCE );
	for( int i = 0; i < list.getLength(); i++ )
	  {
	    Element element = (Element)list.item( i );
	    String value = element.getTextContent();

	    System.out.println( value );

	    // Writes back the text just read, so each element's children are replaced by a single text
	    // node with the same content.
	    element.setTextContent( value );
	  }
      }
    catch( XPathExpressionException e )
      {
        // Wraps the XPath failure because visit may only throw XDocReportException.
        throw new XDocReportException( e );
      }
  }

}
