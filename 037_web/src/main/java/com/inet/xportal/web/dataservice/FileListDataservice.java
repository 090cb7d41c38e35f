/*
 * Lists the files and subfolders inside the current site's images folder for the ajax/xdir
 * request. The "path" parameter is normalised so that it always starts under "images". It is then
 * walked segment by segment to build two values in step: a filesystem path under the web root and
 * a public URL under the context's site path. Subfolders are reported with their relative path for
 * the next request, and files with a browsable URL.
 */
package com.inet.xportal.web.dataservice;

import com.inet.base.util.IoUtils;
import com.inet.base.util.StringUtils;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ApiParam;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * This class will read the current folder and list the contents, include the
 * directory and files. Commonly to list the images file.
 */
@Named("xdir") //contract-name
@XPortalDataService(description = "File listing service")
@XPortalOpenApi(responseClzz = FileListDTO.class, array = true,
        parameters = {@ApiParam(name = "path")}
)
@XPortalPageRequest(uri = "ajax/xdir", inherit = true, result = "json-xstream")
public class FileListDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> original) throws WebOSBOException {
        String siteID = action.getSiteID();
        String proj = PageUtil.makeURI(action.getCtxPath(), "site");
        // The URL prefix and the filesystem root below both point at the site's folder and grow
        // one segment at a time in the loop.
        String imageurl = proj + "/" + siteID;
        String path = XParamUtils.getString("path", original);
        // A missing path lists the top images folder. A leading slash is dropped and an "images/"
        // prefix is added when absent, so "/icons" becomes "images/icons".
        if (!StringUtils.hasLength(path)) {
            path = "images";
        } else {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (!path.startsWith("images")) {
                path = "images/" + path;
            }
        }
        // Both the filesystem path and the URL get every segment, so "images/icons" adds images
        // then icons to each.
        String[] links = path.split("/");
        String realpath = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), new String[]{"site", siteID});
        List<FileListDTO> res = new ArrayList<>();
        for (String link : links) {
            // never leave the site images folder
            if ("..".equals(link) || link.contains("\\")) {
                // A rejected segment ends the request with an empty list before any folder is
                // read.
                return new ListWebDataservice(res);
            }
            realpath += IoUtils.FILE_SEPARATOR + link;
            imageurl += "/" + link;
        }
        File directory = new File(realpath);
        // A folder that does not exist, or a list() that returns null because the path is not a
        // readable directory, yields an empty list.
        if (directory.exists()) {
            String[] files = directory.list();
            if (files != null) {
                for (String imagen : files) {
                    // A subfolder carries the relative path, for example "images/icons/x", which
                    // can be sent back as the next "path". A file carries its URL, for example the
                    // site URL followed by "/images/icons/a.png".
                    if ((new File(directory.getAbsolutePath(), imagen)).isDirectory()) {
                        res.add(new FileListDTO(imagen, true, path + "/" + imagen));
                    } else {
                        res.add(new FileListDTO(imagen, false, imageurl + "/" + imagen));
                    }
                }
            }
        }
        return new ListWebDataservice(res);
    }

}
