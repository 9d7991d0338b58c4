/*
 * Checks the CXF binding component output for a consumer step OrderIn that feeds a provider step
 * Supplier, both pointing at a WSDL whose messages and schema come from an imported document.
 * JUnit makes a new instance for each test, so the fields build a fresh model every time. The
 * @BeforeEach method links the steps and writes both WSDL files into project P under the temporary
 * root. generate() runs the transformation, fails on any status other than OK, and returns the
 * unit's xbean.xml. The tests then inspect the bus files and the flattened WSDLs written beside
 * it.
 */
package org.obrinix.im.out.jbi.smx.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Step;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrinix.im.out.jbi.smx.Models;
import org.obrinix.utils.wsdl.WSDLUtils;

/** CXF binding components on a WSDL whose messages and types come through an import. */
class CxfTest {
	/**
	 * Folder of the cxf unit inside process C's service assembly, relative to the temporary root.
	 */
	static final String UNIT = "P/C_v_0-sa/C_v_0-cxfbc/";
	@TempDir
	File root;
	Models models = new Models();
	Process process = models.process("C");
	/**
	 * The consumer listens on https port 9443; the provider carries client key and trust store
	 * settings that its bus file must show.
	 */
	Step consumer = models.step(process, "OrderIn", "JBI-CXF-InputOutputBindingComponent",
			"Uri", "https://0.0.0.0:9443/orders", "WsdlFile", "wsdl/orders.wsdl");
	Step provider = models.step(process, "Supplier", "JBI-CXF-OutputBindingComponent", "Uri", "https://supplier:8443/o",
			"WsdlFile", "wsdl/orders.wsdl", "KeyStore", "client.jks", "KeyStorePassword", "kp", "TrustStore", "trust.jks",
			"TrustStorePassword", "tp");

	@BeforeEach
	void project() throws Exception {
		// The transition makes Supplier the consumer's target, which the expected targetService
		// p:Supplier relies on.
		models.transition(process, consumer, provider);
		File wsdl = new File(root, "P/wsdl");
		wsdl.mkdirs();
		// The main WSDL holds only port type OrderPT in urn:svc and refers to messages Req and Ack
		// in urn:msg through the import.
		Files.writeString(new File(wsdl, "orders.wsdl").toPath(), "<definitions targetNamespace='urn:svc' "
				+ "xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:msg='urn:msg'><import namespace='urn:msg' location='m.wsdl'/>"
				+ "<portType name='OrderPT'><operation name='submit'><input message='msg:Req'/><output message='msg:Ack'/>"
				+ "</operation></portType></definitions>");
		// The imported WSDL holds one schema with the element order and both messages that use it.
		Files.writeString(new File(wsdl, "m.wsdl").toPath(), "<definitions targetNamespace='urn:msg' "
				+ "xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:msg'>"
				+ "<types><xsd:schema targetNamespace='urn:msg'><xsd:element name='order' type='xsd:string'/></xsd:schema></types>"
				+ "<message name='Req'><part name='body' element='tns:order'/></message>"
				+ "<message name='Ack'><part name='body' element='tns:order'/></message></definitions>");
	}

	String generate() throws Exception {
		IStatus status = models.generate(root);
		// The status message is used as the failure text, so a failing generation shows its error.
		assertEquals(IStatus.OK, status.getSeverity(), status.getMessage());
		return Models.read(root, UNIT + "xbean.xml");
	}

