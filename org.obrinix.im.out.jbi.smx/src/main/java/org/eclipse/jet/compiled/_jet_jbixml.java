/*
 * Writes the service assembly descriptor from two context variables: the process and
 * processServiceUnitsMap, whose keys are the service unit identifiers; the step lists the keys map
 * to are not read here. The assembly's name is the saName variable as given. For each key the unit
 * name is built from the process name, its version and the unit's brief name. That name is used
 * both for the unit and for its zip, so the zip the caller makes must carry the same name.
 */
package org.eclipse.jet.compiled;

import java.util.List;
import java.util.Map;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;

/**
 * Writes the service assembly's META-INF/jbi.xml: one service-unit for each unit of the process, named
 * as its folder, with its zip and its component.
 */
public class _jet_jbixml implements JET2Template {

	private static final String NL = System.getProperty("line.separator");

	public void generate(final JET2Context context, final JET2Writer __out) {
		JET2Writer out = __out;

		org.eclipse.stp.im.Process process = (org.eclipse.stp.im.Process) context.getVariable("process");

		// Unchecked cast: the map must hold String keys, and units are written in the map's key
		// order.
		Map<String, List<Step>> processServiceUnitsMap = (Map<String, List<Step>>) context
				.getVariable("processServiceUnitsMap");

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.write(NL);
		out.write("<jbi xmlns=\"http://java.sun.com/xml/ns/jbi\" version=\"1.0\">");
		out.write(NL);
		out.write("	<service-assembly>");
		out.write(NL);
		out.write("		<identification>");
		out.write(NL);
		out.write("			<name>");
		out.write(context.getVariable("saName"));
		out.write("</name>");
		out.write(NL);
		out.write("			<description>Service assembly of process ");
		out.write(process.getName());
		out.write("</description>");
		out.write(NL);
		out.write("		</identification>");
		out.write(NL);

		// Example, as the test on the sample workspace shows: process Orders at version 1.0 and a
		// unit whose brief name is file give Orders_v_1.0-file and the zip Orders_v_1.0-file.zip.
		for (String su : processServiceUnitsMap.keySet()) {
			// The same name as the unit's folder, which main.jet makes.
			String suNameForProcess = process.getName() + "_v_"
					+ JBIJetUtils.getVersionAsStringForProcess(process) + "-"
					+ JBIJetUtils.getServiceUnitBriefName(su);

			out.write("		<service-unit>");
			out.write(NL);
			out.write("			<identification>");
			out.write(NL);
			out.write("				<name>");
			out.write(suNameForProcess);
			out.write("</name>");
			out.write(NL);
			out.write("				<description>");
			out.write(su);
			out.write("</description>");
			out.write(NL);
			out.write("			</identification>");
			out.write(NL);
			out.write("			<target>");
			out.write(NL);
			out.write("				<artifacts-zip>");
			out.write(suNameForProcess);
			out.write(".zip</artifacts-zip>");
			out.write(NL);
			out.write("				<component-name>");
			// The component name is derived from the unit key too, giving servicemix-file in the
			// sample.
			out.write(JBIJetUtils.getComponentNameForServiceUnit(su));
			out.write("</component-name>");
			out.write(NL);
			out.write("			</target>");
			out.write(NL);
			out.write("		</service-unit>");
			out.write(NL);
		}

		out.write("	</service-assembly>");
		out.write(NL);
		out.write("</jbi>");
		out.write(NL);
	}
}
