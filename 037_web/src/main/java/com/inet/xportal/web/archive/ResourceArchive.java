/*
 * Lists, reads, copies and extracts the entries of a zip-format web archive loaded with
 * ShrinkWrap, and edits an in-memory WebArchive before zipping it back to disk. Methods that take
 * a File parse the whole archive on every call, while the WebArchive overloads let a caller load
 * it once and read it many times. Entries are chosen with Ant-style patterns through one shared
 * matcher. Every write of entry bytes to disk first passes the target through targetFile, which
 * rejects any location outside the base directory. The makeDir helpers build folder chains from
 * slash-separated paths.
 */
package com.inet.xportal.web.archive;

import com.inet.base.util.IoUtils;
import com.inet.xportal.exception.FileException;
import com.inet.xportal.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.PatternMatcher;
import org.apache.shiro.util.StringUtils;
import org.jboss.shrinkwrap.api.ArchivePath;
import org.jboss.shrinkwrap.api.ArchivePaths;
import org.jboss.shrinkwrap.api.Node;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.asset.Asset;
import org.jboss.shrinkwrap.api.asset.ByteArrayAsset;
import org.jboss.shrinkwrap.api.asset.FileAsset;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.jboss.shrinkwrap.impl.base.exporter.zip.ZipExporterImpl;

/**
 * Static methods to manage web archive.
 *
 */
public class ResourceArchive {

    /**
     * One static matcher serves every call; in its patterns "*" matches within a single path
     * segment and "**" matches across segments.
     */
    private static final PatternMatcher pathMatcher = new AntPathMatcher();

    public static boolean matches(String pattern, String source) {
        return pathMatcher.matches(pattern, source);
    }

    /**
     * Returns the path of every entry that matches the pattern and carries content, in the order
     * the archive's content map iterates.
     */
    public static List<String> resourceList(File archive, String pathPattern)
            throws FileException {
        Vector<String> list = new Vector<String>();

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        for (ArchivePath item : war.getContent().keySet()) {

            Node node = war.getContent().get(item);
            String path = item.get();

            if (matches(pathPattern, path)) {
                // Directory nodes have no asset, so only file entries are listed.
                if (node.getAsset() != null)
                    list.add(path);
            }
        }

        return list;
    }

    /**
     * Loads the archive from disk for this single read; to read several entries, load it once and
     * use the WebArchive overload.
     */
    public static void resourceReader(Writer output, File archive, String resource)
            throws FileException {

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        resourceReader(output, war, resource);
    }

    /**
     * A missing resource or a directory entry leaves output untouched and raises nothing; the
     * output writer is neither flushed nor closed here, so the caller keeps ownership of it.
     */
    public static void resourceReader(Writer output, WebArchive war, String resource)
            throws FileException {

        Node node = war.get(resource);

        if (node != null) {

            Asset asset = node.getAsset();
            if (asset != null) {

                InputStream input = asset.openStream();
                try {
                    // The entry's bytes are decoded as UTF-8, whatever encoding the entry actually
                    // uses.
                    IOUtils.copy(input, output, "UTF-8");

                } catch (Throwable e) {
                    // Any failure during the copy is wrapped; the finally block still closes the
                    // entry stream.
                    throw new FileException("Error!", e);
                } finally {
                    IOUtils.closeQuietly(input);
                }

            }

        }

    }

    public static void resourceBinaryReader(OutputStream output, File archive,
            String resource) throws FileException {

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        resourceBinaryReader(output, war, resource);
    }

    /**
     * Same lookup as the text reader, but the bytes are copied unchanged, which suits images and
     * other binary content.
     */
    public static void resourceBinaryReader(OutputStream output, WebArchive war,
            String resource) throws FileException {

        Node node = war.get(resource);

        if (node != null) {

            Asset asset = node.getAsset();
            if (asset != null) {

                InputStream input = asset.openStream();
                try {
                    IOUtils.copy(input, output);

                } catch (Throwable e) {
                    throw new FileException("Error!", e);
                } finally {
                    IOUtils.closeQuietly(input);
                }

            }

        }

    }

