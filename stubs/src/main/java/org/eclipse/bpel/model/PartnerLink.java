// Stand-in for the BPEL model's PartnerLink (org.eclipse.bpel.model): a plain class with the members the project calls.
package org.eclipse.bpel.model;

import org.eclipse.bpel.model.partnerlinktype.Role;

public class PartnerLink {
	private final String name;
	private final Role partnerRole;

	/** partnerRole is null for a partner link that has only a myRole. */
	public PartnerLink(String name, Role partnerRole) {
		this.name = name;
		this.partnerRole = partnerRole;
	}

	public String getName() {
		return name;
	}

	public Role getPartnerRole() {
		return partnerRole;
	}
}
