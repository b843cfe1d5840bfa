package at.draverel.toolkit.reflection;

import java.lang.annotation.Annotation;
import java.util.Collection;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

/**
 * Finds classes by their annotations.
 */
public class ClassFinder
{

    /**
     * Finds all the classes within a package that is annotated with a specific annotation type.
     */
    public static Collection<Class<?>> findClassesAnnotatedWith(
            String packagePrefix, Class<? extends Annotation> annotationClass) {
        Reflections reflections = new Reflections(packagePrefix,
                new Scanner[0]);
        return reflections.getTypesAnnotatedWith(annotationClass);
    }

}
