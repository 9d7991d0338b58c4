/*
 * Checks the lightweight unit's servicemix.xml for advanced JDBC steps, and checks the steps the
 * transformation adds or removes around HTTP request and reply pairs. jdbc() adds a
 * JBI-AdvancedJDBCService step that requires a JNDI data source. generate() fails on any status
 * other than OK and returns servicemix.xml. Each test builds process L from scratch in its own
 * instance.
 */
package org.obrinix.im.out.jbi.smx.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Step;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrinix.im.out.jbi.smx.Models;

/** The lightweight-container unit: advanced JDBC steps, property maps and the sync step. */
class LightweightTest {
	@TempDir
	File root;
	Models models = new Models();
	Process process = models.process("L");

	/**
	 * RequireJndiDataSource and JndiDataSource are put after the given properties, so they replace
	 * any values passed under the same keys.
	 */
	Step jdbc(String name, String dataSource, String... properties) {
		Step step = models.step(process, name, "JBI-AdvancedJDBCService", properties);
		Models.put(step.getProperties(), "RequireJndiDataSource", "true");
		Models.put(step.getProperties(), "JndiDataSource", dataSource);
		return step;
	}

	String generate() throws Exception {
		IStatus status = models.generate(root);
		assertEquals(IStatus.OK, status.getSeverity(), status.getMessage());
		return Models.read(root, "P/L_v_0-sa/L_v_0-lw/servicemix.xml");
	}

	@Test
	void advancedJdbcStepsWithTheirDataSources() throws Exception {
		// Query and Proc share ordersDS, while Stock uses stockDS.
		Step query = jdbc("Query", "ordersDS", "FlagIsStoredProcdure", "false", "SqlQuery", "select 1",
				"RowElementName", "order", "ResultSchemaFile", "schemas/order.xsd");
		Step procedure = jdbc("Proc", "ordersDS", "FlagIsStoredProcdure", "true", "StoredProcedureName", "archive",
				"RowElementName", "row", "MaxRows", "10");
		jdbc("Stock", "stockDS", "FlagIsStoredProcdure", "false", "RowElementName", "item");
		models.transition(process, query, procedure);
		// The schema named by ResultSchemaFile must exist in the project; the test expects it
		// copied into the unit.
		new File(root, "P/schemas").mkdirs();
		Files.writeString(new File(root, "P/schemas/order.xsd").toPath(), "<schema/>");

		String xml = generate();
		// Splitting and subtracting one counts occurrences: three pieces mean two JNDI lookup
		// beans, one for each distinct data source across the three steps.
		assertEquals(2, xml.split("class=\"org.springframework.jndi.JndiObjectFactoryBean\"").length - 1, xml);
		assertTrue(xml.contains("<property name=\"jndiName\" value=\"java:comp/env/jdbc/stockDS\"/>"), xml);
		// Query, with a transition to Proc, gets destinationService p:Proc and a query component
		// whose mapper takes the row element name.
		assertTrue(xml.contains("<sm:activationSpec componentName=\"Query\"\n\t\t\t\t\tservice=\"p:Query\"\n"
				+ "\t\t\t\t\tendpoint=\"Query\"\n\t\t\t\t\tdestinationService=\"p:Proc\">\n\t\t\t\t\t<sm:component>\n"
				+ "\t\t\t\t\t\t<bean class=\"org.obrinix.smx.components.jdbcquery.JDBCAdvancedQueryComponent\">\n"
				+ "\t\t\t\t\t\t\t<property name=\"dataSource\" ref=\"ordersDS\"/>\n"
				+ "\t\t\t\t\t\t\t<property name=\"query\" value=\"select 1\"/>\n"
				+ "\t\t\t\t\t\t\t<property name=\"resultAsXml\" value=\"true\"/>\n"
				+ "\t\t\t\t\t\t\t<property name=\"resultSetMapper\">\n"
				+ "\t\t\t\t\t\t\t\t<bean class=\"org.obrinix.smx.components.jdbc.XmlResultSetMapper\">\n"
				+ "\t\t\t\t\t\t\t\t\t<constructor-arg value=\"order\"/>\n\t\t\t\t\t\t\t\t</bean>\n"), xml);
		// Slicing between the component names relies on Proc being written before Stock, in the
		// order the steps were added.
		String proc = xml.substring(xml.indexOf("componentName=\"Proc\""), xml.indexOf("componentName=\"Stock\""));
		assertTrue(proc.contains("<bean class=\"org.obrinix.smx.components.jdbcstore.JDBCStoreProcedureComponent\">"), proc);
		assertTrue(proc.contains("<property name=\"procedureName\" value=\"archive\"/>"), proc);
		// The stored procedure step gets procedureName and maxRows but no query property.
		assertTrue(proc.contains("<property name=\"maxRows\" value=\"10\"/>") && !proc.contains("\"query\""), proc);
		String stock = xml.substring(xml.indexOf("componentName=\"Stock\""));
		// Stock has no outgoing transition, so it gets no destinationService, and as a plain query
		// with no SqlQuery it gets neither a procedure nor a query property.
		assertFalse(stock.contains("destinationService") || stock.contains("procedureName") || stock.contains("\"query\""), stock);
		assertEquals("<schema/>", Models.read(root, "P/L_v_0-sa/L_v_0-lw/order.xsd"));
	}

