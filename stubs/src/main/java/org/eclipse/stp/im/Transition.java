// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public class Transition extends ImObject {

	Transition(EClass eClass) {
		super(eClass);
	}

	public Step getSource() {
		return (Step) get("source");
	}

	public Step getTarget() {
		return (Step) get("target");
	}

	/** Also adds this transition to the step's source transitions (the two are opposites). */
	public void setSource(Step source) {
		set("source", source);
	}

	public void setTarget(Step target) {
		set("target", target);
	}
}
