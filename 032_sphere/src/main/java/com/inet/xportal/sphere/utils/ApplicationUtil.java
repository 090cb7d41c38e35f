package com.inet.xportal.sphere.utils;

import com.inet.xportal.web.deployer.ConfigureLoader;

import org.apache.shiro.config.Ini;

/**
 * Application utils
 */
public class ApplicationUtil {

   /**
    * This method will get social configure from the application INI
    *
    * @return String[] theme name, prefix
    */
   public static String[] socialConfigure(){
      // Returns null unless a "social" section exists with a "theme" key. Without a "prefix" key
      // the prefix is "social", so theme=dark gives {"dark", "social"}.
      Ini.Section iniSection = ConfigureLoader.INSTANCE.ini().getSection("social");
      if (iniSection != null && iniSection.containsKey("theme")) {
         return iniSection.containsKey("prefix")
                 ? new String[]{iniSection.get("theme"), iniSection.get("prefix")}
                 : new String[]{iniSection.get("theme"), "social"};
      }
      return null;
   }

}
