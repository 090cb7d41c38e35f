/*
 * Static helpers used when deploying packaged applications: they read zip and jar entry names,
 * turn a deployment XML into dependency records and inspect raw class-file bytes for annotations
 * without loading the classes. The class-file helpers first index the bytes with scannotation's
 * AnnotationDB as a quick presence test. Only when a wanted annotation shows up do they reparse
 * the same bytes with javassist's ClassFile to read member values. entityParser walks a jar stream
 * and hands each class either to entityEnabled or to roleEnabled, which fills a list owned by the
 * caller.
 */
package com.inet.xportal.module.web.util;

import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.util.ZipHelper;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.FieldInfo;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.scannotation.AnnotationDB;
import org.slf4j.Logger;

public class CommonUtil {
  /**
   * currency builder
   * @param whenCreate
   * @return
   */
  public final static String currencyBuilder(JSONObject whenCreate) {
    // Falls back to VND both when the key is absent and when it holds an empty string, then writes
    // the result back so the JSON always carries a non-empty currencyCode.
    String currencyCode = "VND";
    if (whenCreate.has("currencyCode")) {
      currencyCode = whenCreate.getString("currencyCode");
    }
    if (!StringUtils.hasLength(currencyCode)) {
      currencyCode = "VND";
    }
    whenCreate.put("currencyCode", currencyCode);
    return currencyCode;
  }
  
  /**
   * payeer builder
   * @param whenCreate
   * @return
   */
  public static JSONObject payeerBuilder(JSONObject whenCreate) {
    return CommonUtil.payeerBuilder(whenCreate, false);
  }

  public static JSONObject payeerBuilder(JSONObject whenCreate, boolean remove) {

    // With remove set, the payeer entry is detached from the input object. A missing entry yields
    // a fresh empty object rather than null.
    return (whenCreate.has("payeer") ? JSONUtil.getJSONObject(remove ? whenCreate.remove("payeer") : whenCreate.get("payeer")) : new JSONObject());
  }

  public static Object readPortValue(MBeanServer mbeanServer, ObjectName name) {
    // These port helpers only delegate to SiteProfileUtil and add no logic of their own.
    return SiteProfileUtil.readPortValue(mbeanServer, name);
  }

  public static int getJBossMngmPort() {
    return SiteProfileUtil.getJBossMngmPort();
  }

  public static int getJBossHttpPort() {
    return SiteProfileUtil.getJBossHttpPort();
  }

  public static int getJBossHttpsPort() {
    return SiteProfileUtil.getJBossHttpsPort();
  }

  public static boolean macosxZipContent(String name) {
    // Matches only when a slash comes before the folder name, so an entry path that begins with
    // __MACOSX/ returns false.
    return name.contains("/__MACOSX/");
  }

  /**
   * get application name from zip content list
   * 
   * @param zipContents zip content list
   * @return application name
   */
  public static String applicationName(List<String> zipContents) {
    // Returns the first .zip entry, stripped of its directory and extension, for example
    // apps/demo.zip gives demo. With no zip entry the result is an empty string.
    for (String entry : zipContents) {
      if (entry.endsWith(".zip")) {
        int index = entry.lastIndexOf("/");
        if (index >= 0) {
          entry = entry.substring(index + 1);
        }
        return entry.substring(0, entry.length() - 4);
      }
    }
    return "";
  }

  /**
   * get application profile from zip content list
   * 
   * @param zipContents zip content list
   * @return application profile
   */
  public static String applicationProfile(List<String> zipContents) {
    for (String entry : zipContents) {
      // The leading slash is required, so a bare application.profile at the archive root is not
      // found and an empty string is returned.
      if (entry.endsWith("/application.profile")) {
        return entry;
      }
    }
    return "";
  }

  /**
   * get file name from input
   * 
   * @param input file name or path
   * @return file name
   */
  public static String getFileName(String input) {
    // For example a/b/c.txt gives c.txt, and input without a slash comes back unchanged.
    int index = input.lastIndexOf("/");
    if (index >= 0) {
      return input.substring(index + 1);
    }
    return input;
  }

