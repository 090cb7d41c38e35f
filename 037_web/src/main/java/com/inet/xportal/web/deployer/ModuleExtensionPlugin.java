package com.inet.xportal.web.deployer;

import java.util.Iterator;
import java.util.Map;

/**
 * Module extension plugin; subclasses can provide extra module patterns.
 */
public class ModuleExtensionPlugin {

    /**
     * The entries are space separated, each as name[glob].
     */
    public static final String DEFAULT_PATTERN = "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**]"
            + " images[/images/**] js[/js/**] graph[/*.xml]"
            + " less[/**/*.less] profile[/*.profile]"
            + " message[/message/*.properties]";

    /**
     * Query the extension data of the modules.
     *
     * @return extension by module name as key
     */
    public Map<String, String[]> queryExtension() {
        // Returns null here; subclasses override it, and callers must accept null.
        return null;
    }

    /**
     * Build the default module (module name, default pattern [eg:/template /font /theme /widget /page /images /js ])
     *
     * @param name the module name
     * @return the module extension, or null if the module already exists
     */
    public static final String[] moduleBuilder(String name) {

        // An existing module name returns null instead of a new extension.
        if (ConfigureLoader.INSTANCE.ini().getModules().containsKey(name))
            return null;

        // The layout is [zip file name, pattern, ""].
        String[] exts = new String[3];

        exts[0] = name + ".zip";
        exts[1] = DEFAULT_PATTERN;
        exts[2] = "";

        // When modules exist, the first entry in the map's iteration order serves as the template,
        // and only the zip name is replaced.
        if (!ConfigureLoader.INSTANCE.ini().getModules().isEmpty()) {

            Iterator it = ConfigureLoader.INSTANCE.ini().getModules().keySet().iterator();
            if (it.hasNext()) {
                String key = (String) it.next();
                exts = ConfigureLoader.INSTANCE.ini().getModules().get(key).clone();
            }

            exts[0] = name + ".zip";
        }

        return exts;
    }
}
