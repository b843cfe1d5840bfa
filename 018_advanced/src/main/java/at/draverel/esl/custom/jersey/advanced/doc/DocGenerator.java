/*
 * Lists the classes the documentation run covers: resource classes whose HTTP-annotated methods
 * get pages, and data types that get type pages, XSD schemas and example files.
 */
package at.draverel.esl.custom.jersey.advanced.doc;

import at.draverel.esl.custom.jersey.advanced.level1.resource.LabelDetailResource;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelData;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataList;
import at.draverel.esl.custom.jersey.advanced.type.ESLLabelDataPagedResult;

public class DocGenerator {

    public static Class<?>[] RESOURCE_CLASSES = {
            LabelDetailResource.class
    };
 
    public static Class<?>[] TYPE_CLASSES = {
            ESLLabelData.class,
            ESLLabelDataPagedResult.class,
            ESLLabelDataList.class
    };

}
