package com.inet.xportal.nosql.web.marketplace;

import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 *
 * x-portal marketplace provider base, extending the OverrideBase class; the
 * methods are meant to be overridden. the data model is JSONObject.
 *
 */
public class MarketplaceService extends OverrideBase {

    /**
     * Every instance passes this same name to OverrideBase through the no-argument constructor.
     */
    public static final String MARKETPLACE_NAME = "marketplace-service";

    /**
     * MarketplaceService() uses super(marketplace_name)
     */
    public MarketplaceService() {
        super(MARKETPLACE_NAME);
    }

    /**
     * zipResource() reads the ResourceInputStream through the
     * ResourceUtil.getResourceAsInputStream() method, then loads the data using
     * the zipBuilder() method.
     *
     * @param zos ZipOutputStream
     * @param packagePath String
     * @param resourcePathring String
     * @throws IOException e
     */
    protected final void zipResource(ZipOutputStream zos, String packagePath, String resourcePathring) throws IOException {
        // A null or empty resource path writes no entry and raises no error.
        if (StringUtils.hasLength(resourcePathring)) {
            InputStream is = null;
            try {
                is = ResourceUtil.getResourceAsInputStream(resourcePathring);
                if (is != null) {
                    // The whole resource is read into memory before the entry is written.
                    zipBuilder(zos, packagePath, IOUtils.toByteArray(is));
                }
            } finally {
                // Runs even when reading fails; closeQuietly ignores a null stream and discards
                // any error from closing.
                IOUtils.closeQuietly(is);
            }
        }
    }