    public static void resourceCopy(File archive, String path, String pattern,
            String rpad) throws FileException {

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        for (ArchivePath item : war.getContent().keySet()) {

            Node node = war.getContent().get(item);
            String value = item.get();

            if (matches(pattern, value)) {

                // The prefix is removed only when the path actually starts with it; a null rpad
                // keeps full archive paths.
                if ((rpad != null) && value.startsWith(rpad))
                    value = value.substring(rpad.length());

                Asset asset = node.getAsset();
                if (asset != null) {

                    InputStream reader = asset.openStream();
                    FileOutputStream writer = null;

                    try {

                        File file = targetFile(path, value);
                        File parent = new File(file.getParent());
                        // Missing parent folders are created first, because FileOutputStream fails
                        // when its directory does not exist.
                        parent.mkdirs();

                        writer = new FileOutputStream(file);

                        IOUtils.copy(reader, writer);

                    } catch (FileNotFoundException e) {
                        throw new FileException("The location :" + value
                                + " is not found!", e);
                    } catch (Throwable e) {
                        throw new FileException("Error!", e);
                    } finally {
                        IOUtils.closeQuietly(writer);
                        IOUtils.closeQuietly(reader);
                    }

                } else {

                    try {
                        // The returned file is discarded; this call only confirms the directory
                        // stays inside path before makeDir creates its segments.
                        targetFile(path, value);
                    } catch (IOException e) {
                        throw new FileException("Error!", e);
                    }
                    makeDir(path, false, value.split("/"));
                }

            }

        }

    }

    /**
     * Flattens matching entries into path using only their last segment, prefixed by pp and "-"
     * when pp is non-empty, and returns the names written. For example, pp "v2" turns
     * "/img/logo.png" into "v2-logo.png". Directory entries are skipped. Two entries with the same
     * last segment write the same file, the later one replacing the earlier, and the name is
     * listed twice.
     */
    public static List<String> resourceCopy(File archive, String path, String pattern,
            String rpad, String pp) throws FileException {

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        List<String> files = new ArrayList<String>();

        for (ArchivePath item : war.getContent().keySet()) {

            Node node = war.getContent().get(item);
            String value = item.get();

            if (matches(pattern, value)) {

                if ((rpad != null) && value.startsWith(rpad))
                    value = value.substring(rpad.length());

                Asset asset = node.getAsset();
                if (asset != null) {

                    InputStream reader = asset.openStream();
                    FileOutputStream writer = null;

                    try {

                        // A path such as "/img/logo.png" splits into "", "img" and "logo.png", so
                        // the last element is the file name.
                        String[] t = value.split("/");
                        String p = (StringUtils.hasLength(pp)) ? pp + "-" + t[t.length - 1]
                                : t[t.length - 1];

                        File file = targetFile(path, p);

                        File parent = new File(file.getParent());
                        parent.mkdirs();

                        writer = new FileOutputStream(file);

                        IOUtils.copy(reader, writer);

                        files.add(p);

                    } catch (FileNotFoundException e) {
                        throw new FileException("The location :" + value
                                + " is not found!", e);
                    } catch (Throwable e) {
                        throw new FileException("Error!", e);
                    } finally {
                        IOUtils.closeQuietly(writer);
                        IOUtils.closeQuietly(reader);
                    }

                }

            }

        }

        return files;
    }

    /**
     * The file or bytes become the archive's WEB-INF/web.xml, replacing any existing descriptor.
     */
    public static void WebXMLBuilder(WebArchive war, File file) {

        war.setWebXML(file);
    }

    public static void WebXMLBuilder(WebArchive war, byte[] array) {

        war.setWebXML(new ByteArrayAsset(array));
    }

    /**
     * The path is an archive path, so an existing entry at that path is replaced.
     */
    public static void WebAssetBuilder(WebArchive war, String path, File file) {

        war.add(new FileAsset(file), ArchivePaths.create(path));
    }

    public static void WebAssetRemove(WebArchive war, String path) {

        war.delete(ArchivePaths.create(path));
    }

    public static void WebAssetBuilder(WebArchive war, String path, byte[] array) {

        war.add(new ByteArrayAsset(array), ArchivePaths.create(path));
    }

    /**
     * ShrinkWrap places the file under WEB-INF/lib; the following builders target META-INF,
     * WEB-INF and WEB-INF/classes respectively.
     */
    public static void WebLibBuilder(WebArchive war, File file) {

        war.addAsLibraries(file);
    }

    public static void WebManifestBuilder(WebArchive war, File file) {

        war.addAsManifestResource(file);
    }

    public static void WebInfBuilder(WebArchive war, String name, File file) {

        war.addAsWebInfResource(file, ArchivePaths.create(name));
    }

    public static void WebInfBuilder(WebArchive war, String name, byte[] array) {

        war.addAsWebInfResource(new ByteArrayAsset(array), ArchivePaths.create(name));
    }

    public static void WebResourceBuilder(WebArchive war, String name, File file) {

        war.addAsResource(file, ArchivePaths.create(name));
    }

