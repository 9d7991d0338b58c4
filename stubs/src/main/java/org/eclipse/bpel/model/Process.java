// Stand-in for the BPEL model's Process (org.eclipse.bpel.model): a plain class with the members the project calls.
package org.eclipse.bpel.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.bpel.model.util.BPELUtils;

public class Process {
	private final String name;
	private final List<Import> imports = new ArrayList<Import>();
	private final PartnerLinks partnerLinks = new PartnerLinks();
	private final BPELUtils.NamespaceMap namespaceMap = new BPELUtils.NamespaceMap();

	public Process(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Import> getImports() {
		return imports;
	}

	public PartnerLinks getPartnerLinks() {
		return partnerLinks;
	}

	/** The prefix to namespace declarations of the process element. */
	public BPELUtils.NamespaceMap getNamespaceMap() {
		return namespaceMap;
	}
}
