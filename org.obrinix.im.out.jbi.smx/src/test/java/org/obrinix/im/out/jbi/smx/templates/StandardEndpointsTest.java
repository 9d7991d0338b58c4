/*
 * Builds small processes in model S, runs the whole generation and inspects the xbean.xml of one
 * service unit per test: http, jms, tcp or drools. Most tests cut that text at the first closing
 * endpoint tag into a consumer part and a provider part, so they depend on the consumer being
 * written first. The same property set is often given to both steps, so the differences asserted
 * between the parts come from the role alone. The router test points the system property
 * org.obrinix.metadb at a namespace file and clears it in a finally block.
 */
package org.obrinix.im.out.jbi.smx.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Step;
import org.eclipse.stp.im.Transition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrinix.im.out.jbi.smx.Models;

/** HTTP, JMS, TCP and router endpoints, each through the whole transformation. */
class StandardEndpointsTest {
	@TempDir
	File root;
	Models models = new Models();
	Process process = models.process("S");

	/**
	 * The unit is the suffix of the unit folder, so "jms" reads P/S_v_0-sa/S_v_0-jms/xbean.xml; an
	 * error status fails the test before anything is read.
	 */
	String generate(String unit) throws Exception {
		assertEquals(IStatus.OK, models.generate(root).getSeverity());
		return Models.read(root, "P/S_v_0-sa/S_v_0-" + unit + "/xbean.xml");
	}

	@Test
	void httpConsumerProviderSslAndWsdl() throws Exception {
		// Alternating property names and values, given unchanged to both In and Out.
		String[] ssl = { "FlagIsSsl", "true", "KeyStore", "k.jks", "KeyStorePassword", "kp", "TrustStore", "t.jks",
				"TrustStorePassword", "tp", "FlagNeedClientAuthentication", "true" };
		Step in = models.step(process, "In", "JBI-HTTPInputBindingComponent", ssl);
		Models.put(in.getProperties(), "Uri", "http://0.0.0.0:8192/in/");
		Step out = models.step(process, "Out", "JBI-HTTPOutputBindingComponent", ssl);
		Models.put(out.getProperties(), "Uri", "http://localhost:8080/svc");
		// Pipe is joined by no transition; with IsTransformerPipeline set, it is still expected
		// below as a provider with its own WSDL.
		Step pipe = models.step(process, "Pipe", "JBI-HTTPInputBindingComponent", "Uri", "http://h/p",
				"IsTransformerPipeline", "true", "WsdlFile", "wsdl/pipe.wsdl");
		models.transition(process, in, out);
		// Out has no WsdlFile property, and its WSDL is expected from WsdlFiles/Out.wsdl; Pipe's
		// WSDL comes from the path its WsdlFile names, under the project folder P.
		new File(root, "P/WsdlFiles").mkdirs();
		new File(root, "P/wsdl").mkdirs();
		Files.writeString(new File(root, "P/WsdlFiles/Out.wsdl").toPath(), "<definitions/>");
		Files.writeString(new File(root, "P/wsdl/pipe.wsdl").toPath(), "<definitions name='pipe'/>");

		String xbean = generate("http");
		// Everything before the first closing tag is taken as the consumer endpoint of In.
		String consumer = xbean.substring(0, xbean.indexOf("</http:endpoint>"));
		// The consumer's service is the target step Out with endpoint In, and its exchange pattern
		// is in-only, where the provider's is in-out.
		assertTrue(consumer.contains("in-only\"\n\t\t\tservice=\"p:Out\"\n\t\t\t\t\tendpoint=\"In\"\n\t\t\t\t\trole=\"consumer\""), consumer);
		assertTrue(consumer.contains("needClientAuth=\"true\"") && !consumer.contains("wsdlResource"), consumer);
		// The search starts 20 characters past the consumer so that it skips the consumer's own
		// closing tag, which sits exactly at consumer.length(); for a first tag at index 500 it
		// looks from 520 on and finds the provider's tag.
		String provider = xbean.substring(consumer.length(), xbean.indexOf("</http:endpoint>", consumer.length() + 20));
		assertTrue(provider.contains("in-out\"\n\t\t\tservice=\"p:Out\"") && provider.contains("role=\"provider\""), provider);
		// Store files become classpath resources; client authentication appears only on the
		// consumer, though both steps set it.
		assertTrue(provider.contains("trustStore=\"classpath:t.jks\"") && !provider.contains("ClientAuth"), provider);
		assertTrue(provider.contains("wsdlResource=\"classpath:Out.wsdl\""), provider);
		assertTrue(xbean.contains("service=\"p:Pipe\"\n\t\t\t\t\tendpoint=\"Pipe\"\n\t\t\t\t\trole=\"provider\""), xbean);
		assertTrue(xbean.contains("wsdlResource=\"classpath:pipe.wsdl\""), xbean);
		// Each WSDL is copied into the unit folder under its bare file name, matching the
		// classpath: references above.
		assertEquals("<definitions name='pipe'/>", Models.read(root, "P/S_v_0-sa/S_v_0-http/pipe.wsdl"));
		assertTrue(new File(root, "P/S_v_0-sa/S_v_0-http/Out.wsdl").exists());
	}

