// Stand-in for the STP intermediate model's package (org.eclipse.stp.im): the model built in code with real
// EMF. Reading eINSTANCE registers it, and the XMI resource factory for *.im files, with EMF.
package org.eclipse.stp.im;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class ImPackage extends EPackageImpl {
	public static final String eNS_URI = "http://www.eclipse.org/stp/im";

	public static final ImPackage eINSTANCE = create();

	private static ImPackage create() {
		ImPackage p = new ImPackage();
		p.setName("im");
		p.setNsPrefix("im");
		p.setNsURI(eNS_URI);
		p.setEFactoryInstance(ImFactory.eINSTANCE);

		EClass model = p.eClass("StpIntermediateModel", null, false);
		EClass collection = p.eClass("ProcessCollection", null, false);
		EClass process = p.eClass("Process", null, false);
		EClass step = p.eClass("Step", null, false);
		EClass binding = p.eClass("ServiceBinding", null, false);
		EClass property = p.eClass("Property", null, true);
		EClass basicProperty = p.eClass("BasicProperty", property, false);
		EClass transition = p.eClass("Transition", null, false);
		EClass conditioned = p.eClass("TransitionUnderCondition", transition, false);
		EClass condition = p.eClass("Condition", null, true);
		EClass expression = p.eClass("ExpressionCondition", condition, false);
		EClass propertyCondition = p.eClass("PropertyCondition", condition, false);
		EClass entry = p.eClass("StringToPropertyMapEntry", null, false);
		entry.setInstanceClassName("java.util.Map$Entry");

		p.attribute(entry, "key");
		p.reference(entry, "value", property, true, false);
		p.reference(model, "servicebindings", binding, true, true);
		p.reference(model, "processCollection", collection, true, false);
		p.reference(collection, "processes", process, true, true);
		for (EClass named : new EClass[] { process, step, binding })
			p.attribute(named, "name");
		for (EClass owner : new EClass[] { process, step, binding })
			p.reference(owner, "properties", entry, true, true);
		p.reference(process, "steps", step, true, true);
		p.reference(process, "transitions", transition, true, true);
		p.reference(step, "stepbindings", binding, false, true);
		EReference sourceTransitions = p.reference(step, "sourceTransitions", transition, false, true);
		EReference source = p.reference(transition, "source", step, false, false);
		sourceTransitions.setTransient(true);
		source.setEOpposite(sourceTransitions);
		sourceTransitions.setEOpposite(source);
		p.reference(transition, "target", step, false, false);
		p.reference(conditioned, "condition", condition, true, false);
		p.attribute(basicProperty, "key");
		p.attribute(basicProperty, "value");
		p.attribute(expression, "expression");
		p.attribute(propertyCondition, "propertyName");
		p.attribute(propertyCondition, "propertyValue");
		p.attribute(propertyCondition, "operator");

		p.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		// A generated EMF package puts only itself in the package registry; mapping the im
		// extension to XMI here is this stub's addition, so *.im files load without a plugin.xml.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("im", new XMIResourceFactoryImpl());
		return p;
	}

	private EClass eClass(String name, EClass superType, boolean isAbstract) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setAbstract(isAbstract);
		if (superType != null)
			eClass.getESuperTypes().add(superType);
		getEClassifiers().add(eClass);
		return eClass;
	}

	private void attribute(EClass owner, String name) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
	}

	private EReference reference(EClass owner, String name, EClassifier type, boolean containment, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(containment);
		reference.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}
}
