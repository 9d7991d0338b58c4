/*
 * Loads the SMX JBI runtime's XML configuration into static state and answers lookups against it.
 * It finds which service unit hosts a step's binding, which component owns a unit, and which JET
 * template, lightweight class, property mappings and copied resources a binding's code generator
 * uses. initJbiConfiguration must run before any of these lookups, because they query the parsed
 * document and runtime it stores. It also rewrites an intermediate model before generation,
 * inserting sync and transformer steps and dropping reply steps. Finally, it writes a JBI-ready
 * copy of a step's WSDL into the workspace project.
 */
package org.obrinix.im.out.jbi.smx.utils;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.stp.im.BasicProperty;
import org.eclipse.stp.im.ImFactory;
import org.eclipse.stp.im.ImPackage;
import org.eclipse.stp.im.Property;
import org.eclipse.stp.im.ServiceBinding;
import org.eclipse.stp.im.Step;
import org.eclipse.stp.im.StpIntermediateModel;
import org.eclipse.stp.im.Transition;
import org.eclipse.stp.im.runtime.IRuntime;
import org.eclipse.stp.im.runtime.ImRuntimeActivator;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixUtils;
import org.obrinix.utils.ObrinixUtilsConstants;
import org.obrinix.utils.wsdl.WSDLUtils;

@SuppressWarnings({ "unchecked", "unused" })
public class JBIJetUtils {

	public static String MEP_IN_ONLY = "http://www.w3.org/2004/08/wsdl/in-only";
	public static String MEP_IN_OUT = "http://www.w3.org/2004/08/wsdl/in-out";

	// Shared static list: initJbiConfiguration clears it, addFolder appends to it and setFolders
	// replaces it outright.
	private static List<String> folders = new ArrayList<String>();

	// Both fields stay null until initJbiConfiguration succeeds, so every lookup below depends on
	// that call having run first.
	private static IRuntime runtime = null;
	private static Document jbiRuntimeSpecificDocument = null;
	public static Map<String, String> serviceBindingsTemplateMap = new HashMap<String, String>();

	public static String SERVICE_UNIT_PROPERTY_NAME = "ServiceUnit";
	public static String LW_SERVICE_UNIT = "LwContainerServiceUnit";

	public static String REQUIRE_JNDI_DATASOURCE_PROPERTY_NAME = "RequireJndiDataSource";
	public static String JNDI_DATASOURCE_PROPERTY_NAME = "JndiDataSource";

	// The same id is used to fetch the runtime from ImRuntimeActivator and to match a binding's
	// im.stepbinding.runtimeID property in getRightStepBinding.
	public static String getRuntimeId() {
		return "runtime.jbi.smx";
	}