  public static String getPrefixKey(String... keys) {
    // Joins the keys with dots, so (a, b, c) gives a.b.c. A null or empty argument list gives an
    // empty string.
    String result = "";
    String prefix = "";
    if (keys != null && keys.length > 0) {
      for (String key : keys) {
        result += (prefix + key);
        prefix = ".";
      }
    }
    return result;
  }

  
  /**
   * Code of a REST API of an application, built only from the application name and the uri:
   * the hex MD5 of "appname:uri".
   */
  public static String restApiCode(String appname, String uri) {
    try {
      // The code depends only on the two strings, so the same name and uri always give the same
      // 32-character lowercase hex code.
      byte[] digest = java.security.MessageDigest.getInstance("MD5")
          .digest((appname + ":" + uri).getBytes(java.nio.charset.StandardCharsets.UTF_8));
      StringBuilder code = new StringBuilder();
      for (byte b : digest) {
        code.append(String.format("%02x", b));
      }
      return code.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String makeupCloudName(String cloudName){
    // For example 1_app.v2 becomes 1-app-v2 and then z1-app-v2 because it starts with a digit. The
    // name must be non-empty for substring(0, 1) to work.
    cloudName = cloudName.replace("_", "-").replace(".", "-");
    if ("0123456789".contains(cloudName.substring(0, 1))){
      cloudName = "z" + cloudName;
    }
    return cloudName;
  }
  
  /**
   * find and delete file content by suffix
   * 
   * @param content input content of path
   * @param suffix file suffix
   * @return result
   */
  public static byte[] deleteJarEntryFile(byte[] content, String suffix) throws IOException {
    java.util.jar.JarInputStream jarInput = null;
    try {
      // Only the first entry whose name ends with the suffix is passed on. The stream sits just
      // after that entry's header when ZipHelper.delete receives it, and its result is returned.
      jarInput = new java.util.jar.JarInputStream(new java.io.ByteArrayInputStream(content), false);
      java.util.jar.JarEntry entry = null;
      while ((entry = jarInput.getNextJarEntry()) != null) {
        String name = entry.getName();
        if (name.endsWith(suffix)) {
          return ZipHelper.delete(jarInput, name);
        }
      }
    } finally {
      // The stream is closed on every path, including an early return from the loop. Errors from
      // closeEntry are ignored.
      if (jarInput != null) {
        try {
          jarInput.closeEntry();
        } catch (Exception e) {
        }

      }
      IOUtils.closeQuietly(jarInput);
    }
    // When no entry matches, the very same input array is returned.
    return content;
  }

  /**
   * convert deployment xml to array
   * 
   * @param xmlContent
   * @param dependencies
   * @throws IOException
   */
  public static void deploymentParser(byte[] xmlContent, List<DependencyDTO> dependencies, Logger logger)
      throws IOException {
    String xml = new String(xmlContent, "UTF-8");
    logger.debug(xml);

    // The XML is converted by json-lib's XMLSerializer. The method then walks deployment,
    // dependencies and module, and returns silently as soon as any level is missing.
    JSONObject json = JSONObject.fromObject(new XMLSerializer().read(xml));
    logger.debug("Read deployment element.");
    if (json == null || !json.containsKey("deployment")) {
      return;
    }
    JSONObject deployment = (JSONObject) json.get("deployment");
    // read dependencies
    logger.debug("Read dependencies element.");
    if (deployment == null || !deployment.containsKey("dependencies")) {
      return;
    }
    JSONObject dependenciesJson = (JSONObject) deployment.get("dependencies");
    // read module
    logger.debug("Read module element.");
    if (dependenciesJson == null || !dependenciesJson.containsKey("module")) {
      return;
    }
    Object moduleJson = dependenciesJson.get("module");
    // A single module element comes back as one JSONObject, while repeated ones come back as a
    // JSONArray, so both shapes are handled.
    if (moduleJson instanceof JSONArray) {
      java.util.Iterator<?> modulers = ((JSONArray) moduleJson).iterator();
      while (modulers.hasNext()) {
        JSONObject json2 = (JSONObject) modulers.next();
        DependencyBuilder(dependencies, json2);
      }
    } else {
      DependencyBuilder(dependencies, (JSONObject) moduleJson);
    }
  }

  private static void DependencyBuilder(List<DependencyDTO> dependencies, JSONObject json2) {
    // Module entries without @name are ignored. XML attributes show up as keys prefixed with @.
    if (json2.containsKey("@name")) {
      String value = json2.getString("@name");
      DependencyDTO dep = new DependencyDTO();
      dep.setDependency(value);
      if (json2.containsKey("@services")) {
        dep.setService(json2.getString("@services"));
      }
      // Duplicates are decided by DependencyDTO's equals through contains and indexOf. A repeated
      // module only replaces the stored services when the new one is non-empty, so an earlier
      // value is never cleared.
      if (!dependencies.contains(dep)) {
        dependencies.add(dep);
      } else if (StringUtils.hasLength(dep.getService())) {
        dependencies.get(dependencies.indexOf(dep)).setService(dep.getService());
      }
    }
  }

  /**
   * check is war file<br/>
   * search persistent exists in full file<br/>
   * collect roles from the other classes
   * 
   * @param is war input stream
   * @param roles static roles list
   * @return persistence list
   * @throws IOException
   */
  public static List<String> entityParser(InputStream is, List<String> roles) throws IOException {
    List<String> persistences = new ArrayList<String>();
    // search is war and full class
    java.util.jar.JarInputStream jarInput = new java.util.jar.JarInputStream(is, false);
    java.util.jar.JarEntry entry = null;
    try {
    while ((entry = jarInput.getNextJarEntry()) != null) {
      String name = entry.getName();
      // Non-class entries are skipped. Entity classes are recorded by their entry path, for
      // example com/x/User.class, and every other class is scanned for roles.
      if (name.endsWith(".class")) {
        byte[] content = ZipHelper.readContent(jarInput, entry);
        if (entityEnabled(content)) {
          // is entity
          persistences.add(name);
        } else {
          roleEnabled(content, roles);
        }
      }
    }
    } finally {
    // The finally block closes the jar stream even when reading a class fails, and errors from
    // closing are swallowed.
    if (jarInput != null) {
      try {
        jarInput.closeEntry();
        jarInput.close();
      } catch (Exception e) {
      }

    }
    }
    return persistences;
  }

  /**
   * check content is entity
   * 
   * @param clazz class file content
   * @return check result
   */
  public static boolean entityEnabled(byte[] clazz) {
    // Any failure while scanning, such as bytes that are not a class file, gives false.
    try {
      AnnotationDB dbIndex = new AnnotationDB();
      dbIndex.scanClass(new ByteArrayInputStream(clazz));
      Map<String, ?> annotationIndex = dbIndex.getAnnotationIndex();
      return annotationIndex.containsKey("javax.persistence.Entity");
    } catch (Exception e) {
    }
    return false;
  }

  public static String[] getContextName(byte[] clazz) {
    return getContextName(new ByteArrayInputStream(clazz));
  }

  /**
   * get persistent context name
   * 
   * @param is input stream
   * @return
   */
  @SuppressWarnings("unchecked")
  public static String[] getContextName(InputStream is) {
    try {
      // the class content is read twice, so keep it in memory
      byte[] content = IOUtils.toByteArray(is);
      AnnotationDB dbIndex = new AnnotationDB();
      dbIndex.scanClass(new ByteArrayInputStream(content));
      // index by annotation
      Map<String, Set<String>> annotationIndex = dbIndex.getAnnotationIndex();
      if (annotationIndex.containsKey("javax.persistence.PersistenceContext")) {
        // read class file attribute
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(content)));
        @SuppressWarnings("rawtypes")
        List fields = cls.getFields();
        if (CollectionUtils.isEmpty(fields)) {
          return null;
        }
        // Only the first field that carries PersistenceContext counts. It yields {unitName,
        // className}, with magiccloud used when unitName is absent. The PersistenceClass pattern
        // is read from that same field's annotations and stays empty when it is missing.
        for (FieldInfo field : (List<FieldInfo>) fields) {
          AnnotationsAttribute attributes = (AnnotationsAttribute) field.getAttribute(AnnotationsAttribute.visibleTag);
          if (attributes != null) {
            Annotation persistenceContext = attributes.getAnnotation("javax.persistence.PersistenceContext");
            if (persistenceContext != null) {
              // find class name
              String className = "";
              if (annotationIndex.containsKey("com.inet.xportal.web.annotation.PersistenceClass")) {
                Annotation persistenceUnit = attributes.getAnnotation("com.inet.xportal.web.annotation.PersistenceClass");
                if (persistenceUnit != null) {
                  StringMemberValue value = (StringMemberValue) persistenceUnit.getMemberValue("pattern");
                  if (value != null) {
                    className = value.getValue();
                  }
                }
              }
              StringMemberValue value = (StringMemberValue) persistenceContext.getMemberValue("unitName");
              if (value != null) {
                return new String[] { value.getValue(), className };
              } else {
                return new String[] { "magiccloud", className };
              }
            }
          }
        }
      } else if (annotationIndex.containsKey("com.inet.xportal.web.annotation.XPortalBigData")) {
        // read class file attribute
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(content)));
        AnnotationsAttribute attr = (AnnotationsAttribute) cls.getAttribute(AnnotationsAttribute.visibleTag);
        if (attr != null) {
          Annotation d = attr.getAnnotation("com.inet.xportal.web.annotation.XPortalBigData");
          if (d != null) {
            StringMemberValue value = (StringMemberValue) d.getMemberValue("context");
            if (value != null) {
              return new String[] { null, value.getValue() };
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * jms queue enabled
   * 
   * @param clazz
   * @return
   */
  public static String[] jmsQueueEnabled(byte[] clazz) {
    try {
      // scan class
      AnnotationDB dbIndex = new AnnotationDB();
      dbIndex.scanClass(new ByteArrayInputStream(clazz));
      Map<String, ?> annotationIndex = dbIndex.getAnnotationIndex();
      // Returns {MDB name, destination} from the first activationConfig property whose trimmed
      // propertyName is destination, ignoring case.
      if (annotationIndex.containsKey("javax.ejb.MessageDriven")) {
        // read class file attribute
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(clazz)));
        AnnotationsAttribute attr = (AnnotationsAttribute) cls.getAttribute(AnnotationsAttribute.visibleTag);
        if (attr != null) {
          Annotation mdb = attr.getAnnotation("javax.ejb.MessageDriven");
          if (mdb != null) {
            StringMemberValue value = (StringMemberValue) mdb.getMemberValue("name");
            // active config
            ArrayMemberValue activationConfig = (ArrayMemberValue) mdb.getMemberValue("activationConfig");
            if (activationConfig != null) {
              // parse array
              for (MemberValue item : activationConfig.getValue()) {
                AnnotationMemberValue propertyItem = (AnnotationMemberValue) item;
                if (propertyItem != null) {
                  Annotation propertyAnnotation = propertyItem.getValue();
                  // destination field
                  StringMemberValue propertyName = (StringMemberValue) propertyAnnotation.getMemberValue("propertyName");
                  if ("destination".equalsIgnoreCase(propertyName.getValue().trim())) {
                    StringMemberValue propertyValue = (StringMemberValue) propertyAnnotation.getMemberValue("propertyValue");
                    // Failures at any step, including absent name or propertyValue members, fall
                    // into the catch and give null.
                    return new String[] { value.getValue().trim(), propertyValue.getValue().trim() };
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * update role static list
   * 
   * @param clazz class content
   * @param roles static roles list
   */
  @SuppressWarnings("unchecked")
  public static void roleEnabled(byte[] clazz, List<String> roles) {
    try {
      AnnotationDB dbIndex = new AnnotationDB();
      dbIndex.scanClass(new ByteArrayInputStream(clazz));
      Map<String, Set<String>> annotationIndex = dbIndex.getAnnotationIndex();

      // XPortalPageRequest
      if (annotationIndex.containsKey("com.inet.xportal.web.annotation.XPortalPageRequest")) {
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(clazz)));
        AnnotationsAttribute visible = (AnnotationsAttribute) cls.getAttribute(AnnotationsAttribute.visibleTag);
        if (visible != null) {
          Annotation pageRequest = visible.getAnnotation("com.inet.xportal.web.annotation.XPortalPageRequest");
          if (pageRequest != null) {
            StringMemberValue secure = (StringMemberValue) pageRequest.getMemberValue("secure");
            if (secure != null) {
              // A plain string member is read with getValue. The quote stripping means a quoted
              // form such as "$admin" is also reduced to $admin.
              String secureRole = secure.getValue().replace("\"", "").trim();
              if (secureRole.startsWith("$") && !roles.contains(secureRole)) {
                roles.add(secureRole);
              }
            }
          }
        }
      }

      // XPortalDataService
      if (annotationIndex.containsKey("com.inet.xportal.web.annotation.XPortalDataService")) {
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(clazz)));
        AnnotationsAttribute visible = (AnnotationsAttribute) cls.getAttribute(AnnotationsAttribute.visibleTag);
        if (visible != null) {
          Annotation dataService = visible.getAnnotation("com.inet.xportal.web.annotation.XPortalDataService");
          if (dataService != null) {
            ArrayMemberValue roleMemberValue = (ArrayMemberValue) dataService.getMemberValue("roles");
            if (roleMemberValue != null) {
              MemberValue[] xroles = roleMemberValue.getValue();
              for (MemberValue memberValue : xroles) {
                // toString of a string member value renders it in quotes, so the quotes are
                // removed before the $ test.
                String secureRole = memberValue.toString().replace("\"", "").trim();
                if (secureRole.startsWith("$") && !roles.contains(secureRole)) {
                  roles.add(secureRole);
                }
              }
            }
          }
        }
      }
    } catch (Throwable e) {
    }
  }

  public static String emailJNDI(byte[] clazz) {
    try {
      AnnotationDB dbIndex = new AnnotationDB();
      dbIndex.scanClass(new ByteArrayInputStream(clazz));
      Map<String, Set<String>> annotationIndex = dbIndex.getAnnotationIndex();

      // get mail client
      if (annotationIndex.containsKey("javax.annotation.Resource")) {
        ClassFile cls = new ClassFile(new DataInputStream(new ByteArrayInputStream(clazz)));
        @SuppressWarnings("rawtypes")
        List fields = cls.getFields();
        // Returns the mappedName of the first field carrying a visible Resource annotation. When
        // nothing is found, or anything throws, an empty string is returned.
        for (Object fieldObject : fields) {
          if (fieldObject instanceof FieldInfo) {
            FieldInfo field = (FieldInfo) fieldObject;
            AnnotationsAttribute attributes = (AnnotationsAttribute) field.getAttribute(AnnotationsAttribute.visibleTag);
            if (attributes != null) {
              Annotation resource = attributes.getAnnotation("javax.annotation.Resource");
              if (resource != null) {
                return ((StringMemberValue) AnnotationUtil.getMemberValue(resource, "mappedName")).getValue();
              }
            }
          }
        }
      }
    } catch (Throwable e) {

    }
    return "";
  }

  /**
   * path to class name
   * 
   * @param input input parameter
   * @return clazz name
   */
  public static String getClazz(String input) {
    // For example com/x/Y.class becomes com.x.Y. Input without the .class ending only has its
    // slashes replaced.
    input = input.replace("/", ".");
    if (input.endsWith(".class")) {
      input = input.substring(0, input.length() - 6);
    }
    return input;
  }

  /**
   * check dependency enable
   * 
   * @param clazz
   * @param validList
   * @return
   */
  public static boolean dependencyEnable(byte[] clazz, List<String> validList) {
    // A class with no XPortalDependency annotation, or with no module member, counts as enabled.
    Annotation dependency = ClazzUtils.annotation(clazz, "com.inet.xportal.web.annotation.XPortalDependency");
    if (dependency != null) {
      ArrayMemberValue arrayValue = (ArrayMemberValue) AnnotationUtil.getMemberValue(dependency, "module");
      if (arrayValue != null) {
        MemberValue[] members = arrayValue.getValue();
        for(MemberValue member : members) {
          String value = member.toString().replace("\"", "").trim();
          // Every listed module must be in validList. For example, with validList [core] and
          // modules {core, sms}, sms is missing, so the result is false.
          if(!validList.contains(value)){
            return false;
          }
        }
      }
    }
    return true;
  }
}
