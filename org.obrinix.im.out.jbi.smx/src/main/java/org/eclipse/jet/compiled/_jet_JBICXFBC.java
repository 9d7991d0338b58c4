/*
 * Writes one CXF binding component endpoint element for the step in the context, then copies its
 * WSDL into the service unit and, when one is needed, writes a bus configuration file. The role
 * comes from the binding's name and the step's IsTransformerPipeline property. fixWSDL returns the
 * project-relative path of the WSDL it writes, and that file is read back to take the service and
 * port for the endpoint. A consumer points at the target of the step's first outgoing transition;
 * a provider writes the step's Uri as locationURI. Both tags read their paths from context
 * variables that generate sets just before starting them.
 */
package org.eclipse.jet.compiled;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;
import org.obrinix.utils.wsdl.WSDLUtils;

/**
 * Writes one CXF binding component endpoint, a consumer or a provider, on the JBI-compliant WSDL that
 * fixWSDL writes from the step's WSDL, copies that WSDL into the service unit and, when the step names
 * a key store or a trust store, writes the bus configuration beside it.
 */
public class _jet_JBICXFBC implements JET2Template {

	/**
	 * Namespace of the workspace tag library that supplies ws:copyFile and ws:file.
	 */
	private static final String _jetns_ws = "org.eclipse.jet.workspaceTags";

	private static final String NL = System.getProperty("line.separator");

	/**
	 * Attribute values use {$name} references to context variables; generate sets
	 * relativeFileNameToProject and relativeFileNameToServiceUnit right before this tag runs.
	 */
	private static final TagInfo copyFileTagInfo = new TagInfo("ws:copyFile", 70, 2,
			new String[] { "src", "srcContext", "target" }, new String[] {
					"{$org.eclipse.jet.resource.project.name}/{$relativeFileNameToProject}", "workspace",
					"{$relativeFileNameToServiceUnit}" });

	/**
	 * The bus file comes from the cxf-bc-bus.jet template and is written at the path held in the
	 * busFileName variable.
	 */
	private static final TagInfo wsFileTagInfo = new TagInfo("ws:file", 74, 2, new String[] { "template", "path" },
			new String[] { "templates/servicebindings/cxf-bc-bus.jet", "{$busFileName}" });

	public void generate(JET2Context context, JET2Writer __out) {
		JET2Writer out = __out;

		org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process) context.getVariable("process");
		Step aStep = (Step) context.getVariable("step");
		String projectName = (String) context.getVariable("org.eclipse.jet.resource.project.name");
		Step destinationStep = null;
		// A step with no outgoing transition leaves destinationStep null; only the consumer branch
		// reads it.
		if (!aStep.getSourceTransitions().isEmpty()) {
			destinationStep = aStep.getSourceTransitions().get(0).getTarget();
		}
		String bindingName = JBIJetUtils.getRightStepBinding(aStep).getName();
		boolean flagTransformerPipeline = Boolean.valueOf(JBIJetUtils.getOptionalPropertyValue(aStep,
				"IsTransformerPipeline", "false"));
		// The same role as the bus configuration decides it.
		String role = "consumer";
		// The output binding, or any step marked as a transformer pipeline, is a provider; every
		// other step is a consumer. Boolean.valueOf ignores case, so "TRUE" on an input binding
		// also gives provider.
		if (bindingName.equalsIgnoreCase("JBI-CXF-OutputBindingComponent") || flagTransformerPipeline) {
			role = "provider";
		}
		String locationURI = JBIJetUtils.getRequiredPropertyValue(aStep, "Uri");

		String wsdlFile = JBIJetUtils.fixWSDL(aProcess, aStep, destinationStep, projectName,
				JBIJetUtils.getRequiredPropertyValue(aStep, "WsdlFile"), locationURI, bindingName,
				flagTransformerPipeline);

		// The endpoint is the one service and port of the WSDL that fixWSDL wrote.
		Service service = null;
		try {
			// The WSDL is read from its location in the workspace project; any failure is wrapped
			// in a RuntimeException, which ends this template's run.
			Definition def = WSDLUtils.readWSDLDefinition(ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName).getFile(wsdlFile).getLocationURI());
			service = (Service) def.getServices().values().iterator().next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Port port = (Port) service.getPorts().values().iterator().next();

		// A bus file is needed when either KeyStore or TrustStore is set; an absent property comes
		// back as the null default here.
		boolean needsBus = JBIJetUtils.getOptionalPropertyValue(aStep, "KeyStore", null) != null
				|| JBIJetUtils.getOptionalPropertyValue(aStep, "TrustStore", null) != null;
		// The same string goes into the busCfg attribute and into the ws:file path, so the
		// endpoint and the generated file agree.
		String busFileName = ObrinixUtils.getStepLocalNamePart(aProcess, aStep) + "-bus.xml";

		out.write("\t\t<");
		// suNameSpacePrefix is set by the caller; the element is written as that prefix, a colon
		// and the role.
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":");
		out.write(role);
		out.write(" wsdl=\"classpath:");
		// The wsdl attribute uses the file name relative to the service unit, the same name the
		// copy below writes the file under.
		out.write(JBIJetUtils.getRelativeFileName(wsdlFile));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tservice=\"");
		// The service is qualified with the process's namespace prefix, while its local part comes
		// from the WSDL's service.
		out.write(JBIJetUtils.getNamespacePrefix(aProcess));
		out.write(":");
		out.write(service.getQName().getLocalPart());
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tendpoint=\"");
		out.write(port.getName());
		out.write("\"");
		out.write(NL);
		if ("consumer".equals(role)) {
			out.write("\t\t\ttargetService=\"");
			out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\ttargetEndpoint=\"");
			out.write(ObrinixUtils.getStepLocalNamePart(aProcess, destinationStep));
			out.write("\"");
			out.write(NL);
		} else {
			out.write("\t\t\tlocationURI=\"");
			out.write(locationURI);
			out.write("\"");
			out.write(NL);
		}
		if (needsBus) {
			out.write("\t\t\tbusCfg=\"");
			out.write(busFileName);
			out.write("\"");
			out.write(NL);
		}
		out.write("\t\t/>");
		out.write(NL);

		// These two variables fill the {$...} references of copyFileTagInfo, so they must be set
		// before doStart.
		context.setVariable("relativeFileNameToProject", wsdlFile);
		context.setVariable("relativeFileNameToServiceUnit", JBIJetUtils.getRelativeFileName(wsdlFile));
		RuntimeTagElement copyFileTag = context.getTagFactory().createRuntimeTag(_jetns_ws, "copyFile", "ws:copyFile",
				copyFileTagInfo);
		copyFileTag.setRuntimeParent(null);
		copyFileTag.setTagInfo(copyFileTagInfo);
		copyFileTag.doStart(context, out);
		copyFileTag.doEnd();

		if (needsBus) {
			// The bus template reads "process" and "step" from this same context.
			context.setVariable("busFileName", busFileName);
			RuntimeTagElement wsFileTag = context.getTagFactory().createRuntimeTag(_jetns_ws, "file", "ws:file",
					wsFileTagInfo);
			wsFileTag.setRuntimeParent(null);
			wsFileTag.setTagInfo(wsFileTagInfo);
			wsFileTag.doStart(context, out);
			wsFileTag.doEnd();
		}
	}
}
