/*
 * Sends GET, POST, multipart and file requests through RestEasy3Util. Every public method is
 * final, so oauthRestfull is the only point a subclass can change. Each method passes its headers
 * through that hook just before it hands them to RestEasy3Util. The shorter overloads fill the
 * missing headers or body with null and then delegate. The String methods return the response
 * body, and the String[] methods return what RestEasy3Util gives for the target folder. The void
 * methods hand the download to a FileDownloadAction.
 */
package com.inet.xportal.web.restapi;

import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.RestEasy3Util;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.util.CollectionUtils;

public class RestOperatorService {
	
	/**
	 * Oauth hook: subclasses may add authorization headers
	 * @param pHeaders request headers
	 * @return the headers to send
	 */
	protected Map<String,String> oauthRestfull(Map<String,String> pHeaders){
		// By default the headers are returned unchanged, which may be null, so RestEasy3Util must
		// accept a null header map.
		return pHeaders;
	}
	
	public final String getRestfull(String pRestpoint) throws WebOSBOException{
		return getRestfull(pRestpoint,null);
	}
	
	public final String getRestfull(String pRestpoint,Map<String,String> pHeaders) throws WebOSBOException{
		// The hook result replaces the caller's map, so an override may return a new map or add to
		// the given one.
		pHeaders = oauthRestfull(pHeaders);
		return RestEasy3Util.getJson(pRestpoint,pHeaders);
	}
	
	public final String postRestfull(String pRestpoint,Map<String,String> pHeaders) throws WebOSBOException{
		return postRestfull(pRestpoint, pHeaders, null);
	}
	
	public final String postRestfull(String pRestpoint,Object pDate) throws WebOSBOException{
		return postRestfull(pRestpoint, null,pDate);
	}
	
	public final String postRestfull(String pRestpoint,Map<String,String> pHeaders,Object pDate) throws WebOSBOException{
		// A null body selects the postJson overload that sends no data object; the hook runs on
		// both paths.
		if(pDate!=null){
			pHeaders = oauthRestfull(pHeaders);
			return RestEasy3Util.postJson(pRestpoint,pHeaders,pDate);
		}else{
			pHeaders = oauthRestfull(pHeaders);
			return RestEasy3Util.postJson(pRestpoint,pHeaders);
		}
	}
	
	
	public final String postMultiPart(String pRestpoint,FileUploadAction pFile) throws WebOSBOException{
		return postMultiPart(pRestpoint, null,pFile);
	}
	
	public final String postMultiPart(String pRestpoint,Map<String,String> pHeaders,FileUploadAction pFile) throws WebOSBOException{
		// An upload with no files returns an empty string and sends nothing.
		if(CollectionUtils.isEmpty(pFile.getFileUpload())){
			return "";
		}
		return postMultiPart(pRestpoint, pHeaders,RestEasy3Util.fileUploadBuilder(pFile));
	}
	
	public final String postMultiPart(String pRestpoint,List<FileInfoDTO> pFile) throws WebOSBOException{
		return postMultiPart(pRestpoint, null,pFile);
	}
	
	public final String postMultiPart(String pRestpoint,Map<String,String> pHeaders,List<FileInfoDTO> pFile) throws WebOSBOException{
		pHeaders = oauthRestfull(pHeaders);
		// Each call builds a new MultipartEntityBuilder, so no multipart state is shared between
		// requests.
		return RestEasy3Util.postMultiPart(pRestpoint,MultipartEntityBuilder.create(),pFile,pHeaders);
	}
	
	public final String[] getFile(String pRestpoint,Map<String,String> pHeaders,File pFolder) {
		pHeaders = oauthRestfull(pHeaders);
		return RestEasy3Util.getFile(pFolder,pRestpoint,pHeaders);
	}
	
	public final String[] postFile(String pRestpoint,Object pDate,File pFolder){
		// This overload takes no headers, so the hook receives null and decides the full header
		// set.
		Map<String,String> pHeaders = oauthRestfull(null);
		return RestEasy3Util.postFile(pFolder, pRestpoint, pHeaders,pDate);
	}
	
	public final String[] postFile(String pRestpoint,Map<String,String> pHeaders,File pFolder){
		pHeaders = oauthRestfull(pHeaders);
		return RestEasy3Util.postFile(pFolder, pRestpoint, pHeaders);
	}
	
	public final String[] postFile(String pRestpoint,Map<String,String> pHeaders,Object pDate,File pFolder){
		// As in postRestfull, a null body picks the RestEasy3Util.postFile variant without data.
		if(pDate!=null){
			pHeaders = oauthRestfull(pHeaders);
			return RestEasy3Util.postFile(pFolder, pRestpoint, pHeaders,pDate);
		}else{
			pHeaders = oauthRestfull(pHeaders);
			return RestEasy3Util.postFile(pFolder, pRestpoint, pHeaders);
		}
	}
	
	/**
	 * The FileDownloadAction variants return nothing; the response goes to pAction.
	 */
	public final void postFile(String pRestpoint,Map<String,String> pHeaders,FileDownloadAction pAction){
		pHeaders = oauthRestfull(pHeaders);
		RestEasy3Util.postFile(pAction, pRestpoint, pHeaders);
	}
	
	public final void postFile(String pRestpoint,Map<String,String> pHeaders,Object pDate,FileDownloadAction pAction){
		pHeaders = oauthRestfull(pHeaders);
		RestEasy3Util.postFile(pAction, pRestpoint, pHeaders, pDate);
	}
	
	public final void getFile(String pRestpoint,FileDownloadAction pAction){
		// The hook is given null here, as in the two-argument postFile.
		Map<String,String> pHeaders = oauthRestfull(null);
		RestEasy3Util.getFile(pAction, pRestpoint, pHeaders);
	}
	
	public final void getFile(String pRestpoint,Map<String,String> pHeaders,FileDownloadAction pAction){
		pHeaders = oauthRestfull(pHeaders);
		RestEasy3Util.getFile(pAction, pRestpoint, pHeaders);
	}

}
