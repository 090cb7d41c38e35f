package com.inet.xportal.web.action;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.docparser.DocumentParserService;
import com.inet.xportal.web.fulltext.data.CategoryMeta;
import com.inet.xportal.web.util.FormatUtils;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

/**
 * File upload action.
 *
 */
public class FileUploadAction extends AbstractBaseAction {

  private static final long   serialVersionUID      = 2980419957659320899L;

  /**
   * The four lists are parallel, so entry i of each describes the same upload. fileBuilder appends
   * to all four, and clear and remove touch all four by the same index.
   */
  private List<File>          fileUpload            = new ArrayList<File>();

  private List<String>        fileUploadContentType = new ArrayList<String>();

  private List<String>        fileUploadFileName    = new ArrayList<String>();

  private List<String>        fileUploadName        = new ArrayList<String>();

  /**
   * Creates a new {@link FileUploadAction}.
   */
  public FileUploadAction() {
  }

  /**
   * Creates a new {@link FileUploadAction} for validation.
   * 
   * @param validate
   *          true if only for failed validation.
   */
  public FileUploadAction(boolean validate) {
    super(validate);
  }

  /**
   * Creates a new {@link FileUploadAction}.
   * 
   * @param otherAction
   *          which contains the necessary request data.
   */
  public FileUploadAction(AbstractBaseAction otherAction) {
    // Copies the request state of another action so this one can serve the same request. Fields
    // not listed keep their defaults, and the upload lists start empty.
    accessDenied = otherAction.accessDenied;
    adhocs = otherAction.adhocs;
    attachedQueryString = otherAction.attachedQueryString;
    ctxPath = otherAction.ctxPath;
    defaultEncoding = otherAction.defaultEncoding;
    deflang = otherAction.deflang;
    inlines = otherAction.inlines;
    graphTags = otherAction.graphTags;
    ctxPath = otherAction.ctxPath;
    pageInstanceMode = otherAction.pageInstanceMode;
    redirectPage = otherAction.redirectPage;
    requestParams = otherAction.requestParams;
    refreshAction = otherAction.refreshAction;
    siteDTO = otherAction.siteDTO;
    svcnames = otherAction.svcnames;
    text = otherAction.text;
    uploadSaveDir = otherAction.uploadSaveDir;
    validator = otherAction.validator;
    vfn = otherAction.vfn;
    zones = otherAction.zones;
  }

  /**
   * Creates a new {@link FileUploadAction}.
   * 
   * @param pageDTO
   *          the page of the action.
   * @param requestScope
   *          the request scope.
   * @param securityContext
   *          the current context.
   * @param request
   *          the {@link HttpServletRequest}.
   * @param response
   *          the {@link HttpServletResponse}.
   */
  public FileUploadAction(PageDTO pageDTO, WebRequestScope requestScope, Map<String, Object> securityContext,
                          HttpServletRequest request, HttpServletResponse response) {
    super(pageDTO, requestScope, securityContext, request, response);
  }

  /**
   * Creates a new {@link FileUploadAction}.
   * 
   * @param requestScope
   *          the request scope.
   * @param securityContext
   *          the current context.
   * @param request
   *          the {@link HttpServletRequest}.
   * @param response
   *          the {@link HttpServletResponse}.
   */
  public FileUploadAction(WebRequestScope requestScope, Map<String, Object> securityContext,
                          HttpServletRequest request, HttpServletResponse response) {
    super(requestScope, securityContext, request, response);
  }

  public List<File> getFileUpload() {
    return fileUpload;
  }

  public void setFileUpload(List<File> fileUpload) {
    this.fileUpload = fileUpload;
  }

  public List<String> getFileUploadContentType() {
    return fileUploadContentType;
  }

  public void setFileUploadContentType(List<String> fileUploadContentType) {
    this.fileUploadContentType = fileUploadContentType;
  }

  public List<String> getFileUploadFileName() {
    return fileUploadFileName;
  }

