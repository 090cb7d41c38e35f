/*
 * Deploys static resources such as images, keeping their records in a resource store and their
 * files through the configured file-system handler. `query` maps resource keys to {module, path,
 * marker}, with "[0]" for stored records and "[1]" for entries built from resources or archives.
 * `update` resolves those entries by writing files and adding image records. `load` streams a
 * resource's content, and `localStaticBuilder` copies a site's resources under the static path.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.ResourceDeployHandler;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLResourceDeployHandler extends ResourceDeployHandler {

  protected final ResourceImageBO resourceBO = WebContext.INSTANCE.cache().getBean(ResourceImageBO.class);

  @Override
  public ResourceImageModel load(String site, String id) {
    // Without a storage engine no record is ever returned, so streaming loads write nothing.
    if (storageEngine()) {
      return resourceBO.load(site, id);
    }
    return null;
  }

  public List<String> localModules() {
    return resourceBO.excluseModules(getModules());
  }

  /**
   * Runs only under local static mode and when the static version store asks for a reload of this
   * site. Each resource of the site is written under the static root. Content comes from the
   * file-system handler, falling back to the resource store when the handler reports it did not
   * load the file. A failing file is logged and the rest continue.
   */
  public void localStaticBuilder(String site, String uuid) {
    if (localStatic()) {
      if (WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(uuid)) {
        SearchDTO result = resourceBO.queryBySite(Arrays.asList(uuid), false);
        if (result != null && result.getTotal() > 0) {
          for (Object o : result.getItems()) {
            ResourceImageModel m = (ResourceImageModel) o;
            String[] part = resourcePath(false, "", uuid, pathBuilder(m));
            String filename = FileUtil.pathBuilder(part[0], part[1]);
            part = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), filename);

            logger.debug("Static resource {} is saved", filename);
            FileOutputStream out = null;
            try {
              out = new FileOutputStream(new File(part[0], part[1]));
              boolean load = ConfigureLoader.INSTANCE.getFsHandler().getFile(this, filename, out);
              if (!load) {
                resourceBO.loadResByID(m, out);
              }
            } catch (Throwable ex) {
              logger.warn("File {} is created fail.", filename, ex);
            } finally {
              IOUtils.closeQuietly(out);
            }
          }
        }
      }
    }
  }

  @Override
  public int load(String owner, String uuid, String resourcePath, String resourceType,
      OutputStream out) {
    // An empty id returns -1. "[1]" ids go to the superclass. Any other "[" prefix has three
    // characters stripped, so "[0]abc" loads "abc". The result is 0 even when no record is found.
    if (!StringUtils.hasLength(uuid)) {
      return -1;
    }

    if (uuid.startsWith("[1]")) {
      return super.load(owner, uuid, resourcePath, resourceType, out);
    }

    String key = uuid;
    if (key.startsWith("[")) {
      key = uuid.substring(3);
    }

    logger.debug("Image {} is loading...", resourceType);
    ResourceImageModel m = load(owner, key);
    if (m != null) {
      resourceBO.loadResByID(m, out);
    }
    return 0;
  }

  protected void filterNewFiles(String site, String module, Map<String, String> filter) {
    // New files are queried only when the file-system handler says the module needs it for its
    // current modified stamp.
    if (ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(getHandleName(), module, getModified(module))) {
      resourceBO.newFilesQuery(site, module, filter);
    }
  }

  @Override
  public Map<String, String[]> query(ServletContext sc, String site, String resourcePath,
      boolean key) {
    logger.debug("Query resource from database..");
    SiteDTO rootSite = SiteManager.INSTANCE.cache().getItem(site);
    if (rootSite == null) {
      return null;
    }
    SearchDTO result = resourceBO.queryBySite(getModules(), false);
    Map<String, Boolean> localModules = new HashMap<String, Boolean>();
    Map<String, String[]> module2resource = new HashMap<String, String[]>();
    if (result != null && result.getTotal() > 0) {
      logger.debug("Add more from default resource module..");
      for (Object o : result.getItems()) {
        ResourceImageModel resource = (ResourceImageModel) o;
        // The need-query answer is asked once per module and cached, so only resources of modules
        // that need it are mapped.
        if (!localModules.containsKey(resource.getModule())) {
          localModules.put(resource.getModule(), ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(getHandleName(), resource.getModule(), getModified(resource.getModule())));
        }
        if (localModules.get(resource.getModule())) {
          mapBuilder(module2resource, resource, key);
        }
      }
      // Dropping "_##" from the known modules makes it be rebuilt from resources below.
      if (ConfigureLoader.INSTANCE.fileserver() || localStatic()) {
        localModules.remove("_##");
      }
      for (String module : getModules()) {
        logger.debug("Build resource from {} found {}", module, localModules.containsKey(module));
        // Modules with no stored resources are marked as needing a build and built with a "[1]"
        // prefix.
        if (!localModules.containsKey(module)) {
          localModules.put(module, true);
          logger.debug("Build resource from {}", module);
          if (localModules.get(module)) {
            buildResource(sc, site, key, module, module2resource, "[1]");
          }
        }
      }
    } else {
      Map<String, String[]> archiveResource = super.query(sc, site, resourcePath, key);
      if (!CollectionUtils.isEmpty(archiveResource)) {
        for (String k : archiveResource.keySet()) {
          String[] p = archiveResource.get(k);
          // Every module is marked true here, so all archive entries are included with a "[1]"
          // prefix.
          if (!localModules.containsKey(p[0])) {
            localModules.put(p[0], true);
          }
          if (localModules.get(p[0])) {
            module2resource.put("[1]" + k, p);
          }
        }
      }
    }
    return module2resource;
  }

  protected String[] update(ServletContext sc, String key, String site, String resourceType,
      String filename, String resource) {
    logger.debug("NoSQLResourceDeployHandler :{}", key);
    if ("INETCLOUD-REQUESTED".equals(resource) && StringUtils.hasLength(key)) {
      // A "[1]" key writes the file and adds an image record, and the key becomes the new record
      // id; if the add fails the prefixed key is kept.
      if (key.startsWith("[1]")) {
        ResourceImageModel obj = addImage(site, key, resourceType, filename);
        if (obj != null) {
          key = obj.getUuid();
        }
      }
      if (key.startsWith("[0]") &&
          ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), resourceType, filename, getModified(resourceType))) {
        final ResourceImageModel obj = load(site, key.substring(3));
        if (obj != null) {
          // The version is always passed as 0 here. When an update is enabled, the image is added
          // again under a generated key, and the key switches only if the stored id differs from
          // that generated key. Otherwise the stored resource is written out through the
          // file-system handler.
          if (updateEnabled(resourceType, 0, obj.getModified())) {
            String newKey = keyGenerator(site, resourceType, filename);
            ResourceImageModel newObj = addImage(site, "[1]" + newKey, resourceType, filename);
            if (newObj != null && !newKey.equals(newObj.getUuid())) {
              key = newObj.getUuid();
            }
          } else {
            ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, site, obj.getUuid(), resourceType, filename);
          }
        }
      }
      // Any bracket prefix is stripped, so "[0]abc" returns {"abc", filename}.
      return new String[] {(key.startsWith("[") ? key.substring(3) : key), filename};
    } else if (StringUtils.hasLength(key) && key.startsWith("[0]")) {
      return new String[] {key.substring(3), filename};
    }
    return new String[] {key, filename};
  }

  @Override
  protected void remove(String site, String refID, String module, String filename) {
    // For an object id whose record exists, the record is deleted and the file is removed using
    // the record's own module and path instead of the given ones.
    if (CommonUtil.isObjectId(refID)) {
      ResourceImageModel m = load(site, refID);
      if (m != null) {
        resourceBO.deleteImage(site, refID);
        super.remove(site, refID, m.getModule(), pathBuilder(m));
      } else {
        super.remove(site, refID, module, filename);
      }
    } else {
      super.remove(site, refID, module, filename);
    }
  }

  /**
   * Writes the file first, then derives folders from the path. For example, with handler name
   * "res", "/res/a/b/c.png" splits into [res, a, b, c.png]; the folders become [a, b] and the name
   * c.png. A single segment gives null folders.
   */
  protected ResourceImageModel addImage(String site, String uuid, String module, String filename) {
    File f = ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, site, uuid, module, filename);
    String path = filename;
    if (path.startsWith("/")) {
      path = path.substring(1);
    }
    String[] folders = path.split("/");
    String[] folderTating = null;
    if (folders.length > 1) {
      // skip a leading handler-name segment and the trailing file name
      int initVal = getHandleName().equals(folders[0]) ? 1 : 0;
      folderTating = new String[folders.length - 1 - initVal];
      for (int i = initVal; i < folderTating.length + initVal; i++) {
        folderTating[i - initVal] = folders[i];
      }
    }

    return resourceBO.addImage(site, module, folders[folders.length - 1], f, getModified(module), folderTating);
  }

  public String pathBuilder(ResourceImageModel obj) {
    return obj.pathBuilder();
  }

  /**
   * Uses the same key scheme as pages: with key set, the raw id maps to a null marker; otherwise
   * "[0]" plus the id maps to the request marker.
   */
  protected void mapBuilder(Map<String, String[]> mapping, ResourceImageModel m, boolean key) {
    String path = pathBuilder(m);
    if (key) {
      mapping.put(m.getUuid(), new String[] {m.getModule(), path, null});
    } else {
      mapping.put("[0]" + m.getUuid(), new String[] {m.getModule(), path, "INETCLOUD-REQUESTED"});
    }
  }
}
