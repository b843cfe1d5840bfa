package at.draverel.toolkit.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpFormParser
	{
	private final Map<String, String> content;

	/**
	 * @param body {@link HttpEntity}
	 *
	 * @throws Exception
	 */
	public HttpFormParser( HttpEntity body ) throws Exception
		{
		content = decode( body );
		}

	/**
	 * @param body {@link HttpEntity}
	 *
	 * @return Map<String, String>
	 *
	 * @throws DecoderException
	 * @throws IOException
	 */
	private Map<String, String> decode( HttpEntity body ) throws DecoderException, IOException
		{
		List<NameValuePair> list = URLEncodedUtils.parse( body );
		Map<String, String> content = new HashMap<String, String>();
		for ( NameValuePair pair : list )
			{
			// Duplicate names keep the last value; a name without "=" maps to null.
			content.put( pair.getName(), pair.getValue() );
			}
		return content;
		}

	/**
	 * @return a replica of the Map
	 */
	public Map<String, String> getContent()
		{
		// A copy, so callers cannot change the parsed content.
		return new HashMap<String, String>( content );
		}

	/**
	 * @param key Key
	 *
	 * @return String Value of the corresponding key or null
	 */
	public String getValue( String key )
		{
		return content.get( key );
		}

	/**
	 * @param key Key
	 *
	 * @return true or false
	 */
	public boolean getBooleanValue( String key )
		{
		// Case-sensitive: only "on", as sent for checked HTML checkboxes, or "true" count; missing
		// keys give false.
		return ( content.get( key ) != null && ( content.get( key ).equals( "on" ) || content.get( key ).equals( "true" ) ) );
		}

	}
