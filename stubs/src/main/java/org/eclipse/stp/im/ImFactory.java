// Stand-in for the STP intermediate model's factory (org.eclipse.stp.im): creates the model's objects, also
// for EMF when it loads an *.im file.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class ImFactory extends EFactoryImpl {
	public static final ImFactory eINSTANCE = new ImFactory();

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "StpIntermediateModel": return new StpIntermediateModel(eClass);
		case "ProcessCollection": return new ProcessCollection(eClass);
		case "Process": return new Process(eClass);
		case "Step": return new Step(eClass);
		case "ServiceBinding": return new ServiceBinding(eClass);
		case "BasicProperty": return new BasicProperty(eClass);
		case "Transition": return new Transition(eClass);
		case "TransitionUnderCondition": return new TransitionUnderCondition(eClass);
		case "ExpressionCondition": return new ExpressionCondition(eClass);
		case "PropertyCondition": return new PropertyCondition(eClass);
		// Unlike a generated EMF factory, which throws for a class it does not know, this falls
		// back to EFactoryImpl, which builds a dynamic object, including the map entries.
		default: return super.create(eClass);
		}
	}

	private <T> T create(String eClassName) {
		@SuppressWarnings("unchecked")
		T created = (T) create((EClass) ImPackage.eINSTANCE.getEClassifier(eClassName));
		return created;
	}

	public ServiceBinding createServiceBinding() {
		return create("ServiceBinding");
	}

	public BasicProperty createBasicProperty() {
		return create("BasicProperty");
	}

	public Step createStep() {
		return create("Step");
	}

	public Transition createTransition() {
		return create("Transition");
	}
}