  public void setFileUploadFileName(List<String> fileUploadFileName) {
    this.fileUploadFileName = fileUploadFileName;
  }

  /**
   * A null list or an index past the end gives null instead of an exception. A negative index
   * still reaches List.get and throws.
   */
  public String getFileType(int index) {
    if (getFileUploadContentType() != null && getFileUploadContentType().size() > index) {
      return getFileUploadContentType().get(index);
    }
    return null;
  }

  public String getFileName(int index) {
    if (getFileUploadFileName() != null && getFileUploadFileName().size() > index) {
      return getFileUploadFileName().get(index);
    }
    return null;
  }

  public File getFile(int index) {
    if (getFileUpload() != null && getFileUpload().size() > index) {
      return getFileUpload().get(index);
    }
    return null;
  }

  public String getName(int index) {
    if (getFileUploadName() != null && getFileUploadName().size() > index) {
      return getFileUploadName().get(index);
    }
    return null;
  }

  /**
   * @return the fileUploadName
   */
  public List<String> getFileUploadName() {
    return fileUploadName;
  }

  /**
   * @param fileUploadName
   *          the fileUploadName to set
   */
  public void setFileUploadName(List<String> fileUploadName) {
    this.fileUploadName = fileUploadName;
  }

  /**
   * Build a file descriptor as a {@link File} upload.
   * 
   * @param file
   *          the file source.
   * @param name
   *          the param name.
   * @param fileName
   *          the name of the file.
   */
  public void builderFileAsUpload(File file, String name, String fileName) {
    // An empty content type makes fileBuilder derive the MIME type from the file extension.
    fileBuilder(file, name, fileName, "");
  }

  /**
   * Clear the upload container.
   */
  public void clear() {
    // All four lists are emptied together so their indexes stay aligned.
    fileUpload.clear();
    fileUploadFileName.clear();
    fileUploadContentType.clear();
    fileUploadName.clear();
  }

  /**
   * Remove the file identifier by the index.
   * 
   * @param index
   *          the removing index.
   */
  public void remove(int index) {
    // Removes the same position from every list so later entries shift together. It throws if any
    // list is shorter than index + 1.
    fileUpload.remove(index);
    fileUploadFileName.remove(index);
    fileUploadContentType.remove(index);
    fileUploadName.remove(index);
  }

  @Override
  protected final boolean modelViolation() {
    // The configured upload filter is consulted first. A rejected file reports a violation without
    // running the inherited checks.
    if (!ConfigureLoader.INSTANCE.uploadFilter().acceptFile(this)) {
      return true;
    }
    return super.modelViolation();
  }

  /**
   * Bundle the attached request param as a file.
   */
  @Override
  public void validate() {
    // avoid missing inline request
    if (getHttpServletRequest() == null) {
      return;
    }
    super.validate();
    // Only a request that arrived wrapped as a multipart request is treated as an upload.
    MultiPartRequestWrapper multiWrapper = ServletActionContext.getRequest() instanceof MultiPartRequestWrapper
        ? (MultiPartRequestWrapper) ServletActionContext.getRequest() : null;
    if (multiWrapper != null) {
      // The lists are reset before rebuilding, so running validate again does not append
      // duplicates.
      clear();
      Enumeration<?> paramNames = multiWrapper.getFileParameterNames();
      while (paramNames.hasMoreElements()) {
        String paramName = (String) paramNames.nextElement();
        UploadedFile[] files = multiWrapper.getFiles(paramName);
        if (files != null && files.length > 0) {
          String[] names = multiWrapper.getFileNames(paramName);
          String[] contentTypes = multiWrapper.getContentTypes(paramName);
          for (int i = 0; i < files.length; i++) {
            // A missing name or type stays empty here, and fileBuilder then fills it from the file
            // or its extension.
            String name = "";
            if (names != null && names.length > i) {
              name = names[i];
            }
            String contentType = "";
            if (contentTypes != null && contentTypes.length > i) {
              contentType = contentTypes[i];
            }
            fileBuilder(files[i], paramName, name, contentType);
          }
        } else {
          getFileUpload().add(null);
          getFileUploadFileName().add(null);
          getFileUploadContentType().add(null);
          getFileUploadName().add(paramName);
        }
      }
    }
  }

