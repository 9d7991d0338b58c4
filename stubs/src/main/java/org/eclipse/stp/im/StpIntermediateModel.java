// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class StpIntermediateModel extends ImObject {

	StpIntermediateModel(EClass eClass) {
		super(eClass);
	}

	public EList<ServiceBinding> getServicebindings() {
		return list("servicebindings");
	}

	public ProcessCollection getProcessCollection() {
		return (ProcessCollection) get("processCollection");
	}
}
