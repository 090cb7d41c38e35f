/*
 * Extends the scannotation index so that, besides what the base class records, each target
 * reported with annotations also keeps a map from annotation type name to the javassist Annotation
 * itself. populate fills these maps as the base scanner reports annotations, and the two
 * getAnnotationsIndex methods read them back, either whole or filtered by type name.
 */
package com.inet.xportal.web.scannotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javassist.bytecode.annotation.Annotation;

import org.scannotation.AnnotationDB;

public class XAnnotationDB extends AnnotationDB {

    private static final long                           serialVersionUID = -481544873487622513L;

    /**
     * Keyed by the target name passed to populate, then by annotation type name; a later
     * annotation of the same type on the same target replaces the earlier one.
     */
    private HashMap<String, HashMap<String, Annotation>> caches          = new HashMap<String, HashMap<String, Annotation>>();

    @Override
    protected void populate(Annotation[] anns, String currentTarget) {
        super.populate(anns, currentTarget);
        if (anns == null) {
            return;
        }

        // Reuse the target's existing map so that annotations reported in several calls for one
        // target add up instead of overwriting each other.
        HashMap<String, Annotation> map = caches.get(currentTarget);
        if (map == null) {
            map = new HashMap<String, Annotation>();
        }

        for (Annotation annotation : anns) {
            map.put(annotation.getTypeName(), annotation);
        }

        caches.put(currentTarget, map);

    }

    public HashMap<String, HashMap<String, Annotation>> getAnnotationsIndex() {
        return caches;
    }

    /**
     * Returns null when nothing is cached, and skips targets with empty maps. If clss is null,
     * every annotation is listed; otherwise only matching type names are listed, and a target with
     * no match still gets an empty list. Calling with no arguments passes an empty array, not
     * null, so each target gets an empty list.
     */
    public HashMap<String, List<Annotation>> getAnnotationsIndex(String... clss) {
        if (caches == null || caches.isEmpty()) {
            return null;
        }

        HashMap<String, List<Annotation>> rtn = new HashMap<String, List<Annotation>>();
        for (String key : caches.keySet()) {
            HashMap<String, Annotation> vo = caches.get(key);
            if (vo == null || vo.isEmpty()) {
                continue;
            }

            List<Annotation> annotations = new ArrayList<Annotation>();
            if (clss == null) {
                for (String name : vo.keySet()) {
                    annotations.add(vo.get(name));
                }
            } else {
                for (String name : clss) {
                    if (vo.containsKey(name)) {
                        annotations.add(vo.get(name));
                    }
                }
            }

            rtn.put(key, annotations);
        }

        return rtn;
    }

}
