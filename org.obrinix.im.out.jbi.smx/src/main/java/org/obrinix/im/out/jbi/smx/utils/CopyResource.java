package org.obrinix.im.out.jbi.smx.utils;

/**
 * A project file that goes into the service unit: the step property identifyingProperty names it.
 */
public class CopyResource {
	private final String identifyingProperty;

	public CopyResource(String identifyingProperty) {
		this.identifyingProperty = identifyingProperty;
	}

	public String getIdentifyingProperty() {
		return identifyingProperty;
	}
}