    /**
     * zipFile() reads the file data through a stream and adds it to the zip
     * using the zipBuilder() method.
     *
     * @param zos ZipOutputStream
     * @param zippath String
     * @param fileName File
     * @throws IOException e
     */
    protected final void zipFile(ZipOutputStream zos, String zippath, File fileName) throws IOException {
        // Missing files and zero-length files are skipped, so the archive never gets an empty
        // entry from this method.
        if (fileName != null && fileName.exists() && fileName.length() > 0) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileName);
                if (fis != null) {
                    zipBuilder(zos, zippath, IOUtils.toByteArray(fis));
                }
            } finally {
                // Runs even when reading fails; closeQuietly ignores a null stream.
                IOUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * zipBuilder() adds a zip entry built from the String blockText
     *
     * @param zos ZipOutputStream
     * @param zippath String
     * @param blockText String
     * @throws IOException e
     */
    protected final void zipBuilder(ZipOutputStream zos, String zippath, String blockText) throws IOException {
        // Null or empty text writes no entry.
        if (StringUtils.hasLength(blockText)) {
            // getBytes() uses the platform default charset, so the stored bytes depend on the
            // JVM's encoding setting.
            zipBuilder(zos, zippath, blockText.getBytes());
        }
    }

    /**
     * zipBuilder() adds a zip entry built from the given bytes
     *
     * @param zos ZipOutputStream
     * @param zippath String
     * @param bytes byte[]
     * @throws IOException e
     */
    protected final void zipBuilder(ZipOutputStream zos, String zippath, byte[] bytes) throws IOException {
        // Null or empty arrays write no entry; every overload above ends here, so none of them
        // adds an empty entry.
        if (bytes != null && bytes.length > 0) {
            // The path is used as the entry name unchanged; a name already written to this stream
            // makes putNextEntry throw a ZipException.
            zos.putNextEntry(new JarEntry(zippath));
            zos.write(bytes);
            // Only the entry is closed; the stream stays open for further entries and is closed by
            // the caller.
            zos.closeEntry();
        }
    }

    /**
     * paramBuilder() is to convert an parameter object into a JSON object
     *
     * @param param marketplace parameter
     * @return json
     */
    public JSONObject paramBuilder(Object param) {
        // Conversion is delegated to JSONUtil; this method is not final, so a provider can map its
        // own parameter types.
        return JSONUtil.getJSONObject(param);
    }

    /**
     * publish an solution to the marketplace
     *
     * @param solutionName x-portal solution file
     * @param param marketplace parameter
     * @return ack
     * @throws com.inet.xportal.web.exception.WebOSBOException e
     */
    public final Object published(String solutionName, JSONObject param) throws WebOSBOException {
        // Passes a null file, so the file-based overload receives no package in this path.
        return published(null, solutionName, param);
    }

    /**
     * unpublished is to withdraw the solution from the market.
     *
     * @param solutionName x-portal solution file
     * @return ack
     * @throws com.inet.xportal.web.exception.WebOSBOException e
     */
    public final Object unpublished(String solutionName) throws WebOSBOException {
        return null;
    }

    /**
     * publish an solution to the marketplace
     *
     * @param solutionName x-portal solution file
     * @param param marketplace parameter
     * @param builder FileBuilder lambda function
     * @return ack
     * @throws com.inet.xportal.web.exception.WebOSBOException e
     */
    public final Object published(String solutionName, JSONObject param, IFileBuilder builder) throws WebOSBOException {
        // A unique token in the name keeps concurrent publishes from sharing one temporary file.
        File solutionFile = new File(WebContext.INSTANCE.tmpSystemPath(), StringUUID.uniqueToken() + ".zip");
        FileOutputStream fis = null;
        ZipOutputStream zos = null;
        try {
            fis = new FileOutputStream(solutionFile);
            zos = new ZipOutputStream(fis);
            builder.contentBuilder(fis, zos, param);
            // The archive must be complete on disk before the provider reads it.
            zos.close();
            return published(solutionFile, solutionName, param);
        } catch (IOException e) {
            throw new WebOSBOException(e);
        } finally {
            IOUtils.closeQuietly(zos);
            IOUtils.closeQuietly(fis);
            if (solutionFile.exists()) {
                solutionFile.delete();
            }
        }
    }

    /**
     * publish an solution to the marketplace
     *
     * @param solutionFile uploading file
     * @param solutionName x-portal solution file
     * @param param marketplace parameter
     * @return ack
     * @throws com.inet.xportal.web.exception.WebOSBOException e
     */
    public Object published(File solutionFile, String solutionName, JSONObject param) throws WebOSBOException {
        // Returns null in this base class; a marketplace provider overrides it to upload the
        // package.
        return null;
    }

    /**
     * download a solution file from the marketplace.
     *
     * @param solutionName marketplace x-portal solution file
     * @param solutionFile marketplace solution file
     * @return the download ack
     * @throws WebOSBOException webos exceptions
     */
    public Object download(String solutionName, File solutionFile) throws WebOSBOException {
        // Returns null in this base class; a provider overrides it to fetch the solution.
        return null;
    }

    /**
     * This and the query methods below return an empty JSONObject in the base class, so a caller
     * gets an empty result rather than null when a provider does not override them.
     */
    public Object appQuery(Map<String, Object> param) throws WebOSBOException {
        return new JSONObject();
    }

    public Object appGroup(Map<String, Object> param) throws WebOSBOException {
        return new JSONObject();
    }

    public Object appByIds(Collection<String> uuids) throws WebOSBOException {
        return new JSONObject();
    }

    public Object themeQuery(Map<String, Object> params) throws WebOSBOException {
        return new JSONObject();
    }

    public Object themeByNames(Collection<String> names) throws WebOSBOException {
        return new JSONObject();
    }

    public Object themeByIds(Collection<String> uuids) throws WebOSBOException {
        return new JSONObject();
    }

    public Object themeAreas(String trackName, Map<String, Object> areas) throws WebOSBOException {
        return new JSONObject();
    }

    public Object pluginQuery(Map<String, Object> params) throws WebOSBOException {
        return new JSONObject();
    }

    public Object pluginByNames(Collection<String> names) throws WebOSBOException {
        return new JSONObject();
    }

    public Object pluginByIds(Collection<String> uuids) throws WebOSBOException {
        return new JSONObject();
    }

}
