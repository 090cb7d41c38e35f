/*
 * Collects URLs of jars, class files and directory contents from a servlet context, a file-system
 * directory or a classpath package, then scans them with XAnnotationDB to find annotated classes.
 * The URL collectors append into a list and convert it to an array at the end. One classFinder
 * overload walks directories. The other two scan URLs and return either an annotation index or
 * loaded Class objects. Most I/O and class-loading failures are either rethrown unchecked or
 * dropped, depending on the method.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.web.scannotation.XAnnotationDB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.MemberValue;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Scan all of annotation classes.
 * 
 * 
 * 
 */
public abstract class AnnotationUtil {

	/**
	 * Scan web class from context resource
	 * 
	 * @param context       servlet context
	 * @param classes       urls result
	 * @param scanningPaths web path contained resources
	 */
	public static void scanWebClassURL(final ServletContext context, List<URL> classes, String scanningPaths) {
		// getResourcePaths lists only the direct children of the given path. A
		// MalformedURLException is rethrown unchecked and ends the whole scan.
		Set<?> paths = context.getResourcePaths(scanningPaths);
		if (!CollectionUtils.isEmpty(paths)) {
			for (Object path : paths) {
				try {
					String str_path = (String) path;
					if (str_path.endsWith(".class")) {
						classes.add(context.getResource(str_path));
					} else if (str_path.indexOf(".") < 0) {
						scanWebClassURL(context, classes, str_path);
					}
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public static URL[] scanWebURL(final ServletContext context) {
		/* class and jar scanner */
		List<URL> classes = new ArrayList<URL>();
		// Every entry under /WEB-INF/lib is added whatever its extension. They are added before
		// the class files, so jars come first in the returned array.
		Set<?> paths = context.getResourcePaths("/WEB-INF/lib");
		if (!CollectionUtils.isEmpty(paths)) {
			for (Object path : paths) {
				try {
					classes.add(context.getResource((String) path));
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}
		}
		scanWebClassURL(context, classes, "/WEB-INF/classes/");
		return classes.toArray(new URL[] {});
	}

	public static URL[] scanLibURL(final String path) {
		// An empty context means no package scan, so only the directory's files are returned.
		return scanLibURL(path, "");
	}

	public static URL[] scanLibURL(final String path, final String context, final String... ignores) {
		/* class and jar scanner */
		List<URL> classes = new ArrayList<URL>();
		// A null extension filter with recursive set to false lists every direct file of the
		// directory, not its subdirectories.
		Collection<File> files = FileUtils.listFiles(new File(path), null, false);
		if (!CollectionUtils.isEmpty(files)) {
			// Ignores are matched against the bare file name, exactly and case-sensitively.
			List<String> exFilesList = (ignores != null && ignores.length > 0) ? CollectionUtils.asList(ignores) : new ArrayList<String>();
			for (File jar : files) {
				if (!exFilesList.contains(jar.getName())) {
					try {
						classes.add(jar.toURI().toURL());
					} catch (MalformedURLException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}

		if (org.apache.shiro.util.StringUtils.hasLength(context)) {
			// Any failure in the package scan is swallowed, so the directory URLs gathered above
			// are still returned.
			try {
				// Get the resource locations of the package
				Enumeration<URL> locations = Thread.currentThread().getContextClassLoader().getResources(context.replace('.', '/'));
				while (locations.hasMoreElements()) {
					URL file = locations.nextElement();
					// Skip locations inside jar files
					if (!file.getFile().contains(".jar!")) {
						File pathExisting = new File(file.toURI().getPath());
						// Find the classes
						File[] subpathFiles = pathExisting.listFiles();
						if (subpathFiles != null) {
							for (File subpathfile : subpathFiles) {
								classFinder(classes, subpathfile);
							}
						}
					}
				}
			} catch (Throwable x) {
				/* nothing */
			}
		}
		return classes.toArray(new URL[] {});
	}

	/**
	 * Recurses through directories and adds every regular file, not only .class files.
	 */
	public static void classFinder(List<URL> classes, File subpathfile) {
		if (subpathfile.isDirectory()) {
			File[] others = subpathfile.listFiles();
			if (others != null) {
				for (File other : others) {
					classFinder(classes, other);
				}
			}
		} else {
			try {
				classes.add(subpathfile.toURI().toURL());
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Scans every archive and then keeps only classes whose annotation list is non-empty. An empty
	 * index is returned as it is.
	 */
	public static HashMap<String, List<Annotation>> classFinder(URL[] urls, String... annotations) throws IOException {
		XAnnotationDB db = new XAnnotationDB();
		db.scanArchives(urls);
		final HashMap<String, List<Annotation>> annotationIndex = db.getAnnotationsIndex(annotations);
		if (!CollectionUtils.isEmpty(annotationIndex)) {
			final HashMap<String, List<Annotation>> scannedAnnotationIndex = new HashMap<String, List<Annotation>>();
			for (final String classname : annotationIndex.keySet()) {
				if (!CollectionUtils.isEmpty(annotationIndex.get(classname))) {
					scannedAnnotationIndex.put(classname, annotationIndex.get(classname));
				}
			}
			return scannedAnnotationIndex;
		}
		return annotationIndex;
	}

	/**
	 * 
	 * Scan annotation class in class URLs of a package.
	 * 
	 * @param classURLs      URLs of class.
	 * @param annotatedClass the class with a particul annotation.
	 */
	public static List<Class<?>> classFinder(final Map<String, URL> classURLs, final String annotatedClass) {
		/* convert class urls to class list */
		final List<Class<?>> foundClasses = new ArrayList<Class<?>>();
		// Only class-level annotations are indexed.
		final XAnnotationDB annotationDB = new XAnnotationDB();
		annotationDB.setScanClassAnnotations(true);
		annotationDB.setScanFieldAnnotations(false);
		annotationDB.setScanMethodAnnotations(false);
		annotationDB.setScanParameterAnnotations(false);
		for (String classname : classURLs.keySet()) {
			final URL classURL = classURLs.get(classname);
			try (InputStream input = classURL.openStream()) {
				if (input != null) {
					// The same database builds up across iterations, so each query can include
					// earlier classes. The contains check below stops duplicates.
					annotationDB.scanClass(input);
					final HashMap<String, List<Annotation>> annotationIndex = annotationDB.getAnnotationsIndex(annotatedClass);
					if (!CollectionUtils.isEmpty(annotationIndex)) {
						for (final String appClass : annotationIndex.keySet()) {
							if (!CollectionUtils.isEmpty(annotationIndex.get(appClass))) {
								// Any read or load failure for a URL is swallowed, so that class
								// is simply missing from the result.
								final Class<?> resultCliz = ClassUtils.forName(appClass);
								if (!foundClasses.contains(resultCliz)) {
									foundClasses.add(resultCliz);
								}
							}
						}
					}
				}
			} catch (Throwable ex) {

			}
		}
		return foundClasses;
	}

	public static MemberValue getMemberValue(Annotation annot, String name) {
		return annot.getMemberValue(name);
	}

}
