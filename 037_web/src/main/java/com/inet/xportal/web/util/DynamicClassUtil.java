/*
 * Produces Java source text for classes in the package com.inet.xportal.web.data by filling format
 * templates. It builds either a thin WebDataService subclass that holds one final result, or a
 * plain bean with fields, a constructor that creates its non-simple fields, and a getter and
 * setter for each field. Bean assembly runs beanImport, beanVariable, beanConstruction and
 * beanProperty in that order, and each walks the same map, where the key is the field name and the
 * value is the declared type text. The output is plain text, and members appear in HashMap
 * iteration order.
 */
package com.inet.xportal.web.util;

import java.util.HashMap;

public class DynamicClassUtil {

    /**----------------java-source-dynamic-format-----------------**/
    public final static String                CLAZZ_PACKAGE   = "package com.inet.xportal.web.data;\n";
    public final static String                DATATYP_IMPORT  = "import %s;\n";
    public final static String                CLAZSTART_BODY  = "public class %s {\n";
    public final static String                CLAZZEND_SCOPE  = "}\n";
    public final static String                CLAZZ_CONSTRUCT = "public %s() {\n";
    public final static String                OBJCT_CONSTRUCT = "this.%s = new %s();\n";
    public final static String                CLAZZ_DECLARE   = "private %s %s;\n";
    /**
     * %1$s is the capitalized name, %2$s the type and %3$s the field name; GET_PROPERTY uses the
     * same argument order, so beanProperty passes identical arguments to both.
     */
    public final static String                SET_PROPERTY    = "public void set%1$s(%2$s value) {\nthis.%3$s = value;\n}\n";
    public final static String                GET_PROPERTY    = "public %2$s get%1$s() {\nreturn this.%3$s;\n}\n";
    public final static String                CLAZZ_OVERRIED  = "public class %s {\n";

    /**
     * Build java source of a class extending WebDataService<br>
     *
     *
     * @param methodName is layer-target
     * @param returnType is result-type
     * @param useLocale is result-import
     * @return {@link String} java source of the class
     */
    public static String classBuilder(String methodName, String returnType, String useLocale) {

        // useLocale becomes one more import line after WebDataService, for example
        // "java.util.Locale".
        StringBuffer tmp = new StringBuffer(CLAZZ_PACKAGE);
        // add execute and other java-import required
        tmp.append(beanImport("com.inet.xportal.dataservice.WebDataService", useLocale));
        // add src and class file producer and class-name
        tmp.append(String.format(CLAZSTART_BODY,
                methodName + " extends WebDataService "));
        // The field is final and is set only by the generated constructor, which takes the same
        // returnType; the getData override returns it, so "LocaleLayer" with "Locale" yields a
        // class whose getData hands back the Locale it was built with.
        tmp.append(String.format(CLAZZ_DECLARE, " final "+returnType, "result"));
        // constructor producer
        tmp.append(String.format("public %s(%s result) {\n", methodName, returnType)).append(
                "this.result = result;\n").append(CLAZZEND_SCOPE);
        // overrid method
        tmp.append("@Override\n").append("public Object getData() {\n")
                .append("return result;\n").append(CLAZZEND_SCOPE);
        // add class end
        tmp.append(CLAZZEND_SCOPE);
        return tmp.toString();
    }


    /**
     * create java-bean class for nested objects<br>
     *
     * @param clz Class-Name
     * @param fields is bean-properties
     * @param book bean import reference
     * @return dynamic {@link String} represent java-bean
     */
    public static String classBuilder(String clz, HashMap<String, String> fields, String... book) {
        // The package is fixed, so clz must be a simple class name.
        StringBuffer tmp =  new StringBuffer(CLAZZ_PACKAGE);
        // add execute and other java-import required
        tmp.append(beanImport(book));
        // add class
        tmp.append(String.format(CLAZSTART_BODY, clz));
        // add variables
        tmp.append(beanVariable(fields));
        // add constructor
        tmp.append(beanConstruction(clz, fields));
        // add method getter|setter
        tmp.append(beanProperty(fields));
        // add scope-end
        tmp.append(CLAZZEND_SCOPE);
        return tmp.toString();
    }

