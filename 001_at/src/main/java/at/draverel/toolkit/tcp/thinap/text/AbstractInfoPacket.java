/*
 * Collects info-packet text headers into an InfoDataCache grouped by category, and exposes, merges
 * or clears that cache.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractInfoPacket extends ThinAPTextPacket {

	private static final String GENERAL_CATEGORY = "GENERAL";

	protected InfoDataCache cache = new InfoDataCache();

	public AbstractInfoPacket(ThinAPPacketIdentifier identifier) {
		super(identifier, new ArrayList<AbstractKey>());
	}

	@Override
	public void setTextHeader(String key, String value) {
		// A key such as Radio_Channel becomes category Radio and key Channel; a key without an
		// underscore keeps its full name under GENERAL, and parts after the second are dropped.
		String[] split = StringUtils.split(key, "_");

		String category = split.length > 1 ? split[0] : GENERAL_CATEGORY;

		String parsedKey = split.length > 1 ? split[1] : key;
		// Each value is a list separated by a comma and a space.
		Iterable<String> values = Splitter.on(", ").split(value);
		
		cache.infoReceived(category, parsedKey, values);
	}

	public String getControllerAddress() {
		List<String> values = cache.getValues(GENERAL_CATEGORY, "Controller");

		// Returns only the first Controller value, or null when none was received.
		return values != null ? values.iterator().next() : null;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public Collection<InfoData> getInfos() {
		return cache.getInfos();
	}

	public void mergeCache(InfoDataCache newCache) {
		cache.mergeCache(newCache);
	}

	public void clearCache() {
		cache.clearCache();
	}

	public InfoDataCache getCache() {
		return cache;
	}
}
