package org.obrinix.bpel.ode.utils;

/**
 * Where a partner link's partner role is served: the WSDL's target namespace, its service and port.
 */
public class WSBindingInfo {
	private final String targetNamespace;
	private final String service;
	private final String port;

	public WSBindingInfo(String targetNamespace, String service, String port) {
		this.targetNamespace = targetNamespace;
		this.service = service;
		this.port = port;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public String getService() {
		return service;
	}

	public String getPort() {
		return port;
	}
}