	// Any failure in lookup or parsing is rethrown unchecked. The runtime field is assigned before
	// parsing, so if the XML fails to parse, runtime is already updated while the document keeps
	// its earlier value.
	public static void initJbiConfiguration() throws RuntimeException {
		try {
			// Reading ImPackage.eINSTANCE makes EMF initialise the intermediate-model package
			// before any model objects are touched.
			ImPackage eINSTANCE = ImPackage.eINSTANCE;
			runtime = ImRuntimeActivator.getRuntime(getRuntimeId());
			String specificRuntimeXMLString = runtime.getRuntimeSpecific();
			jbiRuntimeSpecificDocument = DocumentHelper.parseText(specificRuntimeXMLString);
			// The folder list is cleared only after the document parsed successfully.
			folders.clear();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Matches the entry whose serviceBindingName equals the binding name exactly. It returns null
	// when no entry exists, and getServiceUnitListForProcessModels turns that null into an
	// exception.
	public static String getServiceUnitNameForServiceBinding(ServiceBinding serviceBinding) {

		String xPath = "/runtime-specific/service-binding-su-map/service-binding-su-map-entry[@serviceBindingName='"
				+ serviceBinding.getName() + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		String suName = null;
		if (node != null)
			suName = node.valueOf("@serviceUnitName");
		return suName;
	}

	/**
	 * Returns Map of Service Units with list of all steps which are included in
	 * same service unit.
	 * 
	 * @param aProcess
	 *            the process whose steps are grouped
	 * @return Map <String Service Unit, List<Step> steps for service unit>
	 */
	public static Map<String, List<Step>> getServiceUnitListForProcessModels(org.eclipse.stp.im.Process aProcess) {

		Map<String, List<Step>> suMap = new HashMap<String, List<Step>>();
		List<Step> steps = new ArrayList<Step>();

		ServiceBinding serviceBindingForStepWithThisRuntime = null;
		String serviceUnitNameForBinding = null;

		// Every step must resolve to a binding for this runtime and to a mapped service unit; the
		// first step that fails either check aborts the whole grouping. Example: steps A and B
		// bound to unit X and step C to unit Y give {X=[A, B], Y=[C]}, with each list in process
		// order.
		for (Step step : aProcess.getSteps()) {

			serviceBindingForStepWithThisRuntime = getRightStepBinding(step);

			if (serviceBindingForStepWithThisRuntime == null)
				throw new RuntimeException(new StringBuilder(" Not found a servicebing for step [").append(step.getName())
						.append("] for runtime [").append(getRuntimeId()).append("]").toString());
			serviceUnitNameForBinding = getServiceUnitNameForServiceBinding(serviceBindingForStepWithThisRuntime);

			if (serviceUnitNameForBinding == null)
				throw new RuntimeException(new StringBuilder(" Not found a service unit for service binding [")
						.append(serviceBindingForStepWithThisRuntime).append("] for runtime [").append(getRuntimeId())
						.append("]").toString());

			// The first step seen for a unit creates its list; later steps for the same unit are
			// appended to that list.
			if (suMap.containsKey(serviceUnitNameForBinding)) {
				suMap.get(serviceUnitNameForBinding).add(step);
			} else {
				List<Step> stepsForSu = new ArrayList<Step>();
				stepsForSu.add(step);
				suMap.put(serviceUnitNameForBinding, stepsForSu);
			}
		}

		return suMap;
	}

	// Finds the service-unit element by its name attribute and returns its componentName
	// attribute.
	public static String getComponentNameForServiceUnit(String serviceUnitName) {

		String xPath = "/runtime-specific/service-units/service-unit[@name='" + serviceUnitName + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		return node.valueOf("@componentName");

	}

	// An absent im.process.version property yields "0". A present one must hold a String value,
	// because of the cast.
	public static String getVersionAsStringForProcess(org.eclipse.stp.im.Process aProcess) {
		Property processVersionProperty = aProcess.getProperties().get("im.process.version");
		String version = null;
		if (processVersionProperty != null) {
			version = (String) processVersionProperty.getValue();
		} else {
			version = "0";
		}
		return version;
	}

	public static String getNamespaceURI(org.eclipse.stp.im.Process aProcess) {
		return ObrinixUtils.getNameSpaceForProcess(aProcess);
	}

	public static String getNamespacePrefix(org.eclipse.stp.im.Process aProcess) {
		return ObrinixUtils.getNameSpacePrefixForProcess(aProcess);
	}

	// Every unit name other than LwContainerServiceUnit, compared ignoring case, counts as
	// standard.
	public static boolean isStandard(String suName) {
		return !(suName.equalsIgnoreCase(LW_SERVICE_UNIT));
	}

	// Both runtime namespace getters read the IRuntime stored by initJbiConfiguration.
	public static String getRuntimeNameSpacePrefix() {
		return runtime.getNsprefix();
	}

	public static String getRuntimeNameSpaceURI() {
		return runtime.getNsuri();
	}

	// Unlike the service-unit lookup, a binding with no code-generator element here raises an
	// exception instead of returning null.
	public static String getJetTemplateForServiceBinding(ServiceBinding serviceBinding) {
		String xPath = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		if (node == null)
			throw new RuntimeException(new StringBuilder(" Not found code-generator section for service binding [")
					.append(serviceBinding.getName()).append("]").toString());
		return node.valueOf("@jetTemplate");
	}

	public static String getLightweightClassForServiceBinding(ServiceBinding serviceBinding, Step s) {
		// For the advanced JDBC binding, the class comes from a required step flag rather than
		// from the configuration. Boolean.valueOf is true only for "true" in any case: "TRUE"
		// selects the stored-procedure component, while "yes" selects the query component. A
		// missing or blank flag throws in getRequiredPropertyValue.
		if (serviceBinding.getName().equalsIgnoreCase("JBI-AdvancedJDBCService")) {
			//-----------------------------------------
			// get the required property value
			// its value indicate if it must be a SP invoke SE or Advanced Jdbc invoke SE
			//-----------------------------------------
			boolean isStored = Boolean.valueOf(getRequiredPropertyValue(s, "FlagIsStoredProcdure"));
			
			return isStored ? "org.obrinix.smx.components.jdbcstore.JDBCStoreProcedureComponent"
					: "org.obrinix.smx.components.jdbcquery.JDBCAdvancedQueryComponent";
		} else {
			// Every other binding takes the lwClassName attribute of its code-generator element.
			String xPath = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
					+ serviceBinding.getName() + "']";
			Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
			return node.valueOf("@lwClassName");

		}
	}

	// This and the next two methods share one lookup of a service-unit element by name; each
	// returns a different attribute of it.
	public static String getServiceUnitBriefName(String serviceUnitName) {
		String xPath = "/runtime-specific/service-units/service-unit[@name='" + serviceUnitName + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		return node.valueOf("@briefName");

	}

	public static String getServiceUnitNameSpaceURI(String serviceUnitName) {
		String xPath = "/runtime-specific/service-units/service-unit[@name='" + serviceUnitName + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		return node.valueOf("@nsuri");

	}

	public static String getServiceUnitNameSpacePrefix(String serviceUnitName) {
		String xPath = "/runtime-specific/service-units/service-unit[@name='" + serviceUnitName + "']";
		Node node = jbiRuntimeSpecificDocument.selectSingleNode(xPath);
		return node.valueOf("@nsprefix");

	}

	// Builds one mapping from the required attributes im-model-name, runtime-name and required. A
	// constructor-arg-property-map element yields the ConstructorArgPropertyMap subtype. Each
	// optional attribute below is applied only when it is non-blank, so absent attributes keep the
	// constructor defaults.
	public static SimplePropertyMap parseSimplePropertyMap(Node n) {
		String decorator = null;
		IDecorator decoratorInst = null;
		String produceConfiguration = null;
		String flagIsRef = null;
		String flagIsConst = null;
		String constValue = null;

		SimplePropertyMap aPropertyMap = null;

		if (n.getName().equalsIgnoreCase("constructor-arg-property-map"))
			aPropertyMap = new ConstructorArgPropertyMap(n.valueOf("@im-model-name"), n.valueOf("@runtime-name"),
					Boolean.valueOf(n.valueOf("@required")));
		else {
			aPropertyMap = new SimplePropertyMap(n.valueOf("@im-model-name"), n.valueOf("@runtime-name"),
					Boolean.valueOf(n.valueOf("@required")));
		}

		decorator = n.valueOf("@decorator");
		if (isValid(decorator)) {
			try {
				// The decorator class is loaded by name and needs a public no-argument
				// constructor. On any failure the error is logged and a null decorator is set.
				decoratorInst = (IDecorator) Class.forName(decorator).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.error(e);
			}

			aPropertyMap.setDecorator(decoratorInst);
		}

		String condition = n.valueOf("@condition");
		if (isValid(condition))
			aPropertyMap.setCondition(condition);

		// produceConfiguration overrides the required flag given to the constructor. Example:
		// required="false" with produceConfiguration="true" ends as required.
		produceConfiguration = n.valueOf("@produceConfiguration");
		if (isValid(produceConfiguration))
			aPropertyMap.setRequired(Boolean.valueOf(produceConfiguration));

		flagIsRef = n.valueOf("@isRef");
		if (isValid(flagIsRef))
			aPropertyMap.setFlagRef(Boolean.valueOf(flagIsRef));

		flagIsConst = n.valueOf("@is-const");
		if (isValid(flagIsConst))
			aPropertyMap.setFlagConst(Boolean.valueOf(flagIsConst));

		constValue = n.valueOf("@const-value");
		if (isValid(constValue))
			aPropertyMap.setConstValue(constValue);

		return aPropertyMap;
	}	

	// The map entry key is set even when blank, while the value bean class is set only when
	// non-blank. Each value-bean-property child becomes a simple mapping, kept in document order.
	public static IPropertyMap parseMapPropertyMap(Node n) {

		MapPropertyMap aPropertyMap = new MapPropertyMap(n.valueOf("@im-model-name"), n.valueOf("@runtime-name"),
				Boolean.valueOf(n.valueOf("@required")));

		String mapEntryKey = n.valueOf("@map-entry-key");
		String valueBeanClass = n.valueOf("@value-bean-class");
		aPropertyMap.setMapEntryKey(mapEntryKey);

		if (isValid(valueBeanClass)) {
			aPropertyMap.setValueBeanClass(valueBeanClass);
		}

		List<Node> beanMappingsProperties = n.selectNodes("value-bean-property");
		List<SimplePropertyMap> beanMappingPropertyMap = new ArrayList<SimplePropertyMap>();
		for (Node beanMappingNode : beanMappingsProperties) {
			beanMappingPropertyMap.add(parseSimplePropertyMap(beanMappingNode));
		}
		aPropertyMap.setBeanMappingProperty(beanMappingPropertyMap);

		return aPropertyMap;

	}
	
	// Same parsing as the map variant, except that a list has no entry key.
	public static IPropertyMap parseListPropertyMap(Node n) {

		ListPropertyMap aPropertyMap = new ListPropertyMap(n.valueOf("@im-model-name"), n.valueOf("@runtime-name"),
				Boolean.valueOf(n.valueOf("@required")));

		String valueBeanClass = n.valueOf("@value-bean-class");

		if (isValid(valueBeanClass)) {
			aPropertyMap.setValueBeanClass(valueBeanClass);
		}

		List<Node> beanMappingsProperties = n.selectNodes("value-bean-property");
		List<SimplePropertyMap> beanMappingPropertyMap = new ArrayList<SimplePropertyMap>();
		for (Node beanMappingNode : beanMappingsProperties) {
			beanMappingPropertyMap.add(parseSimplePropertyMap(beanMappingNode));
		}

		aPropertyMap.setBeanMappingProperty(beanMappingPropertyMap);

		return aPropertyMap;

	}

	// Dispatches on the element name, ignoring case. Bean mappings recurse through
	// getPropertyMapFromNode, so beans can nest to any depth. An element with any other name
	// returns null.
	public static IPropertyMap getPropertyMapFromNode(Node n) {
		IPropertyMap aPropertyMap = null;
		if (n.getName().equalsIgnoreCase("property-map")
				|| n.getName().equalsIgnoreCase("constructor-arg-property-map"))
			return parseSimplePropertyMap(n);
		else if (n.getName().equalsIgnoreCase("map-property-map")) {
			return parseMapPropertyMap(n);
		}
		else	if (n.getName().equalsIgnoreCase("list-property-map")) {
			return parseListPropertyMap(n);
		}
			
		else if (n.getName().equalsIgnoreCase("bean-property-map")) {

			aPropertyMap = new BeanPropertyMap(n.valueOf("@im-model-name"), n.valueOf("@runtime-name"),
					Boolean.valueOf(n.valueOf("@required")));

			String beanClass = n.valueOf("@bean-class");

			((BeanPropertyMap) aPropertyMap).setBeanClassName(beanClass);

			// Children are gathered by kind, not in document order: all property-map elements come
			// first, then map, bean, list and constructor-arg mappings.
			List<Node> children = new ArrayList<Node>();
			List<IPropertyMap> childrenPropertyMap = new ArrayList<IPropertyMap>();
			children.addAll(n.selectNodes("property-map"));
			children.addAll(n.selectNodes("map-property-map"));
			children.addAll(n.selectNodes("bean-property-map"));
			children.addAll(n.selectNodes("list-property-map"));
			children.addAll(n.selectNodes("constructor-arg-property-map"));

			for (Node n1 : children) {
				childrenPropertyMap.add(getPropertyMapFromNode(n1));
			}
			((BeanPropertyMap) aPropertyMap).setChildrenProperties(childrenPropertyMap);

		}

		return aPropertyMap;
	}
	
	// Collects the four kinds of top-level mappings under the binding's code-generator, grouped by
	// kind in this order. Constructor-arg mappings are picked up only inside bean mappings.
	public static List<IPropertyMap> getCodeGeneratorPropertyMap(ServiceBinding serviceBinding) {

		String xPath = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']/property-map";
		
		String xPath1 = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']/map-property-map";
		
		String xPath2 = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']/bean-property-map";
		
		String xPath3 = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']/list-property-map";
		

		List<Node> nodes = new ArrayList<Node>();
		nodes.addAll(jbiRuntimeSpecificDocument.selectNodes(xPath));
		nodes.addAll(jbiRuntimeSpecificDocument.selectNodes(xPath1));
		nodes.addAll(jbiRuntimeSpecificDocument.selectNodes(xPath2));
		nodes.addAll(jbiRuntimeSpecificDocument.selectNodes(xPath3));

		List<IPropertyMap> propertiesMap = new ArrayList<IPropertyMap>();
		for (Node n : nodes) {
			propertiesMap.add(getPropertyMapFromNode(n));

		}

		return propertiesMap;
	}

	// Each copy-resource element becomes one CopyResource carrying its identifyingProperty
	// attribute. A binding with no such elements yields an empty list.
	public static List<CopyResource> getCodeGeneratorCopyResources(ServiceBinding serviceBinding) {
		String xPath = "/runtime-specific/code-generators/code-generator[@serviceBindingName='"
				+ serviceBinding.getName() + "']/copy-resource";

		List<Node> nodes = jbiRuntimeSpecificDocument.selectNodes(xPath);
		CopyResource aCopyResource = null;
		List<CopyResource> copyResources = new ArrayList<CopyResource>();
		String identifyProperty = null;
		for (Node n : nodes) {
			identifyProperty = n.valueOf("@identifyingProperty");
			aCopyResource = new CopyResource(identifyProperty);
			copyResources.add(aCopyResource);
		}
		return copyResources;
	}

	// Null, empty and whitespace-only strings are invalid.
	public static boolean isValid(String s) {
		if ((s != null) && (s.trim().length() > 0))
			return true;
		else
			return false;
	}

	// Throws when the property is absent or its string form is blank. The message names the step's
	// binding, found through getRightStepBinding.
	public static String getRequiredPropertyValue(Step step, String imName) {

		Property aProperty = step.getProperties().get(imName);
		String valueInIm = aProperty != null ? aProperty.getValue().toString() : null;

		if (!isValid(valueInIm)) {
			throw new RuntimeException(
					new StringBuilder(" Property [").append(imName).append("] --> is required to generate code for Step [")
							.append(step.getName()).append("] with Binding [").append(getRightStepBinding(step).getName())
							.append("]").toString());
		}

		return valueInIm;
	}

	// The default applies only when the property is absent. A present property with an empty value
	// is returned as "", not as the default.
	public static String getOptionalPropertyValue(Step step, String imName, String defaultValue) {

		Property aProperty = step.getProperties().get(imName);
		String valueInIm = aProperty != null ? aProperty.getValue().toString() : defaultValue;

		return valueInIm;
	}

	/**
	 * return service binding with the right runtime ID
	 */
	public static ServiceBinding getRightStepBinding(Step s) {

		// Returns the first binding, in list order, whose runtime property equals this runtime's
		// id. Bindings without that property are logged and skipped, and null is returned when
		// nothing matches.
		String runtimeID = getRuntimeId();
		Property runtimPropertyForServiceBinding = null;

		for (ServiceBinding sb : s.getStepbindings()) {
			runtimPropertyForServiceBinding = sb.getProperties().get("im.stepbinding.runtimeID");
			if (runtimPropertyForServiceBinding != null) {
				if (runtimPropertyForServiceBinding.getValue().equals(runtimeID))
					return sb;
			} else {
				LogUtils.warn(new StringBuilder("ServiceBinding").append("[").append(sb.getName()).append("] -> for Step")
						.append("[").append(s.getName()).append("] does not have a property called ")
						.append("im.pool.runtimeID").toString());
			}

		}
		LogUtils.warn(new StringBuilder("Not found for Step").append("[").append(s.getName())
				.append("] a binding for runtime ").append("im.pool.runtimeID").toString());
		return null;

	}

	// Only the Drools and EIP units, compared ignoring case, need a namespace context.
	public static boolean isRequiredNamespaceContext(String suName) {
		if (suName.equalsIgnoreCase("DroolsServiceUnit") || suName.equalsIgnoreCase("EIPServiceUnit")) {
			return true;
		} else {
			return false;
		}
	}

	public static void addFolder(String folderName) {
		folders.add(folderName);

	}

	// Callers receive the shared static list itself, so changes they make are seen by every other
	// user.
	public static List<String> getFolders() {
		return folders;
	}

	public static void setFolders(List<String> folders) {
		JBIJetUtils.folders = folders;
	}

	// Strips everything up to the last "/" and then up to the last "\". Example: "a/b\c.txt"
	// becomes "b\c.txt" and then "c.txt". A separator found only at index 0 leaves the name
	// unchanged, so "/x" stays "/x".
	public static String getRelativeFileName(String original) {
		String relPath = original;
		if (original.indexOf("/") > 0)
			relPath = relPath.substring(original.lastIndexOf("/") + 1);
		if (original.indexOf("\\") > 0)
			relPath = relPath.substring(relPath.lastIndexOf("\\") + 1);
		return relPath;
	}	

	// Only steps whose RequireJndiDataSource is "true" in any case contribute, and each of those
	// must carry JndiDataSource or an exception is thrown. Names are kept distinct in first-seen
	// order. Example: steps using ds1, ds2 and ds1 give [ds1, ds2].
	public static List<String> getJndiDatasourceNames(List<Step> stepList) {
		List<String> datasources = new ArrayList<String>();
		String flgRequireDataSource = null;
		String dsName = null;

		for (Step aStep : stepList) {
			flgRequireDataSource = getOptionalPropertyValue(aStep, JBIJetUtils.REQUIRE_JNDI_DATASOURCE_PROPERTY_NAME, "false");
			if (flgRequireDataSource.equalsIgnoreCase("true")) {
				dsName = JBIJetUtils.getRequiredPropertyValue(aStep, JBIJetUtils.JNDI_DATASOURCE_PROPERTY_NAME);
				if (!datasources.contains(dsName))
					datasources.add(dsName);
			}

		}
		return datasources;
	}

	public static Map<String, String> getNamespaceMap() {
		return MetaDBHelper.getNameSpaceMap();
	}

	/** The nearest of the sync steps that a chain of transitions leads from to aStep. */
	private static Step getSyncStepLeadingTo(org.eclipse.stp.im.Process aProcess, Step aStep, List<Step> syncSteps) {
		// Walks transitions backwards breadth first, with visited serving both as the queue and
		// the seen set. The first sync step reached therefore has the fewest transitions between
		// it and aStep. Each visited step scans every transition of the process.
		List<Step> visited = new ArrayList<Step>();
		visited.add(aStep);
		for (int i = 0; i < visited.size(); i++) {
			if (syncSteps.contains(visited.get(i)))
				return visited.get(i);
			for (Transition tr : aProcess.getTransitions())
				if (tr.getTarget() == visited.get(i) && !visited.contains(tr.getSource()))
					visited.add(tr.getSource());
		}
		return null;
	}

	/**
	 * Adds sync and transformer steps around the input/output binding
	 * components and pipelines of each deployable process, and removes the
	 * reply steps.
	 */
	public static void jbiIntermediateModelPreprocessor(StpIntermediateModel aStpIntermediateModel) {

		ImFactory stpModelfactory = ImFactory.eINSTANCE;
		ServiceBinding sb = null;

		Step additionalStep = null;
		Step destinationStep = null;
		Transition sourceTransition = null;
		Transition newTransition = null;
		List<Step> stepToAddToProcess = new ArrayList<Step>();
		// One JBI-Sync binding is created per call and tagged with this runtime's id, so
		// getRightStepBinding resolves it. Every inserted sync step in every process shares this
		// single binding.
		ServiceBinding syncSB = stpModelfactory.createServiceBinding();
		syncSB.setName("JBI-Sync");
		BasicProperty runtimeIdProperty = stpModelfactory.createBasicProperty();
		runtimeIdProperty.setKey("im.stepbinding.runtimeID");
		runtimeIdProperty.setValue(JBIJetUtils.getRuntimeId());
		syncSB.getProperties().put(runtimeIdProperty.getKey(), runtimeIdProperty);

		aStpIntermediateModel.getServicebindings().add(syncSB);

		for (org.eclipse.stp.im.Process aProcess : aStpIntermediateModel.getProcessCollection().getProcesses()) {
			// Processes not deployable on this runtime are left untouched, but the sync binding is
			// still added to the model.
			if (!ObrinixUtils.isProcessDeployableForRuntime(aProcess, JBIJetUtils.getRuntimeId())) {
				continue;
			}

			// syncAdded is reset per process and set alike by each input/output step, as it follows
			// the size of the process. The reply-removal loop redirects each reply to the sync step
			// of the input/output step whose flow leads to it.
			stepToAddToProcess.clear();
			boolean syncAdded = false;
			List<Step> replyStepsToRemove = new ArrayList<Step>();
			List<Transition> transitionsToRemove = new ArrayList<Transition>();

			replyStepsToRemove.clear();
			transitionsToRemove.clear();

			for (Step aStep : aProcess.getSteps()) {
				sb = getRightStepBinding(aStep);

				// manage where there is the need to update the http binding
				// components. We need to modify the model adding a wrapper up
				if (sb != null
						&& (sb.getName().equalsIgnoreCase("JBI-HTTPInputOutputBindingComponent")
								|| sb.getName().equalsIgnoreCase("JBI-TcpIp-InputOutputBindingComponent") || sb
								.getName().equalsIgnoreCase("JBI-CXF-InputOutputBindingComponent"))) {

					// this sync stp_X must hold both io request and reply
					// activity

					if (aProcess.getSteps().size() > 3) {
						// In processes with more than three steps, the first outgoing transition
						// of the input/output step is replaced. With In→P, the result is
						// In→In_sync, In_sync→P and a back edge In_sync→In. The step must have at
						// least one outgoing transition, because get(0) is used.
						sourceTransition = aStep.getSourceTransitions().get(0);
						destinationStep = sourceTransition.getTarget();

						aProcess.getTransitions().remove(sourceTransition);
						aStep.getSourceTransitions().remove(sourceTransition);

						additionalStep = stpModelfactory.createStep();
						additionalStep.setName(new StringBuilder(String.valueOf(aStep.getName()))
								.append(ObrinixUtilsConstants.JBI_SYNC_SUFFIX).toString());
						additionalStep.getStepbindings().add(syncSB);
						// New steps are held aside and added to the process only at the end, so
						// the step list is not modified while it is being iterated.
						stepToAddToProcess.add(additionalStep);

						newTransition = stpModelfactory.createTransition();
						newTransition.setSource(aStep);
						newTransition.setTarget(additionalStep);
						aProcess.getTransitions().add(newTransition);

						newTransition = stpModelfactory.createTransition();
						newTransition.setSource(additionalStep);
						newTransition.setTarget(destinationStep);
						aProcess.getTransitions().add(newTransition);

						newTransition = stpModelfactory.createTransition();
						newTransition.setSource(additionalStep);
						newTransition.setTarget(aStep);
						aProcess.getTransitions().add(newTransition);
						syncAdded = true;
					} else {
						// Smaller processes get no sync step; only a back edge from the first
						// target to the input/output step is added.
						sourceTransition = aStep.getSourceTransitions().get(0);
						destinationStep = sourceTransition.getTarget();

						// this step do not require the injection of
						// synchronization step
						newTransition = stpModelfactory.createTransition();
						newTransition.setSource(destinationStep);
						newTransition.setTarget(aStep);
						aProcess.getTransitions().add(newTransition);
						syncAdded = false;
					}

				}
			}

			// remove the reply step and its transitions
			for (Step aStep : aProcess.getSteps()) {
				// Transitions are removed from the step only after its source-transition list has
				// been iterated. When syncAdded is true, a reply edge is retargeted to the nearest
				// sync step behind it: In→In_sync→P→R becomes P→In_sync. Otherwise the edge is
				// dropped from both the process and the step.
				List<Transition> trToRemoveFromStepSourceTransition = new ArrayList<Transition>();
				for (Transition tr : aStep.getSourceTransitions()) {
					sb = getRightStepBinding(tr.getTarget());
					if (sb != null && sb.getName().equalsIgnoreCase("JBI-Reply")) {

						// Reply steps are only collected here; they leave the process after all
						// the loops.
						replyStepsToRemove.add(tr.getTarget());
						if (syncAdded) {
							tr.setTarget(getSyncStepLeadingTo(aProcess, aStep, stepToAddToProcess));
						} else {
							aProcess.getTransitions().remove(tr);
							trToRemoveFromStepSourceTransition.add(tr);
						}
					}
				}

				aStep.getSourceTransitions().removeAll(trToRemoveFromStepSourceTransition);
			}

			// get the HTTP, TCP/IP and CXF input/output service bindings
			ServiceBinding httpIoSb = null;
			// The last model binding with each name wins. A name missing from the model leaves its
			// variable null.
			ServiceBinding tcpIoSb = null;
			ServiceBinding cxfIoSb = null;
			for (ServiceBinding aServiceBinding : aStpIntermediateModel.getServicebindings()) {
				if (aServiceBinding.getName().equalsIgnoreCase("JBI-HTTPInputOutputBindingComponent")) {
					httpIoSb = aServiceBinding;
				}
				if (aServiceBinding.getName().equalsIgnoreCase("JBI-TcpIp-InputOutputBindingComponent")) {
					tcpIoSb = aServiceBinding;
				}
				if (aServiceBinding.getName().equalsIgnoreCase("JBI-CXF-InputOutputBindingComponent")) {
					cxfIoSb = aServiceBinding;
				}
			}

			// add the transformer step
			BasicProperty newProperty = null;
			for (Step aStep : aProcess.getSteps()) {
				// Each pipeline step gets a transformer step bound to the input/output binding of
				// the matching protocol. The transformer copies all pipeline properties and is
				// linked to the pipeline in both directions. The pipeline records the
				// transformer's name, and the transformer is marked with
				// IsTransformerPipeline=true.
				sb = getRightStepBinding(aStep);

				if (sb != null
						&& (sb.getName().equalsIgnoreCase("JBI-WebServicePipeline")
								|| sb.getName().equalsIgnoreCase("JBI-TCPIP-Pipeline") || sb.getName().equalsIgnoreCase(
								"JBI-CXF-Pipeline"))) {
					additionalStep = stpModelfactory.createStep();
					additionalStep.setName(new StringBuilder(String.valueOf(aStep.getName()))
							.append(ObrinixUtilsConstants.JBI_TRANSFORMER_SUFFIX).toString());

					if (sb.getName().equalsIgnoreCase("JBI-WebServicePipeline")) {
						additionalStep.getStepbindings().add(httpIoSb);
					}
					if (sb.getName().equalsIgnoreCase("JBI-TCPIP-Pipeline")) {
						additionalStep.getStepbindings().add(tcpIoSb);
					}

					if (sb.getName().equalsIgnoreCase("JBI-CXF-Pipeline")) {
						additionalStep.getStepbindings().add(cxfIoSb);
					}

					EMap<String, Property> propsOfPipeline = aStep.getProperties();
					for (String keyProp : propsOfPipeline.keySet()) {
						newProperty = stpModelfactory.createBasicProperty();
						newProperty.setKey(keyProp);
						// The cast means that every property of a pipeline step must hold a String
						// value.
						newProperty.setValue((String) propsOfPipeline.get(keyProp).getValue());
						additionalStep.getProperties().put(newProperty.getKey(), newProperty);
					}

					// needed to understand which input process generate the
					// document after transformation
					newProperty = stpModelfactory.createBasicProperty();
					newProperty.setKey("transformerStepName");
					newProperty.setValue(additionalStep.getName());
					aStep.getProperties().put("transformerStepName", newProperty);

					newProperty = stpModelfactory.createBasicProperty();
					newProperty.setKey("IsTransformerPipeline");
					newProperty.setValue("true");
					additionalStep.getProperties().put("IsTransformerPipeline", newProperty);

					newTransition = stpModelfactory.createTransition();
					newTransition.setSource(aStep);
					newTransition.setTarget(additionalStep);
					aProcess.getTransitions().add(newTransition);

					newTransition = stpModelfactory.createTransition();
					newTransition.setSource(additionalStep);
					newTransition.setTarget(aStep);
					aProcess.getTransitions().add(newTransition);

					stepToAddToProcess.add(additionalStep);
				}
			}

			// Reply steps are removed before the collected sync and transformer steps are appended
			// in one batch.
			aProcess.getSteps().removeAll(replyStepsToRemove);
			aProcess.getSteps().addAll(stepToAddToProcess);
		}

	}

	//---------------------------------------
	// a little utility method to check that
	// a file contained in a project exists
	// or not
	//---------------------------------------
	public static boolean existFileInProject(String projectName, String wsdlFile) {
		// The file path is resolved relative to the named project inside the workspace root.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject proj = root.getProject(projectName);
		IFile file = proj.getFile(wsdlFile);
		return file.exists();
	}
	// Reads the project's WSDL, flattens it, and rewrites it into a JBI-compliant form using the
	// process namespace and prefix. The result is saved under WsdlFiles and its project-relative
	// path is returned. A missing source file throws before anything is read.
	public static String fixWSDL(org.eclipse.stp.im.Process process, Step sourceStep, Step destinationStep, String projectName,
			String wsdlFileRelToProject, String locationURI, String serviceBindingName, boolean isTransformerPipeline) {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject proj = root.getProject(projectName);
		
		IFile file = proj.getFile(wsdlFileRelToProject);
		
		//-----------------------------
		// does this file really exist?
		//-----------------------------
		if (!file.exists()) {
			throw new RuntimeException(new StringBuilder(" Wsdl File ").append(wsdlFileRelToProject)
					.append(" Not exist in project ").append(projectName).append(" ").toString());
		}		
		try {
			// The output file is named after the source step's local name: a local name Order
			// gives WsdlFiles/Order.wsdl.
			String destinationWsdlFileName = new StringBuilder("WsdlFiles/").append(
					ObrinixUtils.getStepLocalNamePart(process, sourceStep)).append(".wsdl").toString();			
			IFile destinationWsdlFile = proj.getFile(destinationWsdlFileName);

			Definition def = WSDLUtils.readWSDLDefinition(file.getLocationURI());

			def = WSDLUtils.flatDefinition(def);

			// default value of style
			String style = "IN_OUT_STYLE";

			//--------------------------------
			// modify the style for cxf bindings
			//--------------------------------
			if (serviceBindingName.equalsIgnoreCase("JBI-CXF-InputBindingComponent")
					|| serviceBindingName.equalsIgnoreCase("JBI-CXF-OutputBindingComponent")) {
				// CXF input and CXF output bindings use the in-only style; every other binding
				// keeps in-out.
				style = "IN_ONLY_STYLE";
			}
			String portTypeName = ObrinixUtils.getStepLocalNamePart(process, sourceStep);

			String serviceName = null;

			// The service is named after the source step for CXF output bindings and for CXF
			// input/output transformer pipelines. In every other case it is named after the
			// destination step.
			if (serviceBindingName.equalsIgnoreCase("JBI-CXF-OutputBindingComponent")) {
				serviceName = portTypeName;
			} else if (serviceBindingName.equalsIgnoreCase("JBI-CXF-InputOutputBindingComponent")
					&& isTransformerPipeline) {
				serviceName = portTypeName;
			} else {
				serviceName = ObrinixUtils.getStepLocalNamePart(process, destinationStep);
			}

			def = WSDLUtils.getJBICompliantDefinition(def, ObrinixUtils.getNameSpacePrefixForProcess(process),
					ObrinixUtils.getNameSpaceForProcess(process), portTypeName, serviceName, locationURI, style);

			saveDefininitionOnIFile(def, destinationWsdlFile);

			return destinationWsdlFileName;

		} catch (Exception e) {
			// Any WSDL read, transform or write failure is rethrown unchecked.
			throw new RuntimeException(e);
		}

	}

	protected static void saveDefininitionOnIFile(Definition def, IFile file) {
		try {
			// The WSDL is serialised in memory and encoded with the platform default charset. An
			// existing file is overwritten with FORCE; otherwise the file is created with force
			// set to true.
			StringWriter sw = new StringWriter();
			WSDLUtils.writeWSDL(def, sw);
			byte[] bytes = sw.toString().getBytes();

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			if (file.exists())
				file.setContents(bais, IResource.FORCE, null);
			else
				file.create(bais, true, new NullProgressMonitor());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
