/*
 * Reads required string properties of a process and checks a process's step bindings against a
 * runtime id. The namespace, prefix and qualified step name all go through
 * getRequiredProcessProperty, so a missing or blank property throws instead of yielding a
 * malformed name.
 */
package org.obrinix.utils;

import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Property;
import org.eclipse.stp.im.ServiceBinding;
import org.eclipse.stp.im.Step;

/**
 * Names of processes and steps in the intermediate model, as the generated configuration uses them.
 */
public class ObrinixUtils {

	public static String getNameSpaceForProcess(Process process) {
		return getRequiredProcessProperty(process, "im.process.nsuri");
	}

	public static String getNameSpacePrefixForProcess(Process process) {
		return getRequiredProcessProperty(process, "im.process.nsprefix");
	}

	public static String getStepLocalNamePart(Process process, Step step) {
		return step.getName();
	}

	// For example prefix "ord" and step "Poller" give "ord:Poller".
	public static String getStepNameInProcess(Process process, Step step) {
		return new StringBuilder(getNameSpacePrefixForProcess(process)).append(":")
				.append(getStepLocalNamePart(process, step)).toString();
	}

	// True when every step has a binding whose im.stepbinding.runtimeID is runtimeId.
	public static boolean isProcessDeployableForRuntime(Process process, String runtimeId) {
		// A process with no steps passes, since the loop never runs; a step with no bindings makes
		// the result false.
		for (Step step : process.getSteps()) {
			boolean bound = false;
			for (ServiceBinding binding : step.getStepbindings()) {
				Property runtimeProperty = binding.getProperties().get("im.stepbinding.runtimeID");
				// runtimeId must not be null; a value that is not an equal String never matches.
				if (runtimeProperty != null && runtimeId.equals(runtimeProperty.getValue()))
					bound = true;
			}
			if (!bound)
				return false;
		}
		return true;
	}

	private static String getRequiredProcessProperty(Process process, String name) {
		Property property = process.getProperties().get(name);
		// A missing property, a null value, and an empty or whitespace-only value all count as
		// absent; for example, "  " trims to length 0 and throws.
		String value = property != null && property.getValue() != null ? property.getValue().toString() : null;
		if (value == null || value.trim().length() == 0)
			throw new RuntimeException(new StringBuilder(" Property [").append(name)
					.append("] --> is required for Process [").append(process.getName()).append("]").toString());
		// The untrimmed value is returned.
		return value;
	}
}
