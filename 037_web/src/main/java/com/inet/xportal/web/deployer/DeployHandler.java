/*
 * Abstract base for handlers that find a module's web resources, either inside a .zip archive or
 * in a folder under the servlet context, and pass their content to subclass parsers. The
 * constructor registers module definitions from the ini configuration in defMaps. The query and
 * buildResource methods list the files that match each module's patterns and give each one a
 * generated key. They fill a result map of {module, name, marker} entries and, when not resetting,
 * cache a ResourceCache in resources. The execute method runs update, which loads content for
 * entries that carry the FETCH_CONTENT marker, and then hands the content to the abstract parser.
 * Modification times live in the static versions map, which every handler shares, and they are
 * mirrored into the WebContext cache version.
 */
package com.inet.xportal.web.deployer;

import com.inet.xportal.exception.FileException;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ModuleResDTO;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeployHandler {

  protected static final Logger             logger        = LoggerFactory.getLogger(DeployHandler.class);

  /**
   * Marker placed as the third element of a result entry, and passed as content, to mean "content
   * not loaded yet; read it from the resources cache". update only loads content when it receives
   * this exact value.
   */
  public static final String                FETCH_CONTENT = "INETCLOUD-REQUESTED";

  /**
   * Module name mapped to its definition (location and pattern string). filePaterns fills it and
   * keeps only the first definition registered for a name.
   */
  private final Map<String, ModuleResDTO>   defMaps       = new HashMap<>();

  /**
   * This encoder and latin1Encoder below are used only by isASCII to test the first 20 characters
   * of loaded content.
   */
  private final CharsetEncoder              encoder       = Charset.forName("UTF-8").newEncoder();

  private final CharsetEncoder              latin1Encoder = Charset.forName("ISO-8859-1").newEncoder();

  /**
   * Maps a generated resource key to where its content lives. Entries are added by the non-reset
   * buildResource and by updateNewFiles, and safetyRelease empties it.
   */
  protected final Map<String, ResourceCache> resources    = new HashMap<>();

  private String                            plugin        = "ALL";

  private boolean                           remoteCache   = false;

  /**
   * Static, so one map of module or handler name to modification time is shared by every
   * DeployHandler instance and subclass.
   */
  protected static final Map<String, Long>  versions      = new HashMap<>();

  /**
   * Runs before any subclass constructor body, so defMaps is filled from the ini modules as soon
   * as the object exists.
   */
  public DeployHandler() {
    filePaterns();
  }

  /**
   * When true, resource names used as keys have their extension removed by
   * PageUtil.truncateExtension, while the stored path keeps it.
   */
  protected boolean extentionOff() {
    return true;
  }

  /**
   * True when the file-system handler keeps resources for this handler's name or the cache is set
   * up as a static server.
   */
  public final boolean storageEngine() {
    return ConfigureLoader.INSTANCE.getFsHandler().resourceStorage(getHandleName())
        || WebContext.INSTANCE.cache().staticServer();
  }

  public final boolean resourceDeployed(String moduleName) {
    return resourceDeployed(moduleName, "");
  }

  public final boolean resourceDeployed(String moduleName, String folder) {
    // Only checks the file-system handler when web deploy is on; otherwise every module counts as
    // deployed. The -1L is passed through unchanged.
    if (WebContext.INSTANCE.cache().isWebdeploy()) {
      return ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), moduleName, folder, -1L);
    }
    return true;
  }

  public final void setRemoteCache(boolean enabled) {
    this.remoteCache = enabled;
  }

  public boolean remoteCache() {
    return remoteCache;
  }

  public abstract String getHandleName();

  public String getPlugin() {
    return plugin;
  }

  public void setPlugin(String plugin) {
    this.plugin = plugin;
  }

  public final Map<String, ModuleResDTO> getDefmaps() {
    return Collections.unmodifiableMap(defMaps);
  }

  /**
   * Returns a new list each call, so callers can change it freely. It always includes the "_##"
   * entry, even when defMaps is empty, so query(config, ...) also visits that name.
   */
  public final List<String> getModules() {
    List<String> modules = new ArrayList<>(defMaps.keySet());
    if (!modules.contains("_##")) {
      modules.add("_##");
    }
    return modules;
  }

  /**
   * Only names ending in ".zip" are treated as archives. Any other location is resolved as a
   * folder through ServletContext.getRealPath.
   */
  public boolean isFile(String filename) {
    return StringUtils.hasLength(filename) && filename.endsWith(".zip");
  }

  /**
   * clear temporary content from resources in memory.
   */
  public void safetyRelease() {
    resources.clear();
  }

  /**
   * Short description resource from byte code defmaps.
   */
  protected final ModuleResDTO getModuleResource(String name) {
    // Returns null when the module has no registered definition, and that null is what gets passed
    // on to the file-system handler's getModified.
    return !CollectionUtils.isEmpty(getDefmaps()) && getDefmaps().containsKey(name) ? getDefmaps().get(name) : null;
  }

  /**
   * <code>getModified</code> Short description module using simple structure and typical using default.
   *
   * @return a <code>long</code> value.
   */
  public long getModified(String site, String module, String id) {
    // The site and id are ignored; the value depends on the module name alone.
    return getModified(module);
  }

  public final void setModified(String handlerName, long lastModified) {
    // Only overwrites a name that already has a cached time. An unknown name is ignored, and
    // getModified will load its time later.
    if (versions.containsKey(handlerName)) {
      versions.put(handlerName, lastModified);
    }
  }

  /**
   * <code>getModified</code> Last modified time of the module, cached per module name.
   *
   * @return a <code>long</code> value.
   */
  public long getModified(String moduleName) {
    // The first call for a name reads the time from the file-system handler and caches it in the
    // shared versions map. Later calls reuse the cached value until resetModified or setModified
    // change it.
    if (!versions.containsKey(moduleName)) {
      versions.put(moduleName, ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(moduleName)));
    }
    long modified = versions.containsKey(moduleName) ? versions.get(moduleName) : 0;
    // Keeps the global cache version equal to the last time returned, so the most recent lookup
    // wins when handlers report different times.
    if (WebContext.INSTANCE.cache().getVersion() != modified) {
      WebContext.INSTANCE.cache().setVersion(modified);
    }
    return modified;
  }

  public final void resetModified(final String handlerName) {
    // Always re-reads from the file-system handler, unlike getModified, and overwrites the shared
    // cache.
    long lastModified = ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(handlerName));
    versions.put(handlerName, lastModified);
    if (WebContext.INSTANCE.cache().getVersion() != lastModified) {
      WebContext.INSTANCE.cache().setVersion(lastModified);
    }
  }

  /**
   * @param updated is 0 default as always updated.
   */
  protected final boolean updateEnabled(String handleName, int updated, long compileTime) {
    // A non-zero updated value turns updating off. With zero, updating happens when compileTime is
    // 0 or older than the module time. For example, compileTime 100 against modified 200 gives
    // true, and 300 against 200 gives false.
    if (updated != 0) {
      return false;
    } else {
      return compileTime == 0L || compileTime < getModified(handleName);
    }
  }

  protected final void filePaterns() {
    // Only loads when the ini defines modules and nothing is registered yet, so repeated calls do
    // not reload.
    if (!CollectionUtils.isEmpty(ConfigureLoader.INSTANCE.ini().getModules())
        && CollectionUtils.isEmpty(getDefmaps())) {
      for (final String key : ConfigureLoader.INSTANCE.ini().getModules().keySet()) {
        final String[] value = ConfigureLoader.INSTANCE.ini().getModules().get(key);
        filePaterns(key, value, 0L);
      }
    }
  }

  protected final void filePaterns(final String name, final String[] paths, long compileTime) {
    // Definitions with fewer than two elements are skipped. Element 0 is the location and element
    // 1 is the pattern string.
    if (paths != null && paths.length > 1) {
      if (!StringUtils.hasLength(paths[1])) {
        // An empty pattern string is replaced in the caller's array by the default set, which
        // covers template, font, theme, widget, page, images, js, graph, less, profile and
        // message.
        paths[1] = "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]";
      }
      if (!defMaps.containsKey(name)) {
        defMaps.put(name, new ModuleResDTO(paths[0], paths[1], compileTime));
      }
    }
  }

  public final void filePaterns(final String site, final File path) {
    // Registers a folder or archive under the site name with the default patterns. Its
    // last-modified time becomes the compile time, so updateEnabled can compare it with the module
    // time.
    filePaterns(site, new String[] { path.getAbsolutePath(),
                                     "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]" },
                path.lastModified());
  }

  /**
   * Builds a map of lookup name to relative path for every file that matches the module's patterns
   * for this handler. An unknown module or an empty pattern list gives an empty map.
   */
  protected final Map<String, String> moduleFiles(ServletContext config, final String moduleName) {
    final Map<String, String> result = new HashMap<>();
    if (!CollectionUtils.isEmpty(getDefmaps()) && getDefmaps().containsKey(moduleName)) {
      final ModuleResDTO rep = getDefmaps().get(moduleName);
      logger.debug("Load content from file/path {} ...", rep.getFilename());

      if (!CollectionUtils.isEmpty(rep.getPatterns(getHandleName()))) {
        if (isFile(rep.getFilename())) {
          try {
            // For archives, the registered filename is resolved under the module storage folder by
            // getResourcePath rather than the servlet context. A missing or empty file adds
            // nothing.
            final String prefix = getResourcePath(rep.getFilename());
            logger.debug("Load module content from {}", prefix);
            final File file = new File(prefix);
            if (file != null && file.exists() && file.length() > 0L) {
              for (String pattern : rep.getPatterns(getHandleName())) {
                List<String> resList = ResourceArchive.resourceList(file, pattern);
                for (String res : resList) {
                  result.put(extentionOff() ? PageUtil.truncateExtension(res) : res, res);
                }
              }
            }
          } catch (FileException fe) {
            // Read errors are logged, not thrown, so the map may hold only the entries found
            // before the failure.
            logger.error("The file {} is not error: {}", rep.getFilename(), fe);
          } catch (Throwable e) {
            logger.error("The file {} is not error: {}", rep.getFilename(), e);
          }
        } else {
          final File prefix = new File(config.getRealPath(rep.getFilename()));
          logger.debug("Resource servlet {} found.", prefix);
          if (prefix != null) {
            final List<String> resList = new ArrayList<>();
            for (String pattern : rep.getPatterns(getHandleName())) {
              // All patterns append to the same list, so a file matched by two patterns appears
              // twice. The map below keeps one entry per lookup name.
              getFileList(prefix, resList, "", pattern);
            }
            logger.debug("List file pattern {}", resList.size());

            for (String res : resList) {
              result.put(extentionOff() ? PageUtil.truncateExtension(res) : res, res);
            }
          }
        }
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Fills resList with the paths that match the patterns and returns the archive file or the
   * real-path folder they came from. It returns null when patterns or filename are empty, or for a
   * folder when config is null.
   */
  protected final File buildResource(ServletContext config, List<String> resList, List<String> patterns,
                                     String filename) {
    File res = null;

    if (!CollectionUtils.isEmpty(patterns) && StringUtils.hasLength(filename)) {
      if (isFile(filename)) {
        try {
          final String prefix = getResourcePath(filename);
          logger.debug("Load module content from {} ", prefix);
          res = new File(prefix);
          if (res != null && res.exists() && res.length() > 0L) {
            for (String pattern : patterns) {
              if (StringUtils.hasLength(pattern)) {
                // Empty patterns are skipped. Any failure while listing is logged as a warning,
                // and the partly filled list is kept.
                resList.addAll(ResourceArchive.resourceList(res, pattern));
              }
            }
          }
        } catch (Throwable e) {
          logger.warn("The file {} is not error: {}", filename, e);
        }
      } else if (config != null) {
        res = new File(config.getRealPath(filename));
        logger.debug("buildResource {} servlet {} found.", filename, res);
        if (res != null) {
          for (String pattern : patterns) {
            if (StringUtils.hasLength(pattern)) {
              getFileList(res, resList, "", pattern);
              logger.debug("List file pattern {} found {}", pattern, resList.size());
            }
          }
        }
      }
    }
    return res;
  }

  public final void buildResource(ServletContext config, final String ver, final boolean reset,
                                  final String moduleName, Map<String, String[]> reslist, String key) {
    logger.debug("buildResource from module {} of handler " + getHandleName() + " found {}", moduleName,
                 getDefmaps().containsKey(moduleName));
    // Modules without a definition or without patterns for this handler add nothing to reslist.
    if (getDefmaps().containsKey(moduleName)) {
      final ModuleResDTO rep = getDefmaps().get(moduleName);
      if (!CollectionUtils.isEmpty(rep.getPatterns(getHandleName()))) {
        List<String> resList = new ArrayList<>();
        File res = buildResource(config, resList, rep.getPatterns(getHandleName()), rep.getFilename());
        buildResource(res, config, rep, ver, reset, moduleName, reslist, key, resList);
      }
    }

  }

  protected final void buildResource(final File res, final ServletContext config, final ModuleResDTO rep,
                                     final String ver, boolean reset, final String moduleName,
                                     Map<String, String[]> reslist, String key, List<String> resList) {
    // Needs a source: the archive file from the listing step or a servlet context.
    if (res != null || config != null) {
      // With reset, entries are added without caching and without the key prefix, and their third
      // element is null, so update will not load content for them.
      if (reset) {
        for (String p : resList) {
          final String prefix = extentionOff() ? PageUtil.truncateExtension(p) : p;
          logger.debug("The resource {} with name {} in module " + moduleName, p, prefix);
          reslist.put(keyGenerator(ver, moduleName, prefix), new String[] { moduleName, prefix, null });
        }
      } else {
        for (String p : resList) {
          final String name = extentionOff() ? PageUtil.truncateExtension(p) : p;
          logger.debug("The resource {} with name {} in module " + moduleName, p, name);
          String resKey = keyGenerator(ver, moduleName, name);
          // Archive entries cache the archive file with the in-archive path. Folder entries cache
          // the servlet context with the folder joined to the relative path, so update and
          // loadZipContent can pick the matching reader by the handler's type.
          if (isFile(rep.getFilename())) {
            resources.put(resKey, new ResourceCache(res, moduleName, p));
          } else {
            resources.put(resKey, new ResourceCache(config, moduleName, rep.getFilename() + p));
          }
          // The lookup key in reslist is prefixed with key when one is given, while the resources
          // cache always uses the bare generated key.
          reslist.put(StringUtils.hasLength(key) ? key + resKey : resKey, new String[] { moduleName, name, FETCH_CONTENT });
        }
      }

    }
  }

  /**
   * Default returns null, and this method, localModules and load below are left for subclasses to
   * override.
   */
  public Object query(String sql, Map<String, Object> mapSQL) {
    return null;
  }

  public List<String> localModules() {
    return null;
  }

  public void localStaticBuilder(String pageDate, String moduleName) {

  }

  public final void staticDeployment(String pageDate, String moduleName) {
    if (localStatic()) {
      // Each call starts a new thread for StaticDeployProcess and returns at once. Nothing happens
      // when local static output is off.
      new Thread(new StaticDeployProcess(this, pageDate, Arrays.asList(moduleName))).start();
    }
  }

  public final void staticDeployment(String pageDate, List<String> modules) {
    logger.info("staticDeployment {} with {}", localStatic(), modules);
    if (localStatic() && !CollectionUtils.isEmpty(modules)) {
      new Thread(new StaticDeployProcess(this, pageDate, modules)).start();
    }
  }

  public final boolean localStatic() {
    return WebContext.INSTANCE.cache().localStatic();
  }

  public final Map<String, String[]> query(
      File res, String version, String moduleName, String key) {
    return query(res, version, moduleName, key, false);
  }

  /**
   * Lists the module's patterned entries directly from the given archive and builds the entries
   * with no servlet context. It returns null for an unknown module, a null file or no definitions.
   */
  public final Map<String, String[]> query(
      File res, final String ver, final String moduleName, String key, final boolean reset) {

    logger.debug("Load resource from {} of {} ", res, getDefmaps().size());
    if (CollectionUtils.isEmpty(getDefmaps()) || res == null || !getDefmaps().containsKey(moduleName)) {
      return null;
    } else {
      logger.debug("The module name {} is found {}", moduleName, getDefmaps().get(moduleName));
      final ModuleResDTO rep = getDefmaps().get(moduleName);

      final List<String> resList = new ArrayList<>();
      for (String pattern : rep.getPatterns(getHandleName())) {
        try {
          // A pattern that fails to read is logged and skipped, so the other patterns still
          // contribute.
          resList.addAll(ResourceArchive.resourceList(res, pattern));
        } catch (Throwable e) {
          logger.warn("File {} is bad format.", res.getAbsolutePath(), e);
        }
      }
      final Map<String, String[]> reslist = new HashMap<>();
      buildResource(res, null, rep, ver, reset, moduleName, reslist, key, resList);

      return reslist;
    }
  }

  /**
   * Collects entries for every module name from getModules into one map. When two modules produce
   * the same generated key, the later module's entry wins.
   */
  public Map<String, String[]> query(final ServletContext config, String version, String key, final boolean reset) {

    if (CollectionUtils.isEmpty(getModules())) {
      return null;
    }

    final Map<String, String[]> reslist = new HashMap<>();

    for (String moduleName : getModules()) {
      buildResource(config, version, reset, moduleName, reslist, null);
    }
    return reslist;
  }

  public Object load(String resKey, String cause) {
    return null;
  }

  protected String[] update(final ServletContext config, String resKey, String version, String moduleName,
                            String key, String content) {
    // Only the FETCH_CONTENT marker triggers a load. Any other content passes through unchanged.
    if (FETCH_CONTENT.equals(content)) {
      String resname = resKey;
      // A key that starts with "[" carries a three-character prefix, such as the "[1]" added by
      // updateNewFiles, and that prefix is cut before the cache lookup.
      if (resname.startsWith("[")) {
        resname = resKey.substring(3);
      }
      logger.debug("DeployHander: (update) with resKey : {}", resname);
      if (resources.containsKey(resname)) {
        ResourceCache cached = resources.get(resname);
        logger.debug("Load content of file {} ", cached.getName());
        StringWriter writer = new StringWriter();
        try {
          if (cached.getHandler() != null) {
            if (cached.getHandler() instanceof ServletContext) {
              loadResContent(writer, (ServletContext) cached.getHandler(), cached.getName());
            } else {
              loadZipContent(writer, (File) cached.getHandler(), cached.getName());
            }
            // Loaded text only replaces the marker when isASCII accepts it. Otherwise, or when
            // loading fails, the returned content stays FETCH_CONTENT.
            if (writer != null && isASCII(writer)) {
              content = writer.toString();
              logger.debug("Content was load {}", content);
            }
          }
        } catch (Throwable e) {
          logger.warn("The file {} is not error: {}", cached.getName(), e);
        } finally {
          IOUtils.closeQuietly(writer);
        }
      }
    }
    // The returned key keeps any "[" prefix. When resKey is empty, a key is generated from
    // version, module name and the key argument.
    String resKeyStr = StringUtils.hasLength(resKey) ? resKey : keyGenerator(version, moduleName, key).toString();
    return new String[] { resKeyStr, content };
  }

  protected void remove(String resKey, String version, String moduleName, String key) {

  }

  protected abstract String parser(ServletContext config, String version, String resKey, String moduleName,
                                   String key, String content);

  protected abstract void parser(ServletContext config, String resKey, String moduleName, String key);

  public String execute(final ServletContext config, String resKey, String version, String moduleName, String key,
                        String content) {
    String[] rep = update(config, resKey, version, moduleName, key, content);
    // Content from update is used only when it is non-empty, so the caller's content survives an
    // empty load.
    if (rep.length > 1 && StringUtils.hasLength(rep[1])) {
      content = rep[1];
    }
    resKey = rep[0];

    // Removes the same three-character "[..]" prefix that update strips before the key reaches
    // parser. An empty key is returned as is, and parser is not called.
    if (StringUtils.hasLength(resKey) && resKey.startsWith("[")) {
      resKey = resKey.substring(3);
    }
    logger.debug("execute found {} with content {}", resKey, content);
    return StringUtils.hasLength(resKey) ? parser(config, version, resKey, moduleName, key, content) : resKey;
  }

  protected void filterNewFiles(String version, String moduleName, Map<String, String> newlist) {
    // The default empties the candidate list, so updateNewFiles does nothing unless a subclass
    // keeps some names here.
    newlist.clear();
  }

  public final void updateNewFiles(final ServletContext config, String version, String moduleName) {

    logger.debug("updateNewFiles: {}", moduleName);
    final Map<String, String> newlist = moduleFiles(config, moduleName);

    filterNewFiles(version, moduleName, newlist);

    if (!CollectionUtils.isEmpty(newlist) && !CollectionUtils.isEmpty(getDefmaps())
        && getDefmaps().containsKey(moduleName)) {
      final ModuleResDTO rep = getDefmaps().get(moduleName);
      // The archive path is computed even for folder modules, where only the servlet-context
      // branch is used.
      final String prefix = getResourcePath(rep.getFilename());
      final File res = new File(prefix);
      Iterator<String> item = newlist.keySet().iterator();
      while (item.hasNext()) {
        final String key = item.next();
        String resKey = keyGenerator(version, moduleName, key);
        // UpdateModule as a new resource.
        logger.debug("Add new file: {}.", key);
        // Names that already have a cache entry are skipped, so only files not cached yet are
        // loaded.
        if (!resources.containsKey(resKey)) {
          if (isFile(rep.getFilename())) {
            resources.put(resKey, new ResourceCache(res, moduleName, newlist.get(key)));
          } else {
            resources.put(resKey, new ResourceCache(config, moduleName, rep.getFilename() + newlist.get(key)));
          }
          // The temporary entry lets update read the file. The "[1]" prefix is stripped inside
          // update so the lookup hits, and the returned array is not used here.
          update(config, "[1]" + resKey, version, moduleName, key, FETCH_CONTENT);
          // free temporary memory content of document
          resources.remove(resKey);
          logger.debug("New file {} is added.", key);
        }
      }
    } else {
      logger.debug("Nothing new in {} module.", moduleName);
    }
  }

  /**
   * Removes the item of the site named by its uuid (the removal overload of parser, keyed by the
   * uuid) and returns that uuid; "" for no uuid.
   */
  public String execute(ServletContext config, String site, String uuid) {
    if (!StringUtils.hasLength(uuid)) {
      return "";
    }
    // The site goes in as resKey, and the uuid is passed both as version and as key.
    remove(site, uuid, null, uuid);
    parser(config, uuid, site, null);
    return uuid;
  }

  public String execute(ServletContext config, String resKey, String version, String moduleName, String key) {
    // Calls remove first, then the four-argument parser with version in its second argument, and
    // returns version.
    remove(resKey, version, moduleName, key);
    parser(config, version, moduleName, key);
    return version;
  }

  protected String keyGenerator(String version, final String type, final String name) {
    // Resource keys are derived from the string "version:type:name", for example "1:news:/page/a".
    // Cache lookups in update and loadZipContent only hit when they rebuild the exact same three
    // parts.
    return StringUUID.uuid(version + ":" + type + ":" + name).toString();
  }

  protected String keyGeneratorEx(String version, final String type, final String key) {
    // Normalises key to the "/type/..." form before generating. With type "js", the keys
    // "/js/a.js", "js/a.js", "/a.js" and "a.js" all become "/js/a.js".
    if (key.startsWith("/" + type + "/")) {
      return keyGenerator(version, type, key);
    } else if (key.startsWith(type + "/")) {
      return keyGenerator(version, type, "/" + key);
    } else if (key.startsWith("/")) {
      return keyGenerator(version, type, "/" + type + key);
    } else {
      return keyGenerator(version, type, "/" + type + "/" + key);
    }
  }

  /**
   * Walks the folder recursively and appends matching files as paths relative to the starting
   * folder, each beginning with "/": a top-level "a.js" becomes "/a.js" and a nested one
   * "/js/a.js". Directories are always entered, and only files are tested against the pattern.
   */
  public static void getFileList(File res, final List<String> resList, final String prefix, final String pattern) {
    if (res != null && res.exists()) {
      String[] folders = res.list();
      if (folders != null) {
        for (final String folder : folders) {
          File child = new File(res, folder);
          if (child.isFile() && ResourceArchive.matches(pattern, prefix + "/" + folder)) {
            logger.debug("File {} is matched with pattern", prefix + "/" + folder);
            resList.add(prefix + "/" + folder);
          } else if (child.isDirectory()) {
            logger.debug("Directory {} list nested  pattern", prefix + "/" + folder);
            getFileList(child, resList, prefix + "/" + folder, pattern);
          }
        }
      }
    }
  }

  protected String makePath(String location) {

    String path = makePath(location, location.indexOf("/", 2));
    if (path.indexOf("*") > 0) {
      path = makePath(path, path.indexOf("*"));
    }

    return makePath(path, path.indexOf("?"));
  }

  /**
   * A negative index, meaning the character was not found, returns the location unchanged.
   */
  protected String makePath(String location, int index) {
    return index >= 0 ? location.substring(0, index) : location;
  }

  protected final void loadZipContent(
      final Writer writer, ServletContext config, final String version, final String moduleName, final String name) throws FileException {

    logger.debug("Load module content {} including resource: {}", moduleName, resources);
    // Unknown modules write nothing to the writer.
    if (CollectionUtils.isEmpty(getDefmaps()) || !getDefmaps().containsKey(moduleName)) {
      return;
    }

    if (CollectionUtils.isEmpty(resources) || !resources.containsKey(moduleName)) {
      logger.debug("buildResource in serverlet: {}", config);
      // When the cache check fails, the resources for the module are built in non-reset mode so
      // that the key lookup below can find an entry. The result map is thrown away.
      buildResource(config, version, false, moduleName, new HashMap<>(), null);
    }
    final String resKey = keyGenerator(version, moduleName, name);
    final ResourceCache cached = resources.get(resKey);
    logger.debug("Load content from : {} ", cached);
    // A missing cache entry or a null handler leaves the writer untouched, with no error.
    if (cached != null && cached.getHandler() != null) {
      logger.debug("Content {} handler {} ", cached.getName(), cached.getHandler());
      if (cached.getHandler() instanceof ServletContext) {
        loadResContent(writer, (ServletContext) cached.getHandler(), cached.getName());
      } else {
        loadZipContent(writer, (File) cached.getHandler(), cached.getName());
      }
    }
    return;
  }

  public static final void loadZipContent(final Writer writer, final File src, final String name) throws FileException {
    // get an archive
    ResourceArchive.resourceReader(writer, src, name);
  }

  public static final void loadZipBinary(final OutputStream writer, File src, final String name) throws FileException {
    if (src != null) {
      ResourceArchive.resourceBinaryReader(writer, src, name);
    }
  }

  /**
   * Reads the servlet resource as UTF-8 text. Any failure is logged and rethrown as FileException,
   * and a null context writes nothing.
   */
  protected final void loadResContent(Writer writer, ServletContext config, final String name) throws FileException {
    if (config != null) {
      InputStream input = null;
      try {
        input = config.getResourceAsStream(name);
        IOUtils.copy(input, writer, "UTF-8");
      } catch (Throwable e) {
        logger.error("File {} read file.", name, e);
        throw new FileException("Error!", e);
      } finally {
        IOUtils.closeQuietly(input);
      }
    }

  }

  /**
   * Copies raw bytes. Only IOExceptions are wrapped, with a missing resource reported by its
   * location, and the input stream is always closed.
   */
  public static final void loadResBinary(OutputStream writer, ServletContext config, final String name) throws FileException {

    if (config != null) {
      InputStream input = null;
      try {
        input = config.getResourceAsStream(name);
        IOUtils.copy(input, writer);

      } catch (FileNotFoundException e) {
        throw new FileException("The location :" + name + " is not found!", e);
      } catch (IOException e) {
        throw new FileException("Error!", e);
      } finally {
        IOUtils.closeQuietly(input);
      }
    }
  }

  protected final boolean isASCII(Writer writer) {
    if (writer == null) {
      return false;
    }
    String inputStr = writer.toString();

    // Text of 20 characters or fewer is always accepted. Longer text is judged only by its first
    // 20 characters, which must be encodable as ISO-8859-1 or as UTF-8.
    if (inputStr.length() <= 20) {
      return true;
    }
    String firstStr = inputStr.substring(0, 20);
    if (latin1Encoder.canEncode(firstStr)) {
      return true;
    }
    if (encoder.canEncode(firstStr)) {
      return true;
    }
    return false;
  }

  protected final String[] getImagePath(boolean isDeploy, String site, String module, String resource) {
    return getResourcePath(isDeploy, site, module, getHandleName(), resource);
  }

  protected final String[] getResourcePath(final boolean isDeploy, final String site, final String module, String defType,
                                           final String resource) {
    // The base folder comes from getPath, and each middle segment of the truncated resource path
    // becomes a sub-folder. A leading segment equal to defType is skipped. For example,
    // "images/a/b.png" with defType "images" gives {base/a, "b.png"}.
    String basePath = getPath(isDeploy, site, module, defType, resource);
    String[] paths = pathTruncate(defType, resource).split("/");
    String folder = basePath;
    if (paths.length > 1) {
      for (int j = defType.equals(paths[0]) ? 1 : 0; j < paths.length - 1; j++) {
        folder = FileUtil.folderBuilder(folder, paths[j]);
      }
    }
    // A path made only of slashes splits into no segments, so the file part falls back to "/".
    return new String[] { folder, paths.length > 0 ? paths[paths.length - 1] : "/" };
  }

  /**
   * @param defType
   * @param name
   * @return String
   */
  public final String pathTruncate(String defType, String name) {

    return ResourceUtil.pathTruncate(defType, name);
  }

  public final String getImagePath(String sPath) {
    return getPath("images", sPath);
  }

  protected String getWebPath() {
    return WebContext.INSTANCE.cache().getWebPath();
  }

  public final String getPath(String defType, String path) {
    String contentPath = "";
    // Joins every segment except the last, so the file name is dropped: "images/a/b.png" gives
    // "images" joined with "a". A single segment gives "".
    String[] paths = pathTruncate(defType, path).split("/");
    if (paths.length > 1) {
      contentPath = paths[0];
      for (int j = 1; j < paths.length - 1; j++) {
        contentPath = FileUtil.pathBuilder(contentPath, paths[j]);
      }
    }
    return contentPath;
  }

  public final String getPath(String userId, String moduleName, String type, String path) {
    return getPath(true, userId, moduleName, type, path);
  }

  /*
   * Site content is included in system portal with an Web Server using page.
   */
  public final String getPath(
      boolean isDeploy, String siteName, String moduleName, String type, String path) {
    // Builds web path, then "site/siteName" when local site content is on, then type, then the
    // module path. Each empty part is left out and the next part starts the path.
    String module = getModuleName(moduleName);
    String basePath = isDeploy ? getWebPath() : "";
    if (StringUtils.hasLength(siteName) && ConfigureLoader.INSTANCE.localSiteContent()) {
      basePath =
          StringUtils.hasLength(basePath)
              ? FileUtil.folderBuilder(basePath, new String[] { "site", siteName })
              : FileUtil.folderBuilder("site", new String[] { siteName });
    }
    basePath =
        StringUtils.hasLength(type) ? (StringUtils.hasLength(basePath)
            ? FileUtil.folderBuilder(
                basePath, new String[] { type })
            : type)
            : basePath;
    return StringUtils.hasLength(module)
        ? (StringUtils.hasLength(basePath) ? FileUtil.folderBuilder(basePath, new String[] { module }) : module)
        : basePath;
  }

  /**
   * Short description Module Name base on storage.
   *
   * @param moduleName.
   */
  public static final String getModuleName(String moduleName) {
    return FileDeployer.getModulePath(moduleName);
  }

  /**
   * Short description an Extension Module base on storage.
   *
   * @param moduleName.
   */
  public static final String getResourcePath(final String moduleName) {

    // In attached mode modules live under the web path in "module". Otherwise they live under the
    // system path in "module", then the web context name, then the module name.
    if (ConfigureLoader.INSTANCE.ini().isAttached()) {
      return FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(),
                                  new String[] { "module", moduleName });
    } else {
      return FileUtil.pathBuilder(SystemUtil.getSystemPath(),
                                  new String[] { "module", WebContext.INSTANCE.cache().getWebContext(),
                                                 moduleName });
    }
  }

  /**
   * Short description an Extension Module base on storage.
   *
   * @param moduleName.
   */
  public static final String getResourcePath(final String source, final String moduleName) {

    // Like getResourcePath(moduleName), but the given source replaces the web context name, and
    // only when not attached.
    if (ConfigureLoader.INSTANCE.ini().isAttached()) {
      return FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(),
                                  new String[] { "module", moduleName });
    } else {
      return FileUtil.pathBuilder(SystemUtil.getSystemPath(),
                                  new String[] { "module", source, moduleName });
    }
  }

  protected final boolean resourceMatched(File res, String pattern) {
    try {
      // Lists every entry in the archive, then reports whether any entry path contains "/<first
      // token element>/" for a token of the pattern. An empty archive or any error gives false.
      List<String> resList = ResourceArchive.resourceList(res, "/**");
      if (CollectionUtils.isEmpty(resList)) {
        return false;
      }
      List<String[]> items = ConfigureLoader.INSTANCE.tokenize(pattern);
      for (String page : resList) {
        for (String[] item : items) {
          if (page.contains("/" + item[0].trim() + "/")) {
            return true;
          }
        }
      }
      return false;
    } catch (Throwable e) {
      return false;
    }
  }

  /*
   * Cached resource with its handler (servlet context or archive file).
   */
  protected class ResourceCache {

    private final String name;

    private final String module;

    private final Object handler;

    public ResourceCache(Object handler, String module, String name) {
      super();
      this.handler = handler;
      this.module = module;
      this.name = name;
    }

    public String getModule() {
      return module;
    }

    public String getName() {
      return name;
    }

    public Object getHandler() {
      return handler;
    }
  }

}
