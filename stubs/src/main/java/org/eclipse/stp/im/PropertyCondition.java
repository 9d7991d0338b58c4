// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public class PropertyCondition extends Condition {

	PropertyCondition(EClass eClass) {
		super(eClass);
	}

	public String getPropertyName() {
		return (String) get("propertyName");
	}

	public String getPropertyValue() {
		return (String) get("propertyValue");
	}

	public String getOperator() {
		return (String) get("operator");
	}
}
