package com.inet.xportal.web.swagger.util;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.converter.ModelConverters;
import io.swagger.models.ArrayModel;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;
import io.swagger.models.Tag;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.StringProperty;
import io.swagger.util.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class in the SwaggerUtils Class project. Contains some help methods to get Annotations from methods.
 */
public class Utils {

    /**
     * This method will find all Annotations for a giving method.
     *
     * @param method the method to get all Annotations from
     * @return an 2D-array of all found Annotations
     */
    public static Annotation[][] findParamAnnotations(Method method) {
        // Starts with the method's own annotations and walks up the overridden chain. Each
        // ancestor's annotations go before the current ones, so the top-most declaration comes
        // first for each parameter.
        Annotation[][] annotations = method.getParameterAnnotations();
        Method overridedMethod = ReflectionUtils.getOverriddenMethod(method);
        while (overridedMethod != null) {
            annotations = merge(overridedMethod.getParameterAnnotations(), annotations);
            overridedMethod = ReflectionUtils.getOverriddenMethod(overridedMethod);
        }
        return annotations;
    }

    /**
     * Merge two Annotation 2D-Arrays into one
     *
     * @param annotations1 the first Annotation array
     * @param annotations2 the second Annotation array
     * @return a fusion of both arrays
     */
    public static Annotation[][] merge(Annotation[][] annotations1, Annotation[][] annotations2) {
        // The result has one slot per parameter of annotations1. Both arrays are indexed in
        // parallel, so annotations2 needs at least as many entries.
        Annotation[][] result = new Annotation[annotations1.length][];
        for (int i = 0; i < annotations1.length; i++) {
            result[i] = merge(annotations1[i], annotations2[i]);
        }
        return result;
    }

    /**
     * Merge two Annotation arrays into one
     *
     * @param annotations1 the first Annotation array
     * @param annotations2 the second Annotation array
     * @return an array with content of both
     */
    public static Annotation[] merge(Annotation[] annotations1, Annotation[] annotations2) {
        // Duplicates are kept: the same annotation type can appear once from each array, in
        // annotations1-then-annotations2 order.
        List<Annotation> result = new ArrayList<Annotation>();
        result.addAll(Arrays.asList(annotations1));
        result.addAll(Arrays.asList(annotations2));
        return result.toArray(new Annotation[0]);
    }

    /**
     * Find a specific annotation on a class
     *
     * @param iClass the class to get the annotation from
     * @param annotation the annotation of the searched type
     * @param <T> the type of the annotation
     * @return the first found annotation of the given type
     */
    public static <T extends Annotation> T findAnnotation(Class<?> iClass, Class<T> annotation) {
        // Gives null rather than throwing when the annotation is absent.
        if (iClass.isAnnotationPresent(annotation)) {
            return iClass.getAnnotation(annotation);
        } else {
            return null;
        }
    }

    /**
     * Find a specific annotation on a Method
     *
     * @param iMethod the method to get the annotation from
     * @param annotation the annotation of the searched type
     * @param <T> the type of the annotation
     * @return the first found annotation of the given type
     */
    public static <T extends Annotation> T findAnnotation(Method iMethod, Class<T> annotation) {
        if (iMethod.isAnnotationPresent(annotation)) {
            return iMethod.getAnnotation(annotation);
        } else {
            return null;
        }
    }

    /**
     * Find a specific annotation on a Field
     *
     * @param iField the field to get the annotation from
     * @param annotation the annotation of the searched type
     * @param <T> the type of the annotation
     * @return the first found annotation of the given type
     */
    public static <T extends Annotation> T findAnnotation(Field iField, Class<T> annotation) {
        if (iField.isAnnotationPresent(annotation)) {
            return iField.getAnnotation(annotation);
        } else {
            return null;
        }
    }

    /**
     * Util method to sort the swagger paths. The response messages are also sorted.
     * @param swagger Swagger Configuration to sort
     */

    public static void sortSwagger(final Swagger swagger) {
        // Nothing to sort, so the configuration is left as is.
        if(swagger == null || swagger.getPaths() == null) {
            return;
        }

        // Replaces the paths with a TreeMap keyed by path string, so iteration follows natural
        // String order.
        TreeMap<String, Path> sortedPaths = new TreeMap<>();
        if(swagger.getPaths() == null)
            return;
        sortedPaths.putAll(swagger.getPaths());
        swagger.paths(sortedPaths);

        // sort each response message
        for (Path path: swagger.getPaths().values()) {
            // Each entry becomes a Path getter name, e.g. "Get" gives getGet. A verb without such
            // a getter is skipped silently, and verbs not listed keep their response order.
            String pathVerbs[] = {"Get", "Delete", "Post", "Put", "Options", "Patch"};
            for(String verb: pathVerbs) {
                sortResponses(path, verb);
            }
        }

        // sort all definitions
        if(swagger.getDefinitions() != null) {
            TreeMap<String, Model> sortedDefinitions = new TreeMap<>();
            sortedDefinitions.putAll(swagger.getDefinitions());
            swagger.setDefinitions(sortedDefinitions);
        }

        // sort tags
        if(swagger.getTags() != null) {
            // Tags are ordered case-insensitively by their toString form.
            Collections.sort(swagger.getTags(), new Comparator<Tag>() {
                @Override
                public int compare(Tag o1, Tag o2) {
                    return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
                }
            });
        }
    }

