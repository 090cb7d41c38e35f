package com.inet.xportal.sphere.utils;

import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.List;

/**
 * Zip module tools
 */
public class ZipModule {

   /**
    * Get the resource type and return a new path
    *
    * @param path resource path
    * @return String[]
    */
   public static String[] getResourceType(String path) {
      // Returns {type, path}. The type is "" when no rule matches, and the path loses its folder
      // prefix only for images, js, theme and font. So "js/app.js" gives {"js", "app.js"}. Order
      // matters because only the first matching branch applies.
      String resourceType = "";
      // Under images/, only names accepted by the configured image matcher count. Others fall
      // through to the later checks.
      if (path.startsWith("images/") && ConfigureLoader.INSTANCE.isMatchedImages(path)) {
         int len = "images".length() + 1;
         resourceType = "images";
         path = path.substring(len);
      } else if (path.startsWith("js/")) {
         int len = "js".length() + 1;
         resourceType = "js";
         path = path.substring(len);
      } else if (path.startsWith("theme/")) {
         resourceType = "theme";
         path = path.substring("theme".length() + 1);
      } else if (path.startsWith("css/")) {
         // A css/ path is typed as "theme" but keeps its "css/" prefix.
         resourceType = "theme";
      } else if (path.startsWith("font/") && ConfigureLoader.INSTANCE.isMatchedFonts(path)) {
         resourceType = "font";
         path = path.substring("font".length() + 1);
      } else if (path.endsWith(".properties")) {
         resourceType = ".properties";
      }
      return new String[]{resourceType, path};
   }

   /**
    * Format the resource name
    *
    * @param module  module name
    * @param zipPath zip path
    * @return string
    */
   public static String getResourceName(String module, String zipPath) {
      // Both forms keep the leading slash. "/shop/a.js" and "shop/a.js" each become "/a.js" when
      // the module is "shop". Other paths are returned unchanged.
      if (zipPath.startsWith("/" + module + "/")) {
         zipPath = zipPath.substring(module.length() + 1);
      } else if (zipPath.startsWith(module + "/")) {
         zipPath = zipPath.substring(module.length());
      }
      return zipPath;
   }

   /**
    * This method will check the macOS zip file list content
    *
    * @param content one zip content
    * @return boolean
    */
   public static boolean macosxZipContent(String content) {
      return content.contains("/__MACOSX/");
   }

   /**
    * Get the package profile
    *
    * @param names zip names
    * @return String
    */
   public static String packageProfile(List<String> names) {
      // The first match in list order wins. An empty string means none was found.
      for (String f : names) {
         if (f.endsWith("/package.profile")) {
            return f;
         }
      }
      return "";
   }

   /**
    * Get application profile
    *
    * @param names zip names
    * @return String
    */
   public static String applicationProfile(List<String> names) {
      for (String f : names) {
         if (f.endsWith("/application.profile")) {
            return f;
         }
      }
      return "";
   }

   /**
    * Get the application name, this name regard as the module name
    *
    * @param names zip names
    * @return String
    */
   public static String applicationName(List<String> names) {
      // The first ".zip" entry wins, and its folder part and extension are cut: "lib/shop.zip"
      // gives "shop". The match is case-sensitive, so ".ZIP" is skipped.
      for (String f : names) {
         if (f.endsWith(".zip")) {
            int pos = f.lastIndexOf("/");
            if (pos >= 0) {
               f = f.substring(pos + 1);
            }
            return f.substring(0, f.length() - 4);
         }
      }
      return "";
   }

   /**
    * Check if the zip file content includes the module and its children
    *
    * @param module     module mapping path
    * @param zipContent zip file content
    * @return boolean
    */
   public static boolean moduleIncluded(final String module, final String zipContent) {
      // Requires the leading slash. "shop/a.js" is not counted as included for module "shop".
      return zipContent.startsWith("/" + module + "/");
   }

   /**
    * Get the file name
    *
    * @param path file url
    * @return String
    */
   public static String getFileName(final String path) {
      String filename = path;
      int pos = filename.lastIndexOf("/");
      if (pos >= 0) {
         filename = filename.substring(pos + 1);
      }
      return filename;
   }
}
