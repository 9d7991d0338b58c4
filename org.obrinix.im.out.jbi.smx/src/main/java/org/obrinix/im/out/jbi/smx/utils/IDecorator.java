package org.obrinix.im.out.jbi.smx.utils;

/**
 * Turns a property's value into the form the runtime expects before it is written.
 */
public interface IDecorator {

	String decorate(String value);
}
