/*
 * Builds the list of custom field keys either from a semicolon-separated string or from a file
 * with one key per line. Only keys that start with a lowercase letter followed by letters and
 * digits are kept. Invalid or empty entries are skipped with a warning instead of failing, and the
 * result is exposed read-only.
 */
package at.draverel.esl.persistence;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import joptsimple.internal.Strings;

public class CustomFieldsDefinition {

    static ESLLogger logger = ESLLogger.getLogger(CustomFieldsDefinition.class);
    
    private final List<String> customFields = new ArrayList<String>();
    
    public CustomFieldsDefinition(String customFieldsDefinition) {
        // Splitting "a; b;;Bad" gives a, b, an empty entry and Bad. checkCustomField drops the
        // empty entry and Bad, leaving a and b.
        Iterable<String> customFields = Splitter.on(";").trimResults().split(customFieldsDefinition);
        Iterables.addAll(this.customFields, Iterables.filter(customFields, new Predicate<String>() {
            @Override
            public boolean apply(String field) {
                return checkCustomField(field);
            }
        }));
    }

    /**
     * Any read failure, including a missing file or a null argument, becomes an
     * InitializationException. readCustomFields closes the reader.
     */
    public CustomFieldsDefinition(File customFieldDefinitionFile) throws InitializationException {
        try {
            customFields.addAll(readCustomFields(new BufferedReader(new FileReader(customFieldDefinitionFile))));
        } catch (FileNotFoundException exc) {
            throw new InitializationException(exc);
        } catch (IOException exc) {
            throw new InitializationException(exc);
        } catch (RuntimeException exc) {
            throw new InitializationException(exc);
        }
    }

    public List<String> getCustomFields() {
        // A read-only view over the internal list, not a copy.
        return Collections.unmodifiableList(customFields);
    }

    private List<String> readCustomFields(BufferedReader reader) throws IOException {
        List<String> customFields = new ArrayList<String>();
        try {
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                // Blank lines and lines starting with # are comments and are skipped silently,
                // unlike invalid keys, which log a warning.
                if (!(line.isEmpty() || line.startsWith("#"))) {
                    if (checkCustomField(line)) {
                        customFields.add(line);                        
                    }
                }
                line = reader.readLine();
            }
        } finally {
            StreamUtils.close(reader);
        }
        return customFields;
    }
    
    private boolean checkCustomField(String field) {
        if (Strings.isNullOrEmpty(field)) {
            logger.warn("Ignoring empty custom field");
            return false;
        }
        // Keys such as temp2 or maxValue pass, while Temp, 2temp and my_field are rejected.
        if (!field.matches("[a-z][A-Za-z0-9]*")) {
            logger.warn("Ignoring custom field '%s' with illegal characters", field);
            return false;
        }        
        return true;
    }
}