    public static String beanImport(String... book) {
        // java.util.* is always imported first so List, Set, Map and their implementations
        // resolve; a book entry equal to it is skipped, but other duplicates are written as given.
        StringBuffer tmp = new StringBuffer(String.format(DATATYP_IMPORT, "java.util.*"));
        if(book != null && book.length >0) {
            for(String type: book) {
                if(type.equals("java.util.*"))continue;
                tmp.append(String.format(DATATYP_IMPORT, type));
            }
        }
        return tmp.toString();
    }

    public static String beanConstruction(String clz, HashMap<String, String> fields) {
        StringBuffer tmp = new StringBuffer(String.format(CLAZZ_CONSTRUCT, clz));
        if(fields != null && !fields.isEmpty()) {
            for(String field : fields.keySet()) {
                // The lower-cased copy is used only for matching; the generated text keeps the
                // original spelling.
                String type= fields.get(field).toLowerCase();
                // These simple types are left at Java defaults (zero, false or null, including
                // Date), so the constructor does not create them.
                if("integer".equals(type) || "int".equals(type)
                        || "long".equals(type) || "date".equals(type)
                        || "string".equals(type) || "char".equals(type)
                        || "float".equals(type) || "boolean".equals(type)
                        || "double".equals(type) || "short".equals(type)
                        || "byte".equals(type) || "character".equals(type))
                    continue;
                if(type.startsWith("list")) {
                    // "List<String>" for field items becomes "this.items = new
                    // ArrayList<String>();"; Set and Map map to HashSet and HashMap in the same
                    // way.
                    tmp.append(String.format(OBJCT_CONSTRUCT, field, fields.get(field).replace("List", "ArrayList")));
                }else if(type.startsWith("set")) {
                    tmp.append(String.format(OBJCT_CONSTRUCT, field, fields.get(field).replace("Set", "HashSet")));
                }else if(type.startsWith("map")) {
                    tmp.append(String.format(OBJCT_CONSTRUCT, field, fields.get(field).replace("Map", "HashMap")));
                }else {
                    // Any other type gets a no-argument construction, for example "this.address =
                    // new Address();", so the generated code compiles only if that type has an
                    // accessible no-arg constructor.
                    tmp.append(String.format(OBJCT_CONSTRUCT, field, fields.get(field)));
                }

            }
        }
        tmp.append(CLAZZEND_SCOPE);
        return tmp.toString();
    }

    public static String beanVariable(HashMap<String, String> bean) {
        StringBuffer tmp = new StringBuffer();
        if(bean != null && !bean.isEmpty()) {
            for(String field : bean.keySet()) {
                // The type comes before the name, giving lines such as "private List<String>
                // items;".
                tmp.append(String.format(CLAZZ_DECLARE, bean.get(field), field));
            }
        }
        return tmp.toString();
    }

    public static String beanProperty(HashMap<String, String> bean) {
        StringBuffer tmp = new StringBuffer();
        if(bean != null && !bean.isEmpty()) {
            for(String beanName : bean.keySet()) {
                // Index 0 keeps the field name for the assignment and index 1 is the capitalized
                // form used in the method names, so "items" yields setItems and getItems.
                String[] dcase = toFirstUpcase(beanName);
                tmp.append(String.format(SET_PROPERTY, dcase[1],
                        bean.get(beanName), dcase[0]));
                tmp.append(String.format(GET_PROPERTY, dcase[1],
                        bean.get(beanName), dcase[0]));
            }
        }
        return tmp.toString();
    }

    public static String[] toFirstUpcase(String name) {
        // Only the first character of the upper-cased name is kept; an empty name throws
        // StringIndexOutOfBoundsException from charAt(0).
        return new String[] {name, name.toUpperCase().charAt(0) + name.substring(1)};
    }
}