    /**
     * Util method to sort the swagger response messages
     * @param currentPath current path
     * @param verb  HTTP verb to retrieve operation
     */
    private static void sortResponses(final Path currentPath, String verb) {

        try {
            // Reflection lets one helper serve every verb. A missing getter or a failed call
            // leaves the operation unchanged.
            Method method = Path.class.getDeclaredMethod("get" + verb);
            Operation operation = (Operation)method.invoke(currentPath);
            if(operation == null)
                return;
            Map<String, Response> responses = operation.getResponses();
            TreeMap<String, Response> sortedResponses = new TreeMap<>();
            // Response codes are String keys, so the order is lexicographic, e.g. "200" before
            // "404" before "default".
            sortedResponses.putAll(responses);
            operation.setResponses(sortedResponses);
        } catch ( NoSuchMethodException | InvocationTargetException | IllegalAccessException e ) {
            // do nothing
        }
    }

    /**
     * With binary file upload the parameter may be a byte array. For an octet-stream body parameter whose
     * schema is an array of bytes, the ArrayModel is exchanged against a generic binary model
     * (type "string", format "byte").
     *
     * @param operation
     * @param inputParameter
     * @return the changed or the unchanged parameter.
     */
    public static Parameter replaceArrayModelForOctetStream(Operation operation, Parameter inputParameter) {
        // Only body parameters of operations that consume application/octet-stream are considered;
        // anything else is returned as is.
        if(inputParameter instanceof BodyParameter &&
            operation.getConsumes() != null &&
            operation.getConsumes().contains("application/octet-stream")) {

            BodyParameter parameter = (BodyParameter)inputParameter;
            Model modelSchema = parameter.getSchema();
            if(modelSchema instanceof ArrayModel) {
                ArrayModel arrayModel = (ArrayModel)modelSchema;
                Property propertyModel = arrayModel.getItems();
                // Only an array whose items are string/byte is replaced. The parameter is changed
                // in place and the same instance is returned.
                if(propertyModel != null && "byte".equals(propertyModel.getFormat()) && "string".equals(propertyModel.getType())) {
                    ModelImpl model = new ModelImpl() ;
                    model.setFormat("byte");
                    model.setType("string");
                    parameter.setSchema(model);
                }
            }
        }
        return inputParameter;
    }


    public static Map<String, Model> readAllModels(Type type)
    {
        // A null result from the converters is returned as is. Otherwise the models are
        // post-processed for @JsonTypeInfo.
        Map<String, Model> models = ModelConverters.getInstance().readAll(type);

        // handle @JsonTypeInfo
        if( models != null )
        {
            handleJsonTypeInfo( type, models );
        }

        return models;
    }

    public static void handleJsonTypeInfo(Type type, Map<String, Model> models)
    {
        // Recurses into generic arguments, e.g. List<Foo> handles Foo. Arrays are unwrapped one
        // level only.
        if( type instanceof ParameterizedType )
        {
            Type[] arguments = ( (ParameterizedType)type ).getActualTypeArguments();
            for( Type subType : arguments )
            {
                handleJsonTypeInfo( subType, models );
            }
        }
        else if( type instanceof Class )
        {
            Class<?> clazz = (Class<?>)type;
            if( clazz.isArray() )
            {
                clazz = clazz.getComponentType();
            }
            JsonTypeInfo jsonTypeInfo = clazz.getAnnotation( JsonTypeInfo.class );
            // The type property is added only when it is named, and not for EXISTING_PROPERTY,
            // where the class already declares it.
            if( jsonTypeInfo != null && !StringUtils.isEmpty( jsonTypeInfo.property() ) )
            {
                JsonTypeInfo.As include = jsonTypeInfo.include();
                if( !include.equals( JsonTypeInfo.As.EXISTING_PROPERTY ) )
                {
                    // Models are looked up by the class's simple name. A property already present
                    // under that name is left untouched, and the added one is a plain string.
                    Model model = models.get( clazz.getSimpleName() );
                    Map<String, Property> properties = model != null ? model.getProperties() : null;
                    if( properties != null && !properties.containsKey( jsonTypeInfo.property() ) )
                    {
                        properties.put( jsonTypeInfo.property(), new StringProperty() );
                    }
                }
            }
        }
    }

}
