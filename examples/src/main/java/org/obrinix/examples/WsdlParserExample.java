/*
 * Builds in memory the process model that the sample Order.bpel describes and hands it, with the
 * absolute sample folder, to WsdlParserUtil. It then prints the port types of two roles, the
 * shipper's binding, the WSDLs of invoked services and the wrapped artifacts WSDL. sampleProcess
 * has to agree with the files in the folder: its imports name the WSDL files that are read, and
 * its prefixes tns and ship are the ones the port type answers are qualified with.
 */
package org.obrinix.examples;

import java.io.File;

import org.eclipse.bpel.model.Import;
import org.eclipse.bpel.model.PartnerLink;
import org.eclipse.bpel.model.Process;
import org.eclipse.bpel.model.partnerlinktype.Role;
import org.obrinix.bpel.ode.utils.WSBindingInfo;
import org.obrinix.bpel.ode.utils.WsdlParserUtil;

/**
 * Reads the sample process bpel/Order.bpel (or the folder given as first argument) with its WSDL
 * imports and prints what WsdlParserUtil answers.
 */
public class WsdlParserExample {

	public static void main(String[] args) throws Exception {
		// The folder is made absolute once; both the parser and the artifacts path below are built
		// from it.
		String folder = new File(args.length > 0 ? args[0] : "bpel").getAbsolutePath();
		Process process = sampleProcess();
		WsdlParserUtil parser = new WsdlParserUtil(folder, process);

		System.out.println("my role OrderProvider of client: " + parser.getPortTypeByMyRole("client", "OrderProvider"));
		System.out.println("partner role Shipper of shipper: " + parser.getPortTypeByPartnerRole("shipper", "Shipper"));
		// The answer can be null, as the tests show when no import defines the role or the
		// artifacts file is missing, so the print prints "none" in that case.
		WSBindingInfo info = parser.getWSBindingInfo("shipper", "Shipper");
		System.out.println("binding of shipper: " + (info == null ? "none" : "namespace=" + info.getTargetNamespace()
				+ " service=" + info.getService() + " port=" + info.getPort()));
		System.out.println("WSDLs of invoked services: " + parser.getWsdlWsInvoked());
		System.out.println("wrapped artifacts WSDL:");
		// A static call that needs only the file path, not the parser built above.
		System.out.println(WsdlParserUtil.getPartialWsdlWrappedContent(folder + File.separator + "OrderArtifacts.wsdl"));
	}

	/** The model of bpel/Order.bpel, as the BPEL editor would hand it over. */
	public static Process sampleProcess() {
		Process process = new Process("Order");
		process.getNamespaceMap().put("tns", "http://example.org/order");
		process.getNamespaceMap().put("ship", "http://example.org/shipping");
		process.getImports().add(new Import("http://schemas.xmlsoap.org/wsdl/", "OrderService.wsdl"));
		process.getImports().add(new Import("http://schemas.xmlsoap.org/wsdl/", "ShippingService.wsdl"));
		// The client link carries no role object; only shipper carries the partner role Shipper
		// that the binding lookup above asks for.
		process.getPartnerLinks().getChildren().add(new PartnerLink("client", null));
		process.getPartnerLinks().getChildren().add(new PartnerLink("shipper", new Role("Shipper")));
		return process;
	}
}
