/*
 * Builds a downloadable zip archive of one named module for the current site. The request handler
 * checks the module, writes a JSON profile entry, and then calls the export helpers. Five helpers
 * each query one kind of stored item and add its template text to the archive. The last two copy
 * image and script files from the web application directory. All helpers share the one open
 * ZipOutputStream, so they must run before it is closed. Once closed, the archive file is reopened
 * as the stream that the download action sends back.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.LessBO;
import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.bo.PageBO;
import com.inet.xportal.nosql.web.bo.ThemeBO;
import com.inet.xportal.nosql.web.bo.WidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("moduleexport")
@XPortalDataService(roles = "$firm_admin", description = "Module service")
@XPortalPageRequest(uri = "system/module/export", action ="com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ModuleExportDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(ModuleExportDataservice.class);
	@Inject
	private ModuleBO moduleBO;

	@Inject
	private MenuBO menuBO;

	@Inject
	private LessBO lessBO;

	@Inject
	private PageBO pageBO;

	@Inject
	private ThemeBO themeBO;

	@Inject
	private WidgetBO widgetBO;

	/**
	 * Throws "Bad request!" when the module parameter is missing or empty, or when no module has
	 * that name. Any error while building the archive is logged and rethrown as an export failure.
	 * The action is cast to FileDownloadAction, so this service only works under the download
	 * action named in the page request annotation.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String moduleName = XParamUtils.getString("module", params);
		if (!StringUtils.hasLength(moduleName)) {
			logger.debug("The module name is required.");
			throw new WebOSBOException("Bad request!");
		}
		ModuleDataModel module = moduleBO.loadByName(moduleName);
		if (module == null) {
			logger.debug("The module {} is not found.", moduleName);
			throw new WebOSBOException("Bad request!");
		}

		FileDownloadAction fda = (FileDownloadAction) action;
		fda.setFileName(moduleName + ".zip");
		fda.setContentType("application/zip");

		// For module "shop" the archive goes to <upload dir>/module/shop.zip. FileOutputStream
		// truncates and overwrites an existing file of that name.
		String zipName = FileUtil.pathBuilder(action.getUploadSaveDir(), new String[] {"module", moduleName + ".zip"});
		logger.debug(String.format("Export module %s to %s.", moduleName, zipName));
		FileOutputStream fileOutputStream = null;
		ZipOutputStream zipOutputStream = null;
		FileInputStream input = null;
		try {
			File fz = new File(zipName);
			fileOutputStream = new FileOutputStream(fz);
			zipOutputStream = new ZipOutputStream(fileOutputStream);

			// The module is serialized to JSON and its uuid and sites keys are removed before it
			// is stored as the "<name>.profile" entry at the archive root.
			JSONObject jSONObject = JSONUtil.getJSONObject(module);
			jSONObject.remove("uuid");
			jSONObject.remove("sites");

			zipOutputStream.putNextEntry(new JarEntry(module.getName() + ".profile"));
			// getBytes() with no argument uses the JVM default charset, and so does every template
			// written below.
			zipOutputStream.write(jSONObject.toString().getBytes());
			zipOutputStream.closeEntry();

			// Menus go at the root; the other items go under less/, css/, widget/, page/, images/
			// and js/. If two items map to the same entry name, ZipOutputStream throws on the
			// duplicate, and the catch turns that into an export failure.
			exportMenu(zipOutputStream, action.getSiteID(), moduleName);
			exportLess(zipOutputStream, action.getSiteID(), moduleName);
			exportTheme(zipOutputStream, action.getSiteID(), moduleName);
			exportWidget(zipOutputStream, action.getSiteID(), moduleName);
			exportPage(zipOutputStream, action.getSiteID(), moduleName);
			exportResource(zipOutputStream, action.getHttpServletRequest().getServletContext(), action.getSiteID(),
					moduleName);
			exportScript(zipOutputStream, action.getHttpServletRequest().getServletContext(), action.getSiteID(),
					moduleName);

			// The zip stream must be closed before the file is reopened, because closing writes
			// the archive's central directory. Each reference is then set to null so the finally
			// block does not close it again.
			IOUtils.closeQuietly(zipOutputStream);
			zipOutputStream = null;

			IOUtils.closeQuietly(fileOutputStream);
			fileOutputStream = null;

			// The open input stream is handed to the download action, which owns it from here on.
			// Nulling the local keeps the finally block from closing it before the response is
			// streamed.
			input = new FileInputStream(fz);
			fda.setInputStream(input);
			input = null;
		} catch (Throwable e) {
			logger.error("Error:", e);
			throw new WebOSBOException("Export module failed!");
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(zipOutputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}

	/**
	 * Strips one leading slash, then prepends pre and a slash unless the name already starts with
	 * pre. For example, "/main" with "less" gives "less/main", "less/main" stays as it is, and
	 * "/top" with null gives "top". The test is a plain string prefix, so "lessons" with "less"
	 * also stays unchanged.
	 */
	private String prefixName(String name, String pre) {
		String nam = name;
		if (nam.startsWith("/")) {
			nam = nam.substring(1);
		}
		if (pre == null) {
			return nam;
		}
		if (!nam.startsWith(pre)) {
			nam = pre + "/" + nam;
		}
		return nam;
	}

	/**
	 * Every item helper works the same way: query by site and module, reload each hit by uuid, and
	 * write only reloaded items whose template is non-empty. A null result or a total of zero
	 * writes nothing. Menus keep their bare name with ".xml", while less, theme and widget items
	 * go under less/, css/ and widget/ with their matching extensions.
	 */
	private void exportMenu(ZipOutputStream out, String siteId, String moduleName) throws IOException {
		SearchDTO dTO = this.menuBO.query(siteId, moduleName, null, true);
		if (dTO != null) {
			if (dTO.getTotal() > 0) {
				logger.debug("Export menu:");
				for (Object item : dTO.getItems()) {
					TWPDataModel dModel = (TWPDataModel) item;
					String name = prefixName(dModel.getName(), null);
					logger.debug(">> name : " + name);
					dModel = this.menuBO.load(dModel.getUuid());
					if ((dModel != null) && (StringUtils.hasLength(dModel.getTemplate()))) {
						out.putNextEntry(new JarEntry(name + ".xml"));
						out.write(dModel.getTemplate().getBytes());
						out.closeEntry();
					}
				}
			}
		}
	}

	private void exportLess(ZipOutputStream out, String siteId, String moduleName) throws IOException {
		SearchDTO dTO = this.lessBO.query(siteId, moduleName, null, true);
		if (dTO != null) {
			if (dTO.getTotal() > 0) {
				logger.debug("Export less:");
				for (Object item : dTO.getItems()) {
					TWPDataModel dModel = (TWPDataModel) item;
					String name = prefixName(dModel.getName(), "less");
					logger.debug(">> name : " + name);
					dModel = this.lessBO.load(dModel.getUuid());
					if ((dModel != null) && (StringUtils.hasLength(dModel.getTemplate()))) {
						out.putNextEntry(new JarEntry(name + "." + "less"));
						out.write(dModel.getTemplate().getBytes());
						out.closeEntry();
					}
				}
			}
		}
	}

	private void exportTheme(ZipOutputStream out, String siteId, String moduleName) throws IOException {
		SearchDTO dTO = this.themeBO.query(siteId, moduleName, null, true);
		if (dTO != null) {
			if (dTO.getTotal() > 0) {
				logger.debug("Export theme:");
				for (Object item : dTO.getItems()) {
					TWPDataModel dModel = (TWPDataModel) item;
					String name = prefixName(dModel.getName(), "css");
					logger.debug(">> name : " + name);
					dModel = this.themeBO.load(dModel.getUuid());
					if ((dModel != null) && (StringUtils.hasLength(dModel.getTemplate()))) {
						out.putNextEntry(new JarEntry(name + ".css"));
						out.write(dModel.getTemplate().getBytes());
						out.closeEntry();
					}
				}
			}
		}
	}

	private void exportWidget(ZipOutputStream out, String siteId, String moduleName) throws IOException {
		SearchDTO dTO = this.widgetBO.query(siteId, moduleName, null, true);
		if (dTO != null) {
			if (dTO.getTotal() > 0) {
				logger.debug("Export widget:");
				for (Object item : dTO.getItems()) {
					TWPDataModel dModel = (TWPDataModel) item;
					String name = prefixName(dModel.getName(), "widget");
					logger.debug(">> name : " + name);
					dModel = this.widgetBO.load(dModel.getUuid());
					if ((dModel != null) && (StringUtils.hasLength(dModel.getTemplate()))) {
						out.putNextEntry(new JarEntry(name + "." + "widget"));
						out.write(dModel.getTemplate().getBytes());
						out.closeEntry();
					}
				}
			}
		}
	}

	private void exportPage(ZipOutputStream out, String siteId, String moduleName) throws IOException {
		SearchDTO dTO = this.pageBO.query(siteId, moduleName, null, true);
		if (dTO != null) {
			if (dTO.getTotal() > 0) {
				logger.debug("Export page:");
				for (Object item : dTO.getItems()) {
					TWPDataModel dModel = (TWPDataModel) item;
					// With module "shop", "/shop/home" starts with "/shop/", so substring(5) gives
					// "/home". prefixName turns that into "page/home", and the entry is
					// "page/home.page". "/other/x" keeps its name and becomes "page/other/x.page".
					String name = dModel.getName().startsWith("/" + moduleName + "/")
							? dModel.getName().substring(moduleName.length()+1)
							: dModel.getName();
					name = prefixName(name, "page");
					logger.debug(">> name : " + name);
					dModel = this.pageBO.load(dModel.getUuid());
					if ((dModel != null) && (StringUtils.hasLength(dModel.getTemplate()))) {
						out.putNextEntry(new JarEntry(name + "." + "page"));
						out.write(dModel.getTemplate().getBytes());
						out.closeEntry();
					}
				}
			}
		}
	}

	/**
	 * Copies every file listed under /site/<siteId>/images/<module> into the archive's images/
	 * folder, reading each one through the servlet context. Files whose content is empty are
	 * skipped.
	 */
	private void exportResource(ZipOutputStream out, ServletContext context, String siteId, String moduleName)
			throws IOException {
		String rPath = "/" + "site" + "/" + siteId + "/" + "images" + "/" + moduleName;
		logger.debug("Export resource from " + rPath);
		File f = new File(context.getRealPath(rPath));
		if (f != null) {
			List<String> files = new ArrayList<String>();
			DeployHandler.getFileList(f, files, rPath, "/**");
			if (files.size() > 0) {
				for (String file : files) {
					// The relative name assumes each listed path starts with rPath plus a
					// separator. With site "s1" and module "shop",
					// "/site/s1/images/shop/a/logo.png" becomes "a/logo.png" and is stored as
					// "images/a/logo.png".
					String name = file.substring(rPath.length() + 1);
					logger.debug(">> path : {}", file);
					InputStream in = context.getResourceAsStream(file);
					byte[] content;
					try {
						content = IOUtils.toByteArray(in);
					} finally {
						IOUtils.closeQuietly(in);
					}
					if ((content != null) && (content.length > 0)) {
						out.putNextEntry(new JarEntry("images" + "/" + name));
						out.write(content);
						out.closeEntry();
					}
				}
			}
		}
	}

	/**
	 * Works like the image export but reads from /js/<module> and stores files under js/. For
	 * example, "/js/shop/app.js" becomes "js/app.js".
	 */
	private void exportScript(ZipOutputStream out, ServletContext context, String siteId, String moduleName)
			throws IOException {
		String rPath = "/js/" + moduleName;
		logger.debug("Export script from " + rPath);
		File f = new File(context.getRealPath(rPath));
		if (f != null) {
			List<String> files = new ArrayList<String>();
			DeployHandler.getFileList(f, files, rPath, "/**");
			if (files.size() > 0) {
				for (String file : files) {
					String name = file.substring(rPath.length() + 1);
					logger.debug(">> path : {} ", file);
					InputStream in = context.getResourceAsStream(file);
					byte[] content;
					try {
						content = IOUtils.toByteArray(in);
					} finally {
						IOUtils.closeQuietly(in);
					}
					if ((content != null) && (content.length > 0)) {
						out.putNextEntry(new JarEntry("js" + "/" + name));
						out.write(content);
						out.closeEntry();
					}
				}
			}
		}
	}
}
