/*
 * Writes a beans document for one service unit. It declares namespaces for the runtime, the unit
 * and the process, sets a classpath of the current directory and adds one JNDI lookup bean per
 * datasource used by the unit's steps. It then writes a serviceunit element whose activationSpecs
 * are filled by including a per-step template. The unit name comes from the "su" context variable
 * and its steps from processServiceUnitsMap, both set by the caller.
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

public class _jet_lwsu implements JET2Template {
	// static tag information
	private static final String _jetns_c = "org.eclipse.jet.controlTags";

	private static final String NL = System.getProperty("line.separator");

	private static final TagInfo _td_c_include_65_4 = new TagInfo(
			"c:include", 65, 4, new String[] { "template" },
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

		Map<String, List<Step>> processServiceUnitsMap = (Map<String, List<Step>>) context
				.getVariable("processServiceUnitsMap");

		// su must be a key of the map; a missing key gives null, and the for-each over steps below
		// then throws.
		List<Step> stepsForSU = processServiceUnitsMap.get(su);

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
		out.write("\">");
		out.write(NL);
		out.write("		");
		out.write(NL);
		out.write("	   <classpath>");
		out.write(NL);
		out.write("			<location>.</location>");
		out.write(NL);
		out.write("	   </classpath>");
		out.write(NL);
		out.write("	   ");
		out.write(NL);

		List<String> jndiDatasourcesNames = JBIJetUtils
				.getJndiDatasourceNames(stepsForSU);

		// Binding of jndi datasources
		for (String jndiDsName : jndiDatasourcesNames) {

			// Example: a datasource named ordersDS becomes a bean with id ordersDS whose jndiName
			// is java:comp/env/jdbc/ordersDS.
			out
					.write("			<bean id=\"");
			out.write(jndiDsName);
			out
					.write("\" class=\"org.springframework.jndi.JndiObjectFactoryBean\"> ");
			out.write(NL);
			out
					.write("				<property name=\"jndiName\" value=\"java:comp/env/jdbc/");
			out.write(jndiDsName);
			out.write("\"/> ");
			out.write(NL);
			out.write("			</bean>		");
			out.write(NL);

		}

		out.write("	   <sm:serviceunit id=\"jbi\">");
		out.write(NL);
		out.write("			<sm:activationSpecs>");
		out.write(NL);

		// templateName and step are stored in the shared context before the include tag runs,
		// because the tag resolves its template from {$templateName} and the included template
		// reads step. Each pass overwrites both, so after the loop they hold the last step's
		// values.
		for (Step step : stepsForSU) {
			String templateName = JBIJetUtils
					.getJetTemplateForServiceBinding(JBIJetUtils.getRightStepBinding(step));
			context
					.setVariable("templateName", templateName);
			context.setVariable("step", step);

			RuntimeTagElement _jettag_c_include_65_4 = context
					.getTagFactory().createRuntimeTag("org.eclipse.jet.controlTags",
							"include", "c:include", _td_c_include_65_4);
			// The include tag has no parent. doStart and doEnd run it against the same writer, so
			// each step's output lands inside activationSpecs.
			_jettag_c_include_65_4.setRuntimeParent(null);
			_jettag_c_include_65_4.setTagInfo(_td_c_include_65_4);
			_jettag_c_include_65_4.doStart(context, out);

			_jettag_c_include_65_4.doEnd();

		}

		out.write("			</sm:activationSpecs>");
		out.write(NL);
		out.write("	</sm:serviceunit>");
		out.write(NL);
		out.write("</beans>");
	}
}
