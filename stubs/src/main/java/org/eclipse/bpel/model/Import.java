// Stand-in for the BPEL model's Import (org.eclipse.bpel.model): a plain class with the members the project calls.
package org.eclipse.bpel.model;

public class Import {
	private final String importType;
	private final String location;

	public Import(String importType, String location) {
		this.importType = importType;
		this.location = location;
	}

	public String getImportType() {
		return importType;
	}

	public String getLocation() {
		return location;
	}
}
