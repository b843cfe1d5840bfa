/*
 * Parses a URL-encoded form body once, when the object is constructed, into a name-to-value map
 * that the getters read.
 */
package at.draverel.toolkit.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpFormParser {
    private final Map<String, String> content;
    
    public HttpFormParser(HttpEntity body) throws Exception {
        content = decode(body);
    }
    
    private Map<String, String> decode(HttpEntity body) throws DecoderException, IOException {
        // Reads the entity's content. A repeated field name keeps only its last value, because
        // each later put overwrites the earlier one.
        List<NameValuePair> list = URLEncodedUtils.parse(body);
        Map<String, String> content = new HashMap<String, String>();
        
        for (NameValuePair pair : list)
            content.put(pair.getName(), pair.getValue());
        
        return content;
    }
    
    public String getValue(String key) {
        return content.get(key);
    }

    public boolean getBooleanValue(String key) {
        // True only when the field is present with the value "on", as in "remember=on"; a missing
        // field or any other value gives false.
        return content.get(key) != null && content.get(key).equals("on");
    }
}
