// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public class TransitionUnderCondition extends Transition {

	TransitionUnderCondition(EClass eClass) {
		super(eClass);
	}

	public Condition getCondition() {
		return (Condition) get("condition");
	}
}
