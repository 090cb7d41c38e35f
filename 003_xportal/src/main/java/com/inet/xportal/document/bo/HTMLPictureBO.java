/*
 * Stores files as FileDTO records in the docx-html-pictures collection of the DocXContext store;
 * all other behavior comes from the base file class.
 */
package com.inet.xportal.document.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("HTMLPictureBO")
public class HTMLPictureBO extends AbstractBaseFileBO<FileDTO> {

   @Inject
   protected HTMLPictureBO(@ContentContext(context = "DocXContext") MagicContentBF bf) {
      super(bf, "docx-html-pictures");
   }

   @Override
   protected Class<FileDTO> getClassConvetor() {
      return FileDTO.class;
   }

}
