// Stand-in for the BPEL model's BPELUtils (org.eclipse.bpel.model.util): only getNamespaceMap.
package org.eclipse.bpel.model.util;

import java.util.HashMap;

import org.eclipse.bpel.model.Process;
import org.eclipse.bpel.model.adapters.INamespaceMap;

public class BPELUtils {

	public static class NamespaceMap extends HashMap<String, String> implements INamespaceMap<String, String> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Takes only a Process and returns its own map, while the BPEL model's version accepts any
	 * model object.
	 */
	public static INamespaceMap<String, String> getNamespaceMap(Process process) {
		return process.getNamespaceMap();
	}
}
