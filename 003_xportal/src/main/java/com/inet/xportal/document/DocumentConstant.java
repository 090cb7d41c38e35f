/*
 * Names the redirect keys that the folder logic maps to document paths for each site.
 */
package com.inet.xportal.document;

public interface DocumentConstant {

   String FOLDER_REDIRECT_QUERY = "FOLDER_SHARED_LIST";
   String FOLDER_COMPANY_QUERY = "FOLDER_COMPANY_SHARED";
   String DOC_REDIRECT_LOAD = "DOCUMENT_DOWNLOAD";

}
