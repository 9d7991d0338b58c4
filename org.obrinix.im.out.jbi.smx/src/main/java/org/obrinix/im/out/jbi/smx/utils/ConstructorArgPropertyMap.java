package org.obrinix.im.out.jbi.smx.utils;

/**
 * A value handed to the enclosing bean's constructor rather than set as a property.
 */
public class ConstructorArgPropertyMap extends SimplePropertyMap {

	public ConstructorArgPropertyMap(String imModelName, String runtimeName, boolean required) {
		super(imModelName, runtimeName, required);
	}
}
