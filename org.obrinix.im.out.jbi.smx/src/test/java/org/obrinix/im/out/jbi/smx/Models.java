/*
 * Test fixture that builds an EMF intermediate model in memory and runs the plug-in's JET
 * transformation on it. Each instance owns one model with a process collection, and process, step,
 * binding and transition add to that model. create, set and put are reflective and property
 * helpers the tests also call directly. generate places the model in a resource with the workspace
 * under a given root, and read returns a generated file as text.
 */
package org.obrinix.im.out.jbi.smx;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.jet.JET2Platform;
import org.eclipse.stp.im.BasicProperty;
import org.eclipse.stp.im.ImFactory;
import org.eclipse.stp.im.ImPackage;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Property;
import org.eclipse.stp.im.ServiceBinding;
import org.eclipse.stp.im.Step;
import org.eclipse.stp.im.StpIntermediateModel;
import org.eclipse.stp.im.Transition;

/** Builds intermediate models for the tests, as the modelling tools would. */
public class Models {

	/** What a TCP step needs, as consumer and as provider. */
	public static final String[] TCP = { "ConnectionPointType", "server", "ConnectionPointMode", "async", "NormalizedMessageOutputEnvelope",
			"raw", "NormalizedMessageInputEnvelope", "raw", "FlagBase64EncodeMessage", "false", "FlagBase64DecodeMessage",
			"false", "IncomingWrapper", "none", "IncomingHeader", "STX", "IncomingTrailer", "ETX", "StripWrapping", "true",
			"OutgoingWrapper", "none", "OutgoingHeader", "STX", "OutgoingTrailer", "ETX", "LogConnections", "true",
			"LogData", "false", "LogDataInExadecimal", "false", "LogExtraInfo", "false", "FlagIsSslEnabled", "false",
			"ConnectionNumber", "5", "LocalPort", "9000", "LocalAddress", "127.0.0.1", "ConnectionMode", "persistent",
			"RemotePort", "9100", "RemoteHost", "backend", "ResponseTimeOut", "3000", "RetryCount", "3", "FailAction",
			"drop", "RetryNumber", "3", "RetryType", "fixed", "RetryDelay", "100", "TcpOutInReceiverClassName", "a.B" };

	/**
	 * The model is created by EClass name through the reflective factory and cast to its
	 * interface.
	 */
	public final StpIntermediateModel model = (StpIntermediateModel) create("StpIntermediateModel");

	/**
	 * The process collection has to exist before process() adds processes to it.
	 */
	public Models() {
		set(model, "processCollection", create("ProcessCollection"));
	}

	/**
	 * eClass must name a classifier of ImPackage.
	 */
	public static EObject create(String eClass) {
		return ImFactory.eINSTANCE.create((EClass) ImPackage.eINSTANCE.getEClassifier(eClass));
	}

	/**
	 * The feature is looked up by name on the object's own EClass, so the name must match a
	 * feature of that class.
	 */
	public static void set(EObject object, String feature, Object value) {
		EStructuralFeature f = object.eClass().getEStructuralFeature(feature);
		object.eSet(f, value);
	}

	/**
	 * The property is keyed by its own key, so putting the same key again replaces the value, as
	 * tests do to change a step between generations.
	 */
	public static void put(EMap<String, Property> properties, String key, String value) {
		BasicProperty property = ImFactory.eINSTANCE.createBasicProperty();
		property.setKey(key);
		property.setValue(value);
		properties.put(key, property);
	}

	/** A process in namespace urn:<name> with prefix "p". */
	public Process process(String name) {
		Process process = (Process) create("Process");
		set(process, "name", name);
		// For example, name "C" gives namespace urn:C, and step names become p:<step>.
		put(process.getProperties(), "im.process.nsuri", "urn:" + name);
		put(process.getProperties(), "im.process.nsprefix", "p");
		model.getProcessCollection().getProcesses().add(process);
		return process;
	}

	/** The model's binding of that name for runtime, made on first use. */
	public ServiceBinding binding(String name, String runtime) {
		// Bindings are shared across steps by name and runtime; two steps naming the same binding
		// on runtime.jbi.smx reuse one object. The lookup expects every model binding to carry
		// im.stepbinding.runtimeID, which is true of all bindings made here.
		for (ServiceBinding binding : model.getServicebindings())
			if (binding.getName().equals(name) && runtime.equals(binding.getProperties().get("im.stepbinding.runtimeID").getValue()))
				return binding;
		ServiceBinding binding = ImFactory.eINSTANCE.createServiceBinding();
		binding.setName(name);
		put(binding.getProperties(), "im.stepbinding.runtimeID", runtime);
		model.getServicebindings().add(binding);
		return binding;
	}

	/** A step bound on runtime.jbi.smx, with properties given as key, value, key, value... */
	public Step step(Process process, String name, String binding, String... properties) {
		Step step = ImFactory.eINSTANCE.createStep();
		step.setName(name);
		step.getStepbindings().add(binding(binding, "runtime.jbi.smx"));
		// properties must come in key, value pairs; an odd count runs past the end of the array.
		for (int i = 0; i < properties.length; i += 2)
			put(step.getProperties(), properties[i], properties[i + 1]);
		// Steps are appended in call order, which some tests compare after generation.
		process.getSteps().add(step);
		return step;
	}

	public Transition transition(Process process, Step source, Step target) {
		return transition(process, source, target, ImFactory.eINSTANCE.createTransition());
	}

	/**
	 * This overload takes a transition the caller has already built, then wires it to its source
	 * and target and adds it to the process.
	 */
	public Transition transition(Process process, Step source, Step target, Transition transition) {
		transition.setSource(source);
		transition.setTarget(target);
		process.getTransitions().add(transition);
		return transition;
	}

	/** Runs the plug-in's transformation on the model, for the project P of the workspace root. */
	public IStatus generate(File root) {
		// Setting osgi.instance.area puts the workspace under root, so the project P and every
		// generated file live in the temporary folder.
		System.setProperty("osgi.instance.area", root.getAbsolutePath());
		// The model is placed in a resource before being handed to the transformation.
		Resource resource = new ResourceImpl();
		resource.getContents().add(model);
		// The project name P is passed as a transformation variable, which is why tests read their
		// output under P/.
		return JET2Platform.runTransformOnObject("org.obrinix.im.out.jbi.smx", resource,
				Collections.singletonMap("org.eclipse.jet.resource.project.name", "P"), new NullProgressMonitor());
	}

	public static String read(File root, String path) throws IOException {
		// The file is decoded as UTF-8.
		return Files.readString(new File(root, path).toPath());
	}
}
