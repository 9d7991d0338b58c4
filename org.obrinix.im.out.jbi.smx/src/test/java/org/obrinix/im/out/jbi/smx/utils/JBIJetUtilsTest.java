/*
 * Exercises the static helpers of JBIJetUtils against the runtime configuration that
 * initJbiConfiguration loads before each test. The helpers map a binding to a service unit, a unit
 * to a component and a binding to a JET template. They also group a process's steps by unit, read
 * required step properties, turn property-map XML into typed objects, collect JNDI data source
 * names and strip folders from file names. Lookups are made for the runtime runtime.jbi.smx. A
 * binding for any other runtime makes grouping fail and makes the process undeployable.
 */
package org.obrinix.im.out.jbi.smx.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Step;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.obrinix.im.out.jbi.smx.Models;
import org.obrinix.utils.ObrinixUtils;

/** JBIJetUtils with the runtime that plugin.xml registers. */
class JBIJetUtilsTest {
	Models models = new Models();
	Process process = models.process("Orders");

	@BeforeEach
	void init() {
		// The static lookups in every test read this configuration, so it is loaded before each
		// one.
		JBIJetUtils.initJbiConfiguration();
	}

	@Test
	void readsTheRuntimeSpecificDocument() {
		assertEquals("sm", JBIJetUtils.getRuntimeNameSpacePrefix());
		assertEquals("http://servicemix.apache.org/config/1.0", JBIJetUtils.getRuntimeNameSpaceURI());
		// The chain runs from binding to unit to component: the file output binding maps to
		// FileServiceUnit, which maps to servicemix-file.
		assertEquals("FileServiceUnit", JBIJetUtils.getServiceUnitNameForServiceBinding(
				models.binding("JBI-FileOutputBindingComponent", "runtime.jbi.smx")));
		assertEquals("servicemix-file", JBIJetUtils.getComponentNameForServiceUnit("FileServiceUnit"));
		assertEquals("templates/servicebindings/JBI-StandardHTTP.jet", JBIJetUtils.getJetTemplateForServiceBinding(
				models.binding("JBI-HTTPInputBindingComponent", "runtime.jbi.smx")));
	}

	@Test
	void groupsStepsByServiceUnit() {
		Step in = models.step(process, "In", "JBI-FileInputBindingComponent");
		Step out = models.step(process, "Out", "JBI-FileOutputBindingComponent");
		Step http = models.step(process, "Http", "JBI-HTTPInputBindingComponent");
		Map<String, List<Step>> units = JBIJetUtils.getServiceUnitListForProcessModels(process);
		// File input and output share FileServiceUnit, and the list keeps step creation order, In
		// before Out.
		assertEquals(Map.of("FileServiceUnit", List.of(in, out), "HttpServiceUnit", List.of(http)), units);
	}

	@Test
	void groupingFailsWithoutBindingForTheRuntimeOrWithoutUnit() {
		Step other = models.step(process, "Other", "JBI-FileInputBindingComponent");
		// Replacing Other's first binding with one for another runtime leaves it with no binding
		// for runtime.jbi.smx.
		other.getStepbindings().set(0, models.binding("JBI-FileInputBindingComponent", "runtime.other"));
		RuntimeException e = assertThrows(RuntimeException.class, () -> JBIJetUtils.getServiceUnitListForProcessModels(process));
		assertEquals(" Not found a servicebing for step [Other] for runtime [runtime.jbi.smx]", e.getMessage());

		// Steps are cleared so that Other no longer raises the first error and the unknown binding
		// id is what fails.
		process.getSteps().clear();
		models.step(process, "Odd", "JBI-Unknown");
		e = assertThrows(RuntimeException.class, () -> JBIJetUtils.getServiceUnitListForProcessModels(process));
		assertTrue(e.getMessage().startsWith(" Not found a service unit for service binding ["), e.getMessage());
	}

	@Test
	void requiredPropertyMustBeSetAndNotBlank() {
		// A value of only spaces counts as missing, just like an absent property.
		Step step = models.step(process, "In", "JBI-FileInputBindingComponent", "InputDirectory", "/in", "PollingPeriod", "  ");
		assertEquals("/in", JBIJetUtils.getRequiredPropertyValue(step, "InputDirectory"));
		RuntimeException e = assertThrows(RuntimeException.class, () -> JBIJetUtils.getRequiredPropertyValue(step, "Missing"));
		assertEquals(" Property [Missing] --> is required to generate code for Step [In] with Binding "
				+ "[JBI-FileInputBindingComponent]", e.getMessage());
		assertThrows(RuntimeException.class, () -> JBIJetUtils.getRequiredPropertyValue(step, "PollingPeriod"));
	}

