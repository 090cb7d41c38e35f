/*
 * Static reflection helpers: deciding whether a type counts as primitive, turning text into a
 * value through java.beans property editors, testing subclass relations, reading runtime-visible
 * annotations directly from class bytecode, calling methods by name, and finding the first generic
 * argument of an implemented interface. The methods share no state except the logger. Each one
 * catches its own failures and returns null or false instead of throwing, so callers must check
 * the result. annotation first checks the bytecode against a scannotation index and only then
 * parses it again with javassist to get the annotation object.
 */
package com.inet.xportal.web.util;

import com.google.gson.internal.Primitives;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.FieldInfo;
import javassist.bytecode.annotation.Annotation;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.shiro.util.ClassUtils;
import org.scannotation.AnnotationDB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ClazzUtils contain basic logic of dynamic beans<br>
 * such as<br>
 * primitive conversion, bytecode annotation reader<br>
 * reflective method execution<br>
 *
 */
public class ClazzUtils {

    private final static Logger                                logger  = LoggerFactory
            .getLogger(ClazzUtils.class);

    public final static String PARAM_TYPE                              = "paramType";
    public final static String PARAM_VALUE                             = "paramValue";


    /**
     * String counts as primitive here, along with primitive classes and their wrappers; a Class
     * argument always binds to this overload rather than the Type one.
     */
    public static boolean primitive(Class<?> type) {
        return String.class.equals(type) || Primitives.isPrimitive(type) || Primitives.isWrapperType(type);
    }

    /**
     * Unlike the Class overload, String is not counted here.
     */
    public static boolean primitive(Type type) {
        return Primitives.isPrimitive(type) || Primitives.isWrapperType(type);
    }

    public static Object string2Primitive(Class<?> clz, String val) {
        try {
            // findEditor gives null when no editor is registered, and the NullPointerException
            // that follows is caught like any setAsText parse error, so both cases return null;
            // for example int.class with "42" gives an Integer 42.
            PropertyEditor editor = PropertyEditorManager.findEditor(clz);
            editor.setAsText(val);
            return editor.getValue();
        }catch (Throwable ex) {
            return null;
        }
    }

    public static boolean isExtendedFrom(Class<?> unknown, Class<?> superClass) {
        try {
            // asSubclass returns the class itself when it is assignable, including the same class,
            // and throws ClassCastException otherwise.
            return unknown.asSubclass(superClass) != null;
        }catch (ClassCastException ex) {
            return false;
        }
    }
    /**
     *
     * @param code class bytecode
     * @param anoname annotation class name
     * @param onfield look up the annotation on fields instead of the class
     * @return the found {@link Annotation} or null
     */
    public static Annotation annotation(byte[] code, String anoname, boolean onfield) {
        try {
            // The index covers the annotation names found anywhere in the scanned class, so a name
            // that is absent returns null without a full javassist parse.
            AnnotationDB db = new AnnotationDB();
            db.scanClass(new ByteArrayInputStream(code));
            if(!db.getAnnotationIndex().containsKey(anoname)) {
                return null;// check anno by his name
            }
            // A fresh stream over the same bytes is needed because the scan above consumed the
            // first one.
            ClassFile cf = new ClassFile(new DataInputStream(new ByteArrayInputStream(code)));
            AnnotationsAttribute attrs = null;
            if(onfield) {
                // Fields are checked in the order getFields lists them, and the first field
                // carrying the annotation wins; if none matches, attrs is left holding the last
                // field's attribute or null, and the lookup below then also gives null.
                for(Object field: cf.getFields()) {
                    if(field instanceof FieldInfo) {
                        attrs = (AnnotationsAttribute)((FieldInfo)field).getAttribute(AnnotationsAttribute.visibleTag);
                        if(attrs != null) {
                            Annotation ao = attrs.getAnnotation(anoname);
                            if(ao != null) {
                                return ao;
                            }
                        }
                    }
                }
            }else {
                // Only the runtime-visible attribute is read, so annotations with CLASS retention,
                // which are stored under the invisible tag, are never returned.
                attrs = (AnnotationsAttribute)cf.getAttribute(AnnotationsAttribute.visibleTag);
            }
            if (attrs == null)
                return null;
            return attrs.getAnnotation(anoname);
        }catch(Exception ex) {
            return null;
        }
    }

    public static Annotation annotation(byte[] code, String name) {
        return annotation(code, name, false);
    }

    public static Object methodExecute(Object bean, String methodName, Class<?>[] paramTypes, Object[] paramValues){
        try{
            // MethodUtils takes the values before the types; any failure, including an exception
            // thrown by the called method, is logged with its stack trace and gives null, the same
            // result as a method that returns null or void.
            return MethodUtils.invokeMethod(bean, methodName, paramValues, paramTypes);
        }catch(Throwable ex){
            logger.warn("Method {} is not executed!", methodName, ex);
        }
        return null;
    }

    public static Object methodExecute(Object bean, String methodName, Object[] paramValues){
        try{
            // Without explicit types, MethodUtils matches a compatible method from the runtime
            // classes of the argument values.
            return MethodUtils.invokeMethod(bean, methodName, paramValues);
        }catch(Throwable ex){
            logger.warn("Method {} is not executed!", methodName, ex);
        }
        return null;
    }



    /**
     * Return class parameterized of {@code clz} or null
     *
     * @param clz is implements {@link Class} with generics
     * @param genericClz is generics {@link Class}
     * @return {@link Class}
     */
    public static Class<?> getParameterized(Class<?> clz, Class<?> genericClz) {
        // Only interfaces declared directly on clz are checked, not those of its superclasses; a
        // match is made by type-name prefix, so Comparator matches
        // "java.util.Comparator<com.x.Foo>" but not a raw Comparator, which has no "<".
        for(Type type: clz.getGenericInterfaces()){
            if(type.getTypeName().startsWith(genericClz.getName() +"<")){
                // The first type argument's name is loaded through Shiro's ClassUtils, so Foo
                // above yields the class com.x.Foo.
                return ClassUtils.forName(((ParameterizedType)type).getActualTypeArguments()[0].getTypeName());
            }
        }
        return null;
    }

}