	@Test
	void jmsConsumerAndProvider() throws Exception {
		// In builds its own JNDI context and uses a JNDI destination with SOAP, so its consumer
		// must carry the context factory, the provider URL and the destination name; Out uses the
		// container's context and a plain queue destination.
		Step in = models.step(process, "In", "JBI-JMSInputBindingComponent", "UseJndiContextFromJbiContainer", "false",
				"FlagUseJndiDestination", "true", "JmsConnectionFactoryName", "cf", "InitialContextFactory", "icf",
				"JndiProviderUrl", "tcp://localhost:61616", "JndiDestinationName", "queue/in", "FlagIsSoap", "true");
		Step out = models.step(process, "Out", "JBI-JMSOutputBindingComponent", "UseJndiContextFromJbiContainer", "true",
				"FlagUseJndiDestination", "false", "JmsConnectionFactoryName", "cf", "JmsProviderDestinationName", "out",
				"JmsDestinationType", "queue");
		models.transition(process, in, out);

		String xbean = generate("jms");
		String consumer = xbean.substring(0, xbean.indexOf("</jms:endpoint>"));
		assertTrue(consumer.contains("targetService=\"p:Out\"\n\t\t\t\t\ttargetEndpoint=\"Out\""), consumer);
		assertTrue(consumer.contains("soap=\"true\"\n\t\t\t\t\tsoapVersion=\"1.2\""), consumer);
		assertTrue(consumer.contains("initialContextFactory=\"icf\"\n\t\t\tjndiProviderURL=\"tcp://localhost:61616\"\n"
				+ "\t\t\tjndiDestinationName=\"queue/in\""), consumer);
		// The provider part is the rest of the file after the consumer.
		String provider = xbean.substring(consumer.length());
		assertTrue(provider.contains("role=\"provider\"\n\t\tjndiConnectionFactoryName=\"cf\"\n"
				+ "\t\t\tjmsProviderDestinationName=\"out\"\n  \t\t\tdestinationStyle=\"queue\""), provider);
		// None of In's settings may appear in Out's endpoint.
		assertFalse(provider.contains("soap") || provider.contains("targetService") || provider.contains("initialContext"), provider);
	}

	@Test
	void tcpConsumerAndTransformerProvider() throws Exception {
		// Both steps share the same TCP properties, and only Out is marked as a transformer
		// pipeline; the two transitions form a loop between them.
		Step in = models.step(process, "In", "JBI-TcpIp-InputOutputBindingComponent", Models.TCP);
		Step out = models.step(process, "Out", "JBI-TcpIp-InputOutputBindingComponent", Models.TCP);
		Models.put(out.getProperties(), "IsTransformerPipeline", "true");
		models.transition(process, in, out);
		models.transition(process, out, in);

		String xbean = generate("tcp");
		String consumer = xbean.substring(0, xbean.indexOf("</tcp:consumer>"));
		assertTrue(consumer.contains("<tcp:consumer\n\t\t\tservice=\"p:In\"\n\t\t\tendpoint=\"In\"\n\t\t\ttargetService=\"p:Out\"\n>"), consumer);
		assertTrue(consumer.contains("\t<tcp:config>\n\t\n   \t\t<tcp:tcpBCConfig\n\n\t\t\tpointName=\"In\""), consumer);
		assertTrue(consumer.contains("connNumber=\"5\"\n       \t\t\tlocalPort=\"9000\"\n       \t\t\tlocalAddress=\"127.0.0.1\""), consumer);
		// The local port and connection count go to the consumer only; the remote host and retry
		// count go to the provider only.
		assertFalse(consumer.contains("remoteHost"), consumer);
		String provider = xbean.substring(consumer.length());
		assertTrue(provider.contains("<tcp:provider\n\t\t\tservice=\"p:Out\"\n\t\t\tendpoint=\"Out\"\n>"), provider);
		assertTrue(provider.contains("remoteHost=\"backend\"") && provider.contains("retryCount=\"3\"") && !provider.contains("localPort"), provider);
		// The provider must be the last element before </beans>, whitespace included.
		assertTrue(provider.endsWith("</tcp:tcpBCConfig>\n   \t\t\n   \t</tcp:config>\n   \t\n</tcp:provider></beans>"), provider);
	}

