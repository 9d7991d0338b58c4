// Stand-in for the BPEL model's PartnerLinks (org.eclipse.bpel.model): a plain class with the members the project calls.
package org.eclipse.bpel.model;

import java.util.ArrayList;
import java.util.List;

public class PartnerLinks {
	private final List<PartnerLink> children = new ArrayList<PartnerLink>();

	public List<PartnerLink> getChildren() {
		return children;
	}
}
