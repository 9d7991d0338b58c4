// Part of the STP intermediate model stand-in (org.eclipse.stp.im): the base of its objects, whose features
// EMF stores as it does for any dynamic object.
package org.eclipse.stp.im;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public abstract class ImObject extends DynamicEObjectImpl {

	ImObject(EClass eClass) {
		super(eClass);
	}

	Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	@SuppressWarnings("unchecked")
	<T> EList<T> list(String feature) {
		return (EList<T>) get(feature);
	}

	@SuppressWarnings("unchecked")
	EMap<String, Property> properties() {
		return (EMap<String, Property>) get("properties");
	}

	void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}
}
