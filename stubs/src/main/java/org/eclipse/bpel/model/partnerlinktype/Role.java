// Stand-in for the BPEL model's partner link type Role (org.eclipse.bpel.model.partnerlinktype).
package org.eclipse.bpel.model.partnerlinktype;

public class Role {
	private final String name;

	public Role(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