  /**
   * Builds an uploading file.
   * 
   * @param file
   *          the uploading information.
   * @param fieldName
   *          the name of the uploading field.
   * @param fileName
   *          the name of the file.
   * @param contentType
   *          the content type of the file.
   */
  public void fileBuilder(UploadedFile file, String fieldName, String fileName, String contentType) {
    // Only entries backed by a File are added; any other upload content is skipped without error.
    // The cast relies on isFile.
    if (file.isFile() && file.getContent() != null) {
      fileBuilder((File) file.getContent(), fieldName, fileName, contentType);
    }
  }

  /**
   * Builds an uploading file.
   * 
   * @param file
   *          the file.
   * @param fieldName
   *          the name of the uploading field.
   * @param fileName
   *          the name of the file.
   * @param contentType
   *          the content type of the file.
   */
  public void fileBuilder(File file, String fieldName, String fileName, String contentType) {
    // Fallbacks: an empty field name becomes "uploadFile", and an empty file name becomes the
    // file's own name. An empty content type is looked up from the extension, else
    // "application/octet-stream". For example, "x.pdf" with no type is looked up for "pdf".
    getFileUpload().add(file);
    if (StringUtils.hasLength(fieldName)) {
      getFileUploadName().add(fieldName);
    } else {
      getFileUploadName().add("uploadFile");
    }
    if (!StringUtils.hasLength(fileName)) {
      fileName = file.getName();
    }
    getFileUploadFileName().add(fileName);
    if (StringUtils.hasLength(contentType)) {
      getFileUploadContentType().add(contentType);
    } else {
      // The extension comes from the file on disk, not from the supplied file name.
      String mime = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(file.getName()));
      if (StringUtils.hasLength(mime)) {
        getFileUploadContentType().add(mime);
      } else {
        getFileUploadContentType().add("application/octet-stream");
      }
    }
  }

  /**
   * Start fulltext indexing and update the document identifier
   * 
   * @param indexName
   *          the index name.
   * @param docId
   *          the new document identifier.
   * @param categoryMeta
   *          the category which is consumed for the document.
   * @param index
   *          the index of the uploading doc as index.
   * @throws Exception
   *           if indexing isn't available.
   */
  public final void fulltextIndex(String indexName, String docId, CategoryMeta categoryMeta, int index) throws Exception {// NOSONAR
    // A missing index or a file that no longer exists is skipped silently. The type recorded at
    // upload is used rather than detecting it from the file.
    File doc = getFile(index);
    if (doc != null && doc.exists()) {
      categoryMeta.docType(getFileType(index), false);
      categoryMeta.docModified(FormatUtils.getModificationTime(doc), false);
      WebContext.INSTANCE.cache().getBean(DocumentParserService.class).index(indexName, docId, categoryMeta, doc);
    }
  }

  /**
   * Start fulltext indexing and update the document identifier
   * 
   * @param indexName
   *          the index name.
   * @param docId
   *          the new document identifier.
   * @param categoryMeta
   *          the category which is consumed for the document.
   * @param doc
   *          the document to index for the fulltext search.
   * @throws Exception
   *           if indexing isn't available.
   */
  public final void fulltextIndex(String indexName, String docId, CategoryMeta categoryMeta, File doc)
                                                                                                          throws Exception {// NOSONAR
    if (doc != null && doc.exists()) {
      // With no upload record, the type is detected from the file itself.
      categoryMeta.docType(MimeTypeUtil.getMimeTypeByFile(doc), false);
      categoryMeta.docModified(FormatUtils.getModificationTime(doc), false);
      WebContext.INSTANCE.cache().getBean(DocumentParserService.class).index(indexName, docId, categoryMeta, doc);
    }
  }
}
