// Part of the STP intermediate model stand-in (org.eclipse.stp.im), built with real EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;

public class ExpressionCondition extends Condition {

	ExpressionCondition(EClass eClass) {
		super(eClass);
	}

	public String getExpression() {
		return (String) get("expression");
	}
}
