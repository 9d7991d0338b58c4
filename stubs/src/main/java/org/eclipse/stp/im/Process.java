// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

public class Process extends ImObject {

	Process(EClass eClass) {
		super(eClass);
	}

	public String getName() {
		return (String) get("name");
	}

	public EList<Step> getSteps() {
		return list("steps");
	}

	public EList<Transition> getTransitions() {
		return list("transitions");
	}

	public EMap<String, Property> getProperties() {
		return properties();
	}
}
