/*
 * Writes one EIP pipeline element for the step in the context, with every element qualified by the
 * context variable suNameSpacePrefix. The pipeline's service is the step's name in the process and
 * its endpoint is the step's local name part. The two exchange targets are built in different
 * ways, as the steps below show.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

/**
 * Writes one EIP pipeline for a pipeline step: the exchange goes first to the transformer step that the
 * preprocessor added (named by the property transformerStepName), then to the step's first outgoing
 * transition's target.
 */
public class _jet_JBIStandardEIPPipeline implements JET2Template {

	private static final String NL = System.getProperty("line.separator");

	public void generate(JET2Context context, JET2Writer jetOut) {
		JET2Writer out = jetOut;

		org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process) context.getVariable("process");
		Step aStep = (Step) context.getVariable("step");

		Step destinationStep = null;
		// With no outgoing transition destinationStep stays null and is still passed to
		// getStepNameInProcess for the target service.
		if (!aStep.getSourceTransitions().isEmpty()) {
			destinationStep = aStep.getSourceTransitions().get(0).getTarget();
		}

		String transformerStepName = JBIJetUtils.getRequiredPropertyValue(aStep, "transformerStepName");

		out.write("\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":pipeline");
		out.write(NL);
		out.write("\t\t\tservice=\"");
		out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tendpoint=\"");
		out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
		out.write("\">");
		out.write(NL);
		out.write("\t\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":transformer>");
		out.write(NL);
		out.write("\t\t\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":exchange-target service=\"");
		// The transformer target is written as the process prefix, a colon and the bare step name;
		// for example, prefix tns and name OrderTransformer give tns:OrderTransformer. The final
		// target uses getStepNameInProcess as it returns.
		out.write(JBIJetUtils.getNamespacePrefix(aProcess));
		out.write(":");
		out.write(transformerStepName);
		out.write("\" />");
		out.write(NL);
		out.write("\t\t\t</");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":transformer>");
		out.write(NL);
		out.write("\t\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":target>");
		out.write(NL);
		out.write("\t\t\t\t<");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":exchange-target service=\"");
		out.write(ObrinixUtils.getStepNameInProcess(aProcess, destinationStep));
		out.write("\" />");
		out.write(NL);
		out.write("\t\t\t</");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":target>");
		out.write(NL);
		out.write("\t\t</");
		out.write((Object) context.getVariable("suNameSpacePrefix"));
		out.write(":pipeline>");
		out.write(NL);
	}
}
