package org.obrinix.im.out.jbi.smx.utils;

/**
 * What the runtime-specific document says of one runtime property: the intermediate-model property it
 * comes from, the runtime name it is written under and whether it is required.
 */
public interface IPropertyMap {

	String getImModelName();

	String getRuntimeName();

	boolean isRequired();
}
