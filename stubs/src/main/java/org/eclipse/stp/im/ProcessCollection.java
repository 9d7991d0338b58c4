// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class ProcessCollection extends ImObject {

	ProcessCollection(EClass eClass) {
		super(eClass);
	}

	public EList<Process> getProcesses() {
		return list("processes");
	}
}
