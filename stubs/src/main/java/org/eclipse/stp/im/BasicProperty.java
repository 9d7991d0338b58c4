// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public class BasicProperty extends Property {

	BasicProperty(EClass eClass) {
		super(eClass);
	}

	public String getKey() {
		return (String) get("key");
	}

	public void setKey(String key) {
		set("key", key);
	}

	public void setValue(String value) {
		set("value", value);
	}
}
