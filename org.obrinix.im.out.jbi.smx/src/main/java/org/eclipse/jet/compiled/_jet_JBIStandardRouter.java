/*
 * Writes the configuration for a rule-based routing endpoint of one process step, and along the
 * way triggers generation of that step's rule file. generate reads the process and step from the
 * context and derives the rule file name from the step's local name. It stores that name as a
 * context variable, then runs a ws:file tag that renders the RoutingRules template to that path.
 * Finally it writes the endpoint element, which points at the same file on the classpath. The
 * caller must have set the process, step and suNameSpacePrefix variables.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;
import org.eclipse.stp.im.Step;
import org.obrinix.utils.ObrinixUtils;

public class _jet_JBIStandardRouter implements JET2Template {

	private static final String _jetns_ws = "org.eclipse.jet.workspaceTags";

	public _jet_JBIStandardRouter() {
		super();
	}

	private static final String NL = System.getProperty("line.separator");

	/**
	 * Describes the ws:file tag that is run: its template attribute names the rule template, and
	 * its path attribute is the expression {$drlFileName}, which resolves against the context
	 * variable set in generate.
	 */
	private static final TagInfo wsFileTagInfo = new TagInfo("ws:file", // tag
																// name
			34, // line number
			3, // column
			new String[] { "template", "path" }, // attributes
			new String[] { "templates/servicebindings/RoutingRules.jet",
					"{$drlFileName}" });

	public void generate(JET2Context context, JET2Writer jetOut) {

		JET2Writer out = jetOut;

		// common variables
		org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process) context
				.getVariable("process");
		Step aStep = (Step) context.getVariable("step");

		// JBI custom variables

		String drlFileName = ObrinixUtils.getStepLocalNamePart(aProcess, aStep)+ ".drl";
		// The .drl name serves as both the file the ws:file tag writes and the ruleBaseResource
		// value, so the two stay in step; e.g. a step whose local name part is R1 gives R1.drl.
		context.setVariable("drlFileName", drlFileName);

		// writing section

		out.write("\t\t");
		
		// ------------ execute copy of <ws:file> tag ------------------------------------
        RuntimeTagElement wsFileTag = context.getTagFactory().createRuntimeTag(_jetns_ws, "file", "ws:file", wsFileTagInfo);
        wsFileTag.setRuntimeParent(null);
        wsFileTag.setTagInfo(wsFileTagInfo);
        // doStart renders the nested template using the current context, so it must run after the
        // setVariable call above.
        wsFileTag.doStart(context, out);
        wsFileTag.doEnd();
        //---------------------------------------------------------------------------------
		out.write(NL);
		out.write("\t");
		out.write(NL);
		out.write(NL);
		out.write("\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":endpoint");
		out.write(NL);
		out.write("\t\t\tservice=\"");
		out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tendpoint=\"");
		out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\truleBaseResource=\"classpath:");
		out.write(drlFileName);
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tnamespaceContext=\"#nsContext\">");
		out.write(NL);
		out.write(NL);
		out.write("\t\t");
		out.write(NL);
		out.write("\t\t</");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":endpoint>");
		out.write(NL);
		out.write(NL);
		out.write(NL);
		out.write("\t\t\t\t");
		out.write(NL);
		out.write("\t\t\t\t");
		out.write(NL);
		out.write("\t\t\t\t\t");
		out.write(NL);
		out.write(NL);
		out.write(NL);
		out.write(NL);
		out.write(NL);
		out.write(NL);
		out.write("\t");
		out.write(NL);
		out.write(NL);
	}
}
