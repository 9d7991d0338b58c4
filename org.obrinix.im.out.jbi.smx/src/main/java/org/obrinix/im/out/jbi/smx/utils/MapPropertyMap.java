package org.obrinix.im.out.jbi.smx.utils;

/**
 * A map property whose values are beans, keyed by their bean property mapEntryKey.
 */
public class MapPropertyMap extends ListPropertyMap {
	private String mapEntryKey;

	public MapPropertyMap(String imModelName, String runtimeName, boolean required) {
		super(imModelName, runtimeName, required);
	}

	public void setMapEntryKey(String mapEntryKey) {
		this.mapEntryKey = mapEntryKey;
	}
}
