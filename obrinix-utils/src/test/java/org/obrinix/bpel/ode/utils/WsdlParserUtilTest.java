/*
 * Tests WsdlParserUtil against the sample BPEL and WSDL files in examples/bpel, read through the
 * same process model that the example builds. Tests that alter a file first copy the samples into
 * a temporary folder with copySamples and edit only the copy, so the shared samples stay
 * unchanged. Together they cover role-to-port-type lookups, a partner role's binding info and the
 * cases where it is null, the list of invoked WSDLs, the wrapped artifacts content and an import
 * that cannot be parsed.
 */
package org.obrinix.bpel.ode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.bpel.model.Import;
import org.eclipse.bpel.model.PartnerLink;
import org.eclipse.bpel.model.Process;
import org.eclipse.bpel.model.partnerlinktype.Role;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the sample process in examples/bpel. */
class WsdlParserUtilTest {

	/**
	 * Resolved against the working directory, so the tests expect to run from the obrinix-utils
	 * module folder.
	 */
	static final String SAMPLES = new File("../examples/bpel").getAbsolutePath();
	static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

	/**
	 * The same model as WsdlParserExample.sampleProcess; the second import, ShippingService.wsdl,
	 * is the one the Shipper role's binding comes from.
	 */
	static Process order() {
		Process process = new Process("Order");
		process.getNamespaceMap().put("tns", "http://example.org/order");
		process.getNamespaceMap().put("ship", "http://example.org/shipping");
		process.getImports().add(new Import(WSDL, "OrderService.wsdl"));
		process.getImports().add(new Import(WSDL, "ShippingService.wsdl"));
		process.getPartnerLinks().getChildren().add(new PartnerLink("client", null));
		process.getPartnerLinks().getChildren().add(new PartnerLink("shipper", new Role("Shipper")));
		return process;
	}

	@Test
	void portTypeOfEachRole() throws Exception {
		WsdlParserUtil parser = new WsdlParserUtil(SAMPLES, order());
		assertEquals("tns:OrderPT", parser.getPortTypeByMyRole("client", "OrderProvider"));
		assertEquals("ship:ShippingPT", parser.getPortTypeByPartnerRole("shipper", "Shipper"));
		// An unknown role name yields null, not an exception.
		assertNull(parser.getPortType("http://example.org/order", "OrderPLT", "NoSuchRole"));
	}

	@Test
	void bindingInfoOfPartnerRole() throws Exception {
		WSBindingInfo info = new WsdlParserUtil(SAMPLES, order()).getWSBindingInfo("shipper", "Shipper");
		assertEquals("http://example.org/shipping", info.getTargetNamespace());
		assertEquals("ShippingService", info.getService());
		assertEquals("ShippingPort", info.getPort());
	}

	@Test
	void bindingInfoIsNullWhenNoWsdlDefinesTheRole() throws Exception {
		Process process = order();
		// Drops ShippingService.wsdl, so no remaining import defines the Shipper role and no
		// service counts as invoked.
		process.getImports().remove(1);
		WsdlParserUtil parser = new WsdlParserUtil(SAMPLES, process);
		assertNull(parser.getWSBindingInfo("shipper", "Shipper"));
		assertEquals(List.of(), parser.getWsdlWsInvoked());
	}

	/**
	 * Copies only the four sample files the tests rely on and returns the folder so the call can
	 * be chained.
	 */
	static Path copySamples(Path dir) throws Exception {
		for (String name : new String[] { "Order.bpel", "OrderArtifacts.wsdl", "OrderService.wsdl", "ShippingService.wsdl" })
			Files.copy(Path.of(SAMPLES, name), dir.resolve(name));
		return dir;
	}

	@Test
	void bindingInfoFromUnprefixedWsdlAndTheExactArtifactsPrefix(@TempDir Path dir) throws Exception {
		Path shipping = copySamples(dir).resolve("ShippingService.wsdl");
		// Makes the WSDL namespace the default one and strips every wsdl: prefix, so the lookup
		// has to work on unprefixed elements.
		Files.writeString(shipping, Files.readString(shipping).replace("xmlns:wsdl=", "xmlns=").replace("wsdl:", ""));
		Path artifacts = dir.resolve("OrderArtifacts.wsdl");
		// Adds a prefix, shipping, that begins like ship but is bound to another URI; the expected
		// answers still come from the shipping WSDL, so the prefix must be matched exactly.
		Files.writeString(artifacts, Files.readString(artifacts).replace("xmlns:tns=", "xmlns:shipping=\"urn:old\" xmlns:tns="));
		WSBindingInfo info = new WsdlParserUtil(dir.toString(), order()).getWSBindingInfo("shipper", "Shipper");
		assertEquals("http://example.org/shipping", info.getTargetNamespace());
		assertEquals("ShippingService", info.getService());
		assertEquals("ShippingPort", info.getPort());
	}

	@Test
	void bindingInfoIsNullWithoutTheArtifactsFile(@TempDir Path dir) throws Exception {
		// Without the artifacts file the binding info is null rather than an exception.
		Files.delete(copySamples(dir).resolve("OrderArtifacts.wsdl"));
		assertNull(new WsdlParserUtil(dir.toString(), order()).getWSBindingInfo("shipper", "Shipper"));
	}

	@Test
	void wsdlsOfInvokedServices() throws Exception {
		List<String> invoked = new WsdlParserUtil(SAMPLES, order()).getWsdlWsInvoked();
		assertEquals(List.of(SAMPLES + File.separator + "ShippingService.wsdl"), invoked);
	}

	@Test
	void wrappedContentAddsNamespacesAndDropsClosingTag() {
		// The expected text puts namespace declarations on separate lines, joined by the platform
		// line separator, closes the start tag straight before the first import and has no closing
		// definitions tag.
		String text = WsdlParserUtil.getPartialWsdlWrappedContent(SAMPLES + "/OrderArtifacts.wsdl");
		assertTrue(text.contains("xmlns:ship=\"http://example.org/shipping\"" + System.lineSeparator()
				+ "xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""));
		assertTrue(text.contains("xmlns:smix=\"http://servicemix.org/wsdl/jbi/\">    <import"));
		assertTrue(!text.contains("</definitions"));
		// A missing file gives an empty string instead of an exception.
		assertEquals("", WsdlParserUtil.getPartialWsdlWrappedContent(SAMPLES + "/Missing.wsdl"));
	}

	@Test
	void unparsableImportIsRethrown(@TempDir Path dir) throws Exception {
		Files.copy(Path.of(SAMPLES, "Order.bpel"), dir.resolve("Order.bpel"));
		// A start tag with no end tag is not well-formed XML, so parsing this import in the
		// constructor fails, and the test expects dom4j's DocumentException to come through
		// unwrapped.
		Files.writeString(dir.resolve("OrderService.wsdl"), "<definitions>");
		Process process = order();
		assertThrows(DocumentException.class, () -> new WsdlParserUtil(dir.toString(), process));
	}
}