	@Test
	void consumerWithItsWsdlAndJettyEngine() throws Exception {
		// Only this test gives the consumer a key store, and the expected engine settings refer to
		// server.jks.
		Models.put(consumer.getProperties(), "KeyStore", "server.jks");
		Models.put(consumer.getProperties(), "KeyStorePassword", "sp");
		String xbean = generate();
		// The expected text includes the exact newlines and tabs the template writes.
		assertTrue(xbean.contains("<cxfbc:consumer wsdl=\"classpath:OrderIn.wsdl\"\n\t\t\tservice=\"p:Supplier\"\n"
				+ "\t\t\tendpoint=\"OrderIn\"\n\t\t\ttargetService=\"p:Supplier\"\n\t\t\ttargetEndpoint=\"Supplier\"\n"
				+ "\t\t\tbusCfg=\"OrderIn-bus.xml\"\n\t\t/>"), xbean);
		// The WSDL copied into the unit must match the one written under WsdlFiles.
		assertEquals(Models.read(root, "P/WsdlFiles/OrderIn.wsdl"), Models.read(root, UNIT + "OrderIn.wsdl"));
		String bus = Models.read(root, UNIT + "OrderIn-bus.xml");
		assertTrue(bus.contains("<http:destination name=\"{urn:C}OrderIn.http-destination\">"), bus);
		// The engine port 9443 comes from the consumer's Uri.
		assertTrue(bus.contains("<httpj:engine port=\"9443\">") && bus.contains("resource=\"server.jks\""), bus);

		// Without a port in the https Uri, the expected engine port is 443; the second generation
		// overwrites the first output under the same root.
		Models.put(consumer.getProperties(), "Uri", "https://0.0.0.0/orders");
		generate();
		bus = Models.read(root, UNIT + "OrderIn-bus.xml");
		assertTrue(bus.contains("<httpj:engine port=\"443\">"), bus);
	}

	@Test
	void providerWithItsBusFile() throws Exception {
		String xbean = generate();
		assertTrue(xbean.contains("<cxfbc:provider wsdl=\"classpath:Supplier.wsdl\"\n\t\t\tservice=\"p:Supplier\"\n"
				+ "\t\t\tendpoint=\"Supplier\"\n\t\t\tlocationURI=\"https://supplier:8443/o\"\n"
				+ "\t\t\tbusCfg=\"Supplier-bus.xml\"\n\t\t/>"), xbean);
		String bus = Models.read(root, UNIT + "Supplier-bus.xml");
		assertTrue(bus.contains("<http:conduit name=\"{urn:C}Supplier.http-conduit\">"), bus);
		assertTrue(bus.contains("<sec:keyManagers keyPassword=\"kp\">") && bus.contains("resource=\"trust.jks\""), bus);

		Models.put(provider.getProperties(), "WsdlFile", "wsdl/missing.wsdl");
		// A WsdlFile that does not exist in the project ends the transformation, and the status
		// message names the file and the project.
		assertEquals(" Wsdl File wsdl/missing.wsdl Not exist in project P ", models.generate(root).getMessage());
	}

	@Test
	void flattenedJbiCompliantWsdl() throws Exception {
		generate();
		Definition inOut = WSDLUtils.readWSDLDefinition(new File(root, UNIT + "OrderIn.wsdl").toURI());
		assertEquals("urn:C", inOut.getTargetNamespace());
		// The import is gone, and the one schema left is the imported one, since the main document
		// had no types.
		assertTrue(inOut.getImports().isEmpty());
		assertEquals(1, inOut.getTypes().getExtensibilityElements().size());
		PortType portType = inOut.getPortType(new QName("urn:C", "OrderIn"));
		// The port type is renamed after the step OrderIn in the process namespace urn:C, and it
		// is the only one.
		assertEquals(1, inOut.getPortTypes().size());
		Operation submit = (Operation) portType.getOperations().get(0);
		// The message moved to urn:C, but its part still refers to the element in urn:msg.
		assertEquals(new QName("urn:msg", "order"), submit.getInput().getMessage().getPart("body").getElementName());
		// The consumer's WSDL keeps the output, so it is the in-out form.
		assertNotNull(submit.getOutput());
		// The consumer's service is named after the target step Supplier, and its one port carries
		// the consumer's Uri as address.
		Service service = inOut.getService(new QName("urn:C", "Supplier"));
		assertEquals("https://0.0.0.0:9443/orders",
				((SOAPAddress) service.getPort("OrderIn").getExtensibilityElements().get(0)).getLocationURI());

		// The provider's WSDL is read from WsdlFiles, and its operation has no output, so it is
		// the in-only form with one service and port Supplier.
		Definition inOnly = WSDLUtils.readWSDLDefinition(new File(root, "P/WsdlFiles/Supplier.wsdl").toURI());
		List<?> operations = inOnly.getPortType(new QName("urn:C", "Supplier")).getOperations();
		assertNull(((Operation) operations.get(0)).getOutput());
		assertEquals(1, inOnly.getServices().size());
		assertNotNull(inOnly.getService(new QName("urn:C", "Supplier")).getPort("Supplier"));
	}
}