	@Test
	void conditionAndMissingRequiredValue() throws Exception {
		// FlagIsStoredProcdure is true but StoredProcedureName is missing, so generation stops
		// with the required-property message.
		Step step = jdbc("Proc", "ordersDS", "FlagIsStoredProcdure", "true", "RowElementName", "row");
		Models.put(step.getProperties(), "RequireJndiDataSource", "false");
		IStatus status = models.generate(root);
		assertEquals(" Property [StoredProcedureName] --> is required to generate code for Step [Proc] with Binding "
				+ "[JBI-AdvancedJDBCService]", status.getMessage());

		Models.put(step.getProperties(), "StoredProcedureName", "archive");
		String xml = generate();
		// With RequireJndiDataSource false, no dataSource property and no JNDI lookup bean are
		// written.
		assertFalse(xml.contains("dataSource") || xml.contains("JndiObjectFactoryBean"), xml);
	}

	@Test
	void syncStepForAnInputOutputRequestAndReply() throws Exception {
		// Two request and reply flows: Req to Query to Proc to Reply, and Order to Stock to
		// OrderReply.
		Step request = models.step(process, "Req", "JBI-HTTPInputOutputBindingComponent", "Uri", "http://0.0.0.0:8192/l/");
		Step query = jdbc("Query", "ordersDS", "FlagIsStoredProcdure", "false", "RowElementName", "order");
		Step proc = jdbc("Proc", "ordersDS", "FlagIsStoredProcdure", "true", "StoredProcedureName", "a", "RowElementName", "r");
		Step reply = models.step(process, "Reply", "JBI-Reply");
		models.transition(process, request, query);
		models.transition(process, query, proc);
		models.transition(process, proc, reply);
		Step order = models.step(process, "Order", "JBI-HTTPInputOutputBindingComponent", "Uri", "http://0.0.0.0:8192/o/");
		Step stock = jdbc("Stock", "stockDS", "FlagIsStoredProcdure", "false", "RowElementName", "item");
		models.transition(process, order, stock);
		models.transition(process, stock, models.step(process, "OrderReply", "JBI-Reply"));

		String xml = generate();
		// The last JDBC step before Reply sends to Req_sync instead of the reply step.
		assertTrue(xml.contains("componentName=\"Proc\"\n\t\t\t\t\tservice=\"p:Proc\"\n\t\t\t\t\tendpoint=\"Proc\"\n"
				+ "\t\t\t\t\tdestinationService=\"p:Req_sync\">"), xml);
		// Stock, the only JDBC step of the second flow, also sends to a sync step, Order_sync.
		assertTrue(xml.contains("componentName=\"Stock\"\n\t\t\t\t\tservice=\"p:Stock\"\n\t\t\t\t\tendpoint=\"Stock\"\n"
				+ "\t\t\t\t\tdestinationService=\"p:Order_sync\">"), xml);
		// The sync step takes over the request's place and sends on to the first step after the
		// request.
		assertTrue(xml.contains("componentName=\"Req_sync\"\n\t\t\t\t\tservice=\"p:Req_sync\"\n\t\t\t\t\tendpoint=\"Req_sync\"\n"
				+ "\t\t\t\t\tdestinationService=\"p:Query\">\n\t\t\t\t\t<sm:component>\n"
				+ "\t\t\t\t\t\t<bean class=\"org.obrinix.smx.components.sync.SynchronizerComponent\">"), xml);
		String http = Models.read(root, "P/L_v_0-sa/L_v_0-http/xbean.xml");
		// The HTTP consumer's service becomes p:Req_sync, while its endpoint keeps the name Req.
		assertTrue(http.contains("in-out\"\n\t\t\tservice=\"p:Req_sync\"\n\t\t\t\t\tendpoint=\"Req\"\n\t\t\t\t\trole=\"consumer\""), http);
		// Generation removes the reply steps from the model itself.
		assertFalse(process.getSteps().contains(reply));
	}

	@Test
	void noSyncStepInAShortProcessButTheReplyGoes() throws Exception {
		Step request = models.step(process, "Req", "JBI-HTTPInputOutputBindingComponent", "Uri", "http://0.0.0.0:8192/l/");
		Step query = jdbc("Query", "ordersDS", "FlagIsStoredProcdure", "false", "RowElementName", "order");
		Step reply = models.step(process, "Reply", "JBI-Reply");
		models.transition(process, request, query);
		models.transition(process, query, reply);

		String xml = generate();
		// With a single step between request and reply, no sync step appears anywhere.
		assertFalse(xml.contains("_sync"), xml);
		// Reply is gone, and request and query remain in their original order.
		assertEquals(List.of(request, query), process.getSteps());
		// Query's first source transition now targets the request, in place of the removed reply.
		assertEquals(request, query.getSourceTransitions().get(0).getTarget());
		// With no sync step, the HTTP consumer is expected to use service p:Query.
		assertTrue(Models.read(root, "P/L_v_0-sa/L_v_0-http/xbean.xml").contains("service=\"p:Query\""));
	}
}
