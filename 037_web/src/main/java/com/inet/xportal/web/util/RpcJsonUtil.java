/*
 * Converts remote-call arguments and results that carry files into JSON and back. On the sending
 * side, rcpConvert copies each FileInfoDTO's content into the web path's "doctmp" folder under a
 * new ObjectId name. It replaces the DTO with a JSON object holding "rpcFileObject" and the
 * "rpcHostUrl" from which the copy can be fetched. On the receiving side, rpcFile reads that host
 * URL, and rpc2File downloads each file by its uuid into the system temporary folder and then
 * calls the host's filecleaner. file2Rpc and rpc2File apply these conversions to every element of
 * an argument array.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.data.JSONRpcFile;
import com.inet.xportal.web.data.RpcPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

public final class RpcJsonUtil {
    /**
     * Converts a single FileInfoDTO, or a list made only of FileInfoDTO items. Any other value is
     * returned unchanged, including a list with one other item or with a null item.
     */
    public static Object rcpConvert(final Object rpcData) throws Exception {
        if(rpcData instanceof FileInfoDTO) {
            FileInfoDTO fileInfoDTO = (FileInfoDTO)rpcData;
            String nameFile = writeFile(fileInfoDTO);
            JSONObject returnObject = new JSONObject();
            JSONObject jsonObject = JSONObject.fromObject(new JSONRpcFile(nameFile, fileInfoDTO));
            returnObject.put("rpcFileObject", jsonObject);
            returnObject.put("rpcHostUrl", PageUtil.uriBuilder(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getWebContext()));
            return returnObject;
        } else if(rpcData instanceof List) {
            JSONArray returnArray = new JSONArray();
            // This check runs before anything is written, so a mixed list never leaves temporary
            // files behind.
            for(Object obj: (List)rpcData) {
                if(!(obj instanceof FileInfoDTO)) {
                    return rpcData;
                }
            }
            for(Object obj: (List)rpcData) {
                if(obj instanceof FileInfoDTO) {
                    FileInfoDTO fileInfoDTO = (FileInfoDTO) obj;
                    String nameFile = writeFile(fileInfoDTO);
                    JSONObject jsonObject = JSONObject.fromObject(new JSONRpcFile(nameFile, fileInfoDTO));
                    returnArray.add(jsonObject);
                }
            }
            // An empty list passes the check above but produces no entries, so this condition
            // sends it back unchanged rather than as an empty file list.
            if(returnArray.size() > 0 && returnArray.size() == ((List)rpcData).size()) {
                JSONObject returnObject = new JSONObject();
                returnObject.put("rpcFileObject", returnArray);
                returnObject.put("rpcHostUrl", PageUtil.uriBuilder(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getWebContext()));
                return returnObject;
            }
        }
        return rpcData;
    }

    public static JSONObject fileRpc(final Object rpcData) throws Exception {
        if(rpcData != null) {
            // Always returns a JSONObject. A converted file payload is returned as it is, and
            // other data is serialized and parsed again. Data that cannot be parsed is wrapped in
            // RpcPrimitive, and null gives an empty object.
            Object objectData = rcpConvert(rpcData);
            if(objectData instanceof JSONObject) {
                return (JSONObject)objectData;
            } else {
                try {
                    String stringJson = JSONUtils.toString(objectData);
                    return JSONObject.fromObject(stringJson);
                } catch(Throwable ex) {
                    // Not convertible to JSON; wrap as primitive below
                }
                // The original rpcData is wrapped; whenever conversion did not produce a
                // JSONObject, it is the same object as the converted value.
                return JSONObject.fromObject(new RpcPrimitive(rpcData));
            }
        }
        return new JSONObject();
    }

    public static Object rpc2File(final String rpcHostUrl, final JSONObject rpcData) throws Exception {
        // "rpcFileObject" holds one file object or an array of them, and a "primitiveRpcSystem"
        // entry is unwrapped and returned by itself. Anything else is returned as received.
        if(rpcData != null && JSONUtils.hasKey(rpcData, "rpcFileObject")) {
            Object fileObject = rpcData.get("rpcFileObject");
            if(fileObject != null && fileObject instanceof JSONObject) {
                return downloadFile(rpcHostUrl, (JSONObject)fileObject);
            } else if(fileObject != null && fileObject instanceof JSONArray) {
                List<Object> list = new ArrayList<Object>();
                Iterator iterator = ((JSONArray) fileObject).iterator();
                while (iterator.hasNext()) {
                    // Every array element is cast to JSONObject, so an element of any other type
                    // raises ClassCastException.
                    JSONObject jsonFile = (JSONObject)iterator.next();
                    FileInfoDTO fileInfo = downloadFile(rpcHostUrl, jsonFile);
                    list.add(fileInfo);
                }
                return list;
            }
        } else if(rpcData != null && JSONUtils.hasKey(rpcData, "primitiveRpcSystem")) {
            return rpcData.get("primitiveRpcSystem");
        }
        return rpcData;
    }

    public static Object rpcFile(final JSONObject rpcData) throws Exception {
        // Without an "rpcHostUrl" key the object is passed through untouched, even if it holds
        // file entries.
        if(rpcData != null && JSONUtils.hasKey(rpcData, "rpcHostUrl")) {
            String hostUrl = rpcData.getString("rpcHostUrl");
            return rpc2File(hostUrl, rpcData);
        }
        return rpcData;
    }



    /**
     * Converts the array in place and returns the same array. A failure on any element aborts with
     * a RuntimeException naming that argument's index, and earlier elements stay converted.
     */
    public static Object[] file2Rpc(final Object[] rpcData) {
        if(rpcData != null && rpcData.length > 0) {
            for(int i=0; i < rpcData.length; i++) {
                if (rpcData[i] != null) {
                    try {
                        rpcData[i] = rcpConvert(rpcData[i]);
                    } catch (Throwable th) {
                        throw new RuntimeException("Could not convert argument " + i, th);
                    }
                }
            }
        }
        return rpcData;
    }

    /**
     * Only JSONObject elements are converted; other elements and nulls stay as they are.
     */
    public static Object[] rpc2File(final Object[] rpcData) {
        if(rpcData != null && rpcData.length > 0) {
            for(int i=0; i < rpcData.length; i++) {
                if (rpcData[i] != null) {
                    if(rpcData[i] instanceof JSONObject) {
                        try {
                            rpcData[i] = rpcFile((JSONObject) rpcData[i]);
                        } catch (Throwable th) {
                            throw new RuntimeException("Could not convert argument " + i, th);
                        }
                    }
                }
            }
        }
        return rpcData;
    }

    private static String writeFile(final FileInfoDTO fileInfoDTO) throws Exception {
        // A stream takes precedence over a file. When neither is set, nothing is written and the
        // returned name stays empty.
        String nameFile = "";
        if(fileInfoDTO.getStream() != null) {
            OutputStream outputStream = null;
            // ObjectId gives each copy a new unique name, which the receiving side later uses as
            // the download uuid.
            nameFile = ObjectId.get().toString();
            try {
                File fileTmp = new File(FileUtil.folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "doctmp"), nameFile);
                outputStream = new FileOutputStream(fileTmp);
                IOUtils.copy(fileInfoDTO.getStream(), outputStream);
            } finally {
                if(outputStream != null)
                    outputStream.close();
            }
        } else if(fileInfoDTO.getFile() != null) {
            OutputStream outputStream = null;
            InputStream inputStream = null;
            nameFile = ObjectId.get().toString();
            try {
                File fileTmp = new File(FileUtil.folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "doctmp"), nameFile);
                outputStream = new FileOutputStream(fileTmp);
                inputStream = new FileInputStream(fileInfoDTO.getFile());
                IOUtils.copy(inputStream, outputStream);
            } finally {
                // The nested finally closes the input even if closing the output throws.
                try {
                    if(outputStream != null)
                        outputStream.close();
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
        return nameFile;
    }

    private static FileInfoDTO downloadFile(final String host, final JSONObject jsonObjectFile) throws Exception {
        // Missing keys become empty strings, so a descriptor without a uuid yields a FileInfoDTO
        // that holds only metadata and no content.
        String fieldname = JSONUtils.hasKey(jsonObjectFile, "fieldname") ? jsonObjectFile.getString("fieldname") : "";
        String filename = JSONUtils.hasKey(jsonObjectFile, "filename") ? jsonObjectFile.getString("filename") : "";
        String mimetype = JSONUtils.hasKey(jsonObjectFile, "mimetype") ? jsonObjectFile.getString("mimetype") : "";
        String uuid = JSONUtils.hasKey(jsonObjectFile, "uuid") ? jsonObjectFile.getString("uuid") : "";

        if(StringUtils.hasLength(uuid)) {
            // Checking the uuid against the ObjectId format ensures that only such an identifier,
            // never a path, is joined to the temporary folder and the download URL.
            if(!ObjectId.isValid(uuid))
                throw new IllegalArgumentException("Invalid file identifier: " + uuid);
            try {
                File tmpFile = new File(WebContext.INSTANCE.tmpSystemPath(), uuid);
                URL url = new URL(PageUtil.uriBuilder(host, "doctmp", uuid));
                // The connection timeout is 5 seconds and the read timeout is 30 seconds.
                FileUtils.copyURLToFile(url, tmpFile, 5000 , 30000);
                return new FileInfoDTO(tmpFile, fieldname, filename, mimetype);
            } finally {
                // The filecleaner request is sent in the finally block, so the host is called with
                // the uuid even when the download fails.
                RestEasy3Util.getJson(PageUtil.uriBuilder(host, "smartcloud", "system/filecleaner" + XUriManager.INSTANCE.getExtension() + "?uuid=" + uuid));
            }
        }
        return new FileInfoDTO(fieldname, filename, mimetype);
    }
}
