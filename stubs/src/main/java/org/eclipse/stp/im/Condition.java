// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public abstract class Condition extends ImObject {

	Condition(EClass eClass) {
		super(eClass);
	}
}
