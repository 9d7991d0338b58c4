/*
 * Writes a beans document for one service unit, with namespace declarations for the runtime, the
 * unit, the process and Spring util. It then writes the output of a per-step template for each
 * step in the unit. When the unit needs one, it adds a namespace-context that lists every prefix
 * from a shared namespace map. The unit and its steps come from the su and processServiceUnitsMap
 * context variables set by the caller.
 */
package org.eclipse.jet.compiled;

import java.util.List;
import java.util.Map;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;

public class _jet_stdsu implements JET2Template {
	// static tag information
	private static final String _jetns_c = "org.eclipse.jet.controlTags";

	private static final String NL = System.getProperty("line.separator");

	private static final TagInfo _td_c_include_51_4 = new TagInfo(
			"c:include", 51, 4, new String[] { "template" },
			new String[] { "{$templateName}" });

	public void generate(final JET2Context context,
			final JET2Writer __out) {
		JET2Writer out = __out;

		// Reading the parameters from the context
		org.eclipse.stp.im.Process process = (org.eclipse.stp.im.Process) context
				.getVariable("process");

		String su = (String) context.getVariable("su");

		String suNameSpacePrefix = JBIJetUtils.getServiceUnitNameSpacePrefix(su);

		String suNameSpaceURI = JBIJetUtils.getServiceUnitNameSpaceURI(su);
		
		// Stored in the context before any include runs, so the included step templates can use
		// the unit's prefix.
		context.setVariable("suNameSpacePrefix",suNameSpacePrefix);

		Map<String, List<Step>> processServiceUnitsMap = (Map<String, List<Step>>) context
				.getVariable("processServiceUnitsMap");

		// su must be a key of the map; a null list makes the step loop below throw.
		List<Step> stepsForSU = processServiceUnitsMap.get(su);

		out.write("<?xml version=\"1.0\"?>");
		out.write(NL);
		out.write("<beans xmlns:");
		out.write(JBIJetUtils.getRuntimeNameSpacePrefix());
		out.write("=\"");
		out.write(JBIJetUtils.getRuntimeNameSpaceURI());
		out.write("\"");
		out.write(NL);
		out.write("	   xmlns:");
		out.write(suNameSpacePrefix);
		out.write("=\"");
		out.write(suNameSpaceURI);
		out.write("\"");
		out.write(NL);
		out.write("	   xmlns:");
		out.write(JBIJetUtils.getNamespacePrefix(process));
		out.write("=\"");
		out.write(JBIJetUtils.getNamespaceURI(process));
		out.write("\"");
		out.write(NL);
		out.write("	   xmlns:util=\"http://www.springframework.org/schema/util\">");
		out.write(NL);

		// Each pass overwrites templateName and step in the shared context. The include tag
		// resolves its template from templateName, and the included template reads step.
		for (Step step : stepsForSU) {
			String templateName = JBIJetUtils
					.getJetTemplateForServiceBinding(JBIJetUtils.getRightStepBinding(step));

			context
					.setVariable("templateName", templateName);
			context.setVariable("step", step);

			RuntimeTagElement _jettag_c_include_51_4 = context
					.getTagFactory().createRuntimeTag("org.eclipse.jet.controlTags",
							"include", "c:include", _td_c_include_51_4);
			_jettag_c_include_51_4.setRuntimeParent(null);
			_jettag_c_include_51_4.setTagInfo(_td_c_include_51_4);
			_jettag_c_include_51_4.doStart(context, out);

			_jettag_c_include_51_4.doEnd();
		}

		// Example: with unit prefix eip and a map entry ord mapped to urn:orders, this writes an
		// eip:namespace-context with id nsContext holding an eip:namespace element with prefix ord
		// and text urn:orders. Entries follow the map's key iteration order.
		if (JBIJetUtils.isRequiredNamespaceContext(su)) {
			Map<String, String> namespaceMap = JBIJetUtils.getNamespaceMap();
			out.write("		<");
			out.write(suNameSpacePrefix);
			out.write(":namespace-context id=\"nsContext\">");
			out.write(NL);
			out.write("  			<");
			out.write(suNameSpacePrefix);
			out.write(":namespaces>");
			out.write(NL);

			for (String prefixNs : namespaceMap.keySet()) {
				out.write("			<");
				out.write(suNameSpacePrefix);
				out.write(":namespace prefix=\"");
				out.write(prefixNs);
				out.write("\">");
				out.write(namespaceMap.get(prefixNs));
				out.write("</");
				out.write(suNameSpacePrefix);
				out.write(":namespace>			");
				out.write(NL);
			}

			out.write("  			</");
			out.write(suNameSpacePrefix);
			out.write(":namespaces>");
			out.write(NL);
			out.write("		</");
			out.write(suNameSpacePrefix);
			out.write(":namespace-context>");
			out.write(NL);
		}
		out.write("</beans>");
	}
}