	/**
	 * features holds name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last name. The condition object is made by class name and set as the condition feature of a
	 * new TransitionUnderCondition, and that transition is added from router to target.
	 */
	Transition conditioned(Step router, Step target, String conditionClass, String... features) {
		EObject condition = Models.create(conditionClass);
		for (int i = 0; i < features.length; i += 2)
			Models.set(condition, features[i], features[i + 1]);
		Transition transition = (Transition) Models.create("TransitionUnderCondition");
		Models.set(transition, "condition", condition);
		return models.transition(process, router, target, transition);
	}

	@Test
	void routerRulesAndNamespaceContext() throws Exception {
		// A properties file maps the prefix ord to urn:orders; the generator is pointed at it
		// through this system property, and the drools unit is expected to declare the prefix as a
		// namespace.
		File metadb = new File(root, "metadb.properties");
		Files.writeString(metadb.toPath(), "ord=urn:orders\n");
		System.setProperty("org.obrinix.metadb", metadb.getPath());
		Step router = models.step(process, "Route", "JBI-Router");
		Step a = models.step(process, "A", "JBI-FileOutputBindingComponent", "OutputDirectory", "/a", "AppendContent", "false");
		// The three conditions become RuleNum1 to RuleNum3 in the order they are added: an XPath
		// test, a property equality and, for <>, a null check plus a negated equality.
		conditioned(router, a, "ExpressionCondition", "expression", "/order[@total > 100]");
		conditioned(router, a, "PropertyCondition", "propertyName", "country", "propertyValue", "IT", "operator", "=");
		conditioned(router, a, "PropertyCondition", "propertyName", "country", "propertyValue", "IT", "operator", "<>");
		try {
			String xbean = generate("drools");
			assertTrue(xbean.contains("service=\"p:Route\"\n\t\t\tendpoint=\"Route\"\n\t\t\truleBaseResource=\"classpath:Route.drl\""), xbean);
			assertTrue(xbean.contains("<drools:namespace prefix=\"ord\">urn:orders</drools:namespace>"), xbean);
			String drl = Models.read(root, "P/S_v_0-sa/S_v_0-drools/Route.drl");
			// The route target service:urn:S:A combines the process name S and the step name A.
			assertTrue(drl.contains("rule \"RuleNum1\"\n\twhen\n\t\tme : Exchange( status == Exchange.ACTIVE, in : in != null )\n"
					+ "\t\teval( in.xpath(\"/order[@total > 100]\") )\n\tthen\n\t\t  jbi.route(\"service:urn:S:A\");"), drl);
			assertTrue(drl.contains("rule \"RuleNum2\"") && drl.contains("eval( \"IT\".equals(in.getProperty(\"country\")) )"), drl);
			assertTrue(drl.contains("eval( in.getProperty(\"country\") != null &&\n\t\t\t\t!\"IT\".equals("), drl);

			// A single unconditioned transition from the router makes generation fail with this
			// message, leading space included.
			models.transition(process, router, a);
			assertEquals(" Transition outcoming from router must be conditioned", models.generate(root).getMessage());
		} finally {
			// Cleared even when an assertion fails, so later tests do not read the namespace file.
			System.clearProperty("org.obrinix.metadb");
		}
	}
}