    public static void WebResourceBuilder(WebArchive war, String name, byte[] array) {

        war.addAsResource(new ByteArrayAsset(array), ArchivePaths.create(name));
    }

    /**
     * Passing true lets the exporter overwrite an existing file.
     */
    public static void exportTo(WebArchive war, File file) {

        ZipExporterImpl exporter = new ZipExporterImpl(war);
        exporter.exportTo(file, true);
    }

    public static void exportTo(WebArchive war) {

        ZipExporterImpl exporter = new ZipExporterImpl(war);
        // The archive's own name is used as a path relative to the working directory.
        File file = new File(war.getName());

        exporter.exportTo(file, true);
    }

    /**
     * Writes every file entry under path. A leading "/<archive base name>/" folder is removed, so
     * for "app.war" the entry "/app/index.html" becomes path/index.html: the name is 3 characters,
     * and 3 + 2 drops both slashes. Folders exist only as parents of files, so empty directories
     * are not recreated.
     */
    public static void extractTo(File archive, String path) throws FileException {

        String name = FilenameUtils.getBaseName(archive.getName());
        int lname = name.length();

        WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, archive);

        for (ArchivePath entry : war.getContent().keySet()) {

            Node node = war.getContent().get(entry);
            Asset asset = node.getAsset();

            if (asset != null) {

                String value = entry.get();
                if (value.startsWith("/" + name + "/"))
                    value = value.substring(lname + 2);

                File file;
                try {
                    file = targetFile(path, value);
                } catch (IOException e) {
                    throw new FileException("Error!", e);
                }
                File parent = new File(file.getParent());
                parent.mkdirs();

                FileOutputStream writer = null;
                InputStream input = asset.openStream();

                try {

                    writer = new FileOutputStream(file);
                    IOUtils.copy(input, writer);

                } catch (FileNotFoundException e) {
                    throw new FileException("The location :" + file.getPath()
                            + " is not found!", e);
                } catch (Throwable e) {
                    throw new FileException("Error!", e);
                } finally {
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(writer);
                }

            }

        }

    }

    /**
     * Resolves name against base and returns it only if the canonical target is the base itself or
     * lies below it. Canonical paths collapse ".." and follow symlinks, so with base "/srv/out"
     * the name "../etc/x" resolves to "/srv/etc/x" and is rejected.
     */
    private static File targetFile(String base, String name) throws IOException {

        File file = new File(base, name);
        String root = new File(base, ".").getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/srv/outside" from passing as a child of
        // "/srv/out"; a filesystem root already ends with one.
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        if (!target.equals(root) && !target.startsWith(prefix))
            throw new IOException("The location :" + name + " is outside of " + root);
        return file;
    }

    // Files and Folder functions
    // --------------------------------------------------------------

    public static void makeDir(String parent, boolean pop, String[] rest) {

        // A null or empty array creates nothing.
        if (rest == null || rest.length == 0)
            return;

        // With pop set, the last element is skipped because it is a file name rather than a
        // folder.
        for (int i = 0, length = (pop) ? rest.length - 1 : rest.length; i < length; i++) {

            String folderName = rest[i];
            File folder = new File(parent, folderName);
            // mkdir creates a single level only; this works because parent grows by one segment on
            // each pass.
            if (!folder.exists())
                folder.mkdir();

            // The separator is added only when the segment lacks one, so parent never gets a
            // doubled separator.
            parent = (folderName.startsWith(IoUtils.FILE_SEPARATOR)) ? parent + folderName
                    : parent + IoUtils.FILE_SEPARATOR + folderName;
        }
    }

    /**
     *
     * @see #makeDir(String, String, String) 3 params
     */
    public static String[] makeDir(String home, String filepath) {

        return makeDir(home, filepath, "");
    }

    /**
     * Unlike resourceCopy, rpad here has no leading slash: "/static/css/a.css" with rpad "static"
     * becomes "css/a.css". For each folder segment, home is replaced with what
     * FileUtil.folderBuilder returns, and the result pairs the final home with the last segment,
     * here "a.css".
     */
    public static String[] makeDir(String home, String filepath, String rpad) {

        if (filepath.startsWith("/"))
            filepath = filepath.substring(1);

        if (StringUtils.hasLength(rpad) && filepath.startsWith(rpad + "/"))
            filepath = filepath.substring(1 + rpad.length());

        String[] folders = filepath.split("/");
        for (int i = 0; i < folders.length - 1; i++) {

            String name = folders[i];
            home = FileUtil.folderBuilder(home, new String[] { name });
        }
        return new String[] { home, folders[folders.length - 1] };

    }

}
