/*
 * Turns a servlet request into a JSON response. service copies every request parameter into a map
 * and passes it to the subclass's service(req, map). It then serializes the data of the returned
 * WebDataService and writes it, with gzip allowed while enableGZIP is on. A null result writes no
 * body. Any Throwable from the subclass, serialization or writing is rethrown wrapped in
 * WebOSBOException.
 */
package com.inet.xportal.web.jsonservlet;

import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.CloudServletAbstraction;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.json.JSONException;
import org.apache.struts2.json.JSONUtil;
import org.apache.struts2.json.SerializationParams;

public abstract class ServletJsonAbstraction extends CloudServletAbstraction{
	
	private static final long serialVersionUID = 378181084055919911L;
	/**
	 * Defaults to true and is read by writeToResponse on every response, so a change affects later
	 * requests.
	 */
	private boolean enableGZIP = true;
	
	public boolean isEnableGZIP() {
		return enableGZIP;
	}

	public void setEnableGZIP(boolean enableGZIP) {
		this.enableGZIP = enableGZIP;
	}



	@Override
	protected void service(Class<?>[] clss, HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		res.addHeader("content-type", "application/json");
		res.addHeader("accept", "application/json");
		Map<String, Object> params = new HashMap<String, Object> ();
		@SuppressWarnings("unchecked")
		Enumeration<String> enu = req.getParameterNames();
		while(enu.hasMoreElements()){
			String key = enu.nextElement();
			// getParameter returns only the first value of a multi-valued parameter, so the other
			// values of a repeated key are lost.
			params.put(key, req.getParameter(key));
		}
		try {
			WebDataService out = service(req, params);
			
			if(out!=null){
				String str = this.createJSONString(req,out.getData());
				this.writeToResponse(res, str);
			}
		} catch (Throwable e) {
			throw new WebOSBOException(e);
		}
	}
	
	protected abstract WebDataService service(HttpServletRequest req, Map<String, Object> userInfo) throws WebOSBOException ;
	
	private void writeToResponse(HttpServletResponse response, String json) throws IOException {
		// Writes with the UTF-8 charset and passes on the content-type header that service added;
		// the other flags are fixed here.
		SerializationParams serializationParams = new SerializationParams(response,
				"UTF-8", false, json, false, this.isEnableGZIP(), 
				true, 0, 0, false, response.getHeader("content-type"), "",
				"");
		JSONUtil.writeJSONToResponse(serializationParams);
	}
	/**
	 * 创建json字符串
	 */
	private String createJSONString(HttpServletRequest request, Object data) throws JSONException {
		// A null payload becomes an empty JSON object rather than the text null.
		if(data == null)
			return "{}";
		return JSONUtils.toString(data);
	}
}