	@Test
	void parsesEveryKindOfPropertyMap() throws Exception {
		// The parsed children are not kept in document order: the assertions below expect
		// property-map, map, bean, list and constructor-arg, in that order.
		BeanPropertyMap bean = (BeanPropertyMap) JBIJetUtils.getPropertyMapFromNode(DocumentHelper.parseText(
				"<bean-property-map runtime-name='config' bean-class='a.Config'>"
						+ "<list-property-map runtime-name='list'/>"
						+ "<constructor-arg-property-map im-model-name='Url' required='true'/>"
						+ "<property-map im-model-name='Ds' runtime-name='dataSource' isRef='true' condition='UseDs'"
						+ " required='true' produceConfiguration='false'/>"
						+ "<map-property-map runtime-name='map' map-entry-key='k'/>"
						+ "<bean-property-map runtime-name='inner' bean-class='a.Inner'>"
						+ "<property-map runtime-name='mode' is-const='true' const-value='fast'/></bean-property-map>"
						+ "</bean-property-map>").getRootElement());
		assertEquals("a.Config", bean.getBeanClassName());
		List<IPropertyMap> children = bean.getChildrenProperties();
		SimplePropertyMap ref = (SimplePropertyMap) children.get(0);
		assertTrue(ref.isFlagRef());
		// Read as not required although required='true' is set, alongside isRef, a condition and
		// produceConfiguration='false'.
		assertFalse(ref.isRequired());
		assertEquals("UseDs", ref.getCondition());
		assertInstanceOf(MapPropertyMap.class, children.get(1));
		// Nested bean maps are parsed the same way; is-const with const-value gives a constant
		// property.
		SimplePropertyMap constant = (SimplePropertyMap) ((BeanPropertyMap) children.get(2)).getChildrenProperties().get(0);
		assertTrue(constant.isFlagConst());
		assertEquals("fast", constant.getConstValue());
		assertInstanceOf(ListPropertyMap.class, children.get(3));
		assertInstanceOf(ConstructorArgPropertyMap.class, children.get(4));
		assertTrue(children.get(4).isRequired());
		// An element that is not a known property map gives null.
		assertNull(JBIJetUtils.getPropertyMapFromNode(DocumentHelper.parseText("<other/>").getRootElement()));
	}

	@Test
	void jndiDataSourcesOnceEachForStepsThatRequireThem() {
		// RequireJndiDataSource is matched without regard to case, so TRUE counts; C lacks the
		// flag and is left out, and orders, named twice, is listed once, in first-seen order.
		List<Step> steps = List.of(
				models.step(process, "A", "JBI-AdvancedJDBCService", "RequireJndiDataSource", "TRUE", "JndiDataSource", "orders"),
				models.step(process, "B", "JBI-AdvancedJDBCService", "RequireJndiDataSource", "true", "JndiDataSource", "orders"),
				models.step(process, "C", "JBI-AdvancedJDBCService", "JndiDataSource", "unused"),
				models.step(process, "D", "JBI-AdvancedJDBCService", "RequireJndiDataSource", "true", "JndiDataSource", "stock"));
		assertEquals(List.of("orders", "stock"), JBIJetUtils.getJndiDatasourceNames(steps));
		Step noName = models.step(process, "E", "JBI-AdvancedJDBCService", "RequireJndiDataSource", "true");
		// A step that requires a data source but names none throws.
		assertThrows(RuntimeException.class, () -> JBIJetUtils.getJndiDatasourceNames(List.of(noName)));
	}

	@Test
	void relativeFileName() {
		// Only the name after the last slash or backslash is kept: a/b\c.wsdl gives c.wsdl.
		assertEquals("c.wsdl", JBIJetUtils.getRelativeFileName("a/b\\c.wsdl"));
		assertEquals("b.wsdl", JBIJetUtils.getRelativeFileName("WsdlFiles/b.wsdl"));
		// A separator at the very start is not cut, so /x.wsdl comes back whole.
		assertEquals("/x.wsdl", JBIJetUtils.getRelativeFileName("/x.wsdl"));
	}

	@Test
	void processIsDeployableWhenEveryStepHasABindingForTheRuntime() {
		Step step = models.step(process, "In", "JBI-FileInputBindingComponent");
		models.step(process, "Out", "JBI-FileOutputBindingComponent");
		assertTrue(ObrinixUtils.isProcessDeployableForRuntime(process, "runtime.jbi.smx"));
		// One step whose binding is only for another runtime makes the whole process undeployable.
		step.getStepbindings().set(0, models.binding("JBI-FileInputBindingComponent", "runtime.other"));
		assertFalse(ObrinixUtils.isProcessDeployableForRuntime(process, "runtime.jbi.smx"));
	}
}
