// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

public class Step extends ImObject {

	Step(EClass eClass) {
		super(eClass);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	public EList<ServiceBinding> getStepbindings() {
		return list("stepbindings");
	}

	/** The transitions whose source is this step: Transition.setSource adds to it. */
	public EList<Transition> getSourceTransitions() {
		return list("sourceTransitions");
	}

	public EMap<String, Property> getProperties() {
		return properties();
	}
}
