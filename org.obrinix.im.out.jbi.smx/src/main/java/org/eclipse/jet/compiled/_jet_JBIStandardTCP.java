/*
 * Writes the XML endpoint definition of a TCP binding component for one process step. generate
 * takes the role from the optional IsTransformerPipeline property: provider when it is true,
 * consumer otherwise. It writes a role element that names the step's service and endpoint,
 * followed by a config element holding a tcpBCConfig element whose attributes come from step
 * properties. Consumers get local connection attributes, and providers get remote, timeout and
 * retry attributes. The elements are then closed in reverse order. The caller must set the
 * process, step and suNameSpacePrefix context variables.
 */
package org.eclipse.jet.compiled;

import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;
import org.eclipse.stp.im.Step;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.utils.ObrinixUtils;

public class _jet_JBIStandardTCP implements JET2Template {

	public _jet_JBIStandardTCP() {
		super();
	}

	private static final String NL = System.getProperty("line.separator");

	public void generate(JET2Context context, JET2Writer jetOut) {

		JET2Writer out = jetOut;

		// Set common variables

		org.eclipse.stp.im.Process aProcess = (org.eclipse.stp.im.Process) context
				.getVariable("process");
		Step aStep = (Step) context.getVariable("step");

		// Set new variables for JBI

		Step destinationStep = null;
		// Only the first outgoing transition is used; when there are none, destinationStep stays
		// null and is what the consumer branch later passes as the target step.
		if (!aStep.getSourceTransitions().isEmpty()) {
			destinationStep = aStep.getSourceTransitions().get(0).getTarget();
		}

		JBIJetUtils.getRightStepBinding(aStep).getName();

		// When the property is absent the default "false" applies, which keeps the consumer role.
		String isPipelineTransformer = JBIJetUtils.getOptionalPropertyValue(
				aStep, "IsTransformerPipeline", "false");
		
		// Every generated endpoint advertises the in-out exchange pattern as defaultMep, whatever
		// its role.
		String mep = JBIJetUtils.MEP_IN_OUT;
		String role = "consumer";
		// if this endpoint has properties that say he is the implementation of
		// a pipelined transformer, we need to change the role to Provider.

		Boolean flagTransformerPipeline = Boolean
				.valueOf(isPipelineTransformer);
		// Boolean.valueOf is true only for the text "true" in any letter case; e.g. "TRUE" selects
		// provider, while "yes" or "1" leave consumer.
		if (flagTransformerPipeline) {
			role = "provider";
		}

		// Start writing the endpoint for the component
	
			out.write("\t\t<");
			// The opening tag name is the role itself, so it has to match the closing tag written
			// at the end of generate.
			out.write((Object) context.getVariable("suNameSpacePrefix"));
			out.write(":");
			out.write(role);
			out.write(NL);
			out.write("\t\t\tservice=\"");
			out.write(ObrinixUtils.getStepNameInProcess(aProcess, aStep));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\tendpoint=\"");
			out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
			out.write("\"");
			out.write(NL);
			
			// A consumer forwards to the target of its first outgoing transition
			if ("consumer".equals(role)) {

				out.write("\t\t\ttargetService=\"");
				out.write(ObrinixUtils.getStepNameInProcess(aProcess,
						destinationStep));
				out.write("\"");
				out.write(NL);
			}
			
			// Closes the role start tag; the config and tcpBCConfig elements follow as its
			// children.
			out.write(">");
			out.write(NL);
		
			out.write("\t\t\t\t\t");
			out.write(NL);
			
		out.write("\t<");
        out.write((Object) context.getVariable("suNameSpacePrefix"));
        out.write(":");
        out.write("config>");
		out.write(NL);
		out.write("\t");
		out.write(NL);
		// The tcpBCConfig start tag is left open here; every attribute below is appended to it,
		// and the tag is closed only after the role-specific attributes.
		out.write("   \t\t<");
        out.write((Object) context.getVariable("suNameSpacePrefix"));
        out.write(":");
        out.write("tcpBCConfig");
		out.write(NL);
		out.write(NL);
		out.write("\t\t\tpointName=\"");
		out.write(ObrinixUtils.getStepLocalNamePart(aProcess, aStep));
		out.write("\"");
		out.write(NL);
		// Attributes read with getRequiredPropertyValue get no default value here, while those
		// read with getOptionalPropertyValue fall back to the given default, which is the empty
		// string for the log file name and the key and trust store attributes.
		out.write("\t\t\tpointType=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"ConnectionPointType"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tpointMode=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"ConnectionPointMode"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\toutNmEnvelope=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"NormalizedMessageOutputEnvelope"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tinNmEnvelope=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"NormalizedMessageInputEnvelope"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tbase64encode=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"FlagBase64EncodeMessage"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tbase64decode=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"FlagBase64DecodeMessage"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tdefaultMep=\"");
		out.write(mep);
		out.write("\"");
		out.write(NL);
		out.write("       \t\tincomingWrapper=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"IncomingWrapper"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tincomingHeader=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"IncomingHeader"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tincomingTrailer=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"IncomingTrailer"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tstripWrapping=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"StripWrapping"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\toutgoingWrapper=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"OutgoingWrapper"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\toutgoingHeader=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"OutgoingHeader"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\toutgoingTrailer=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"OutgoingTrailer"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tlogConnections=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"LogConnections"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tlogData=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"LogData"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\tlogDataAsHex=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"LogDataInExadecimal"));
		out.write("\"");
		out.write(NL);
		// The empty default still writes connectionLogFileName, as an empty attribute, when no log
		// file is set.
		out.write("       \t\tconnectionLogFileName=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"LogFileName", ""));
		out.write("\"");
		out.write(NL);
		out.write("       \t\textraInformation=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"LogExtraInfo"));
		out.write("\"");
		out.write(NL);
		out.write("       \t\t");
		out.write(NL);
		out.write("       \t\tuseSSL=\"");
		out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
				"FlagIsSslEnabled"));
		out.write("\"");
		out.write(NL);
		// SSL client mode defaults to false, and the store file and password attributes below are
		// written unconditionally, so they appear even when SSL is off.
		out.write("       \t\tuseSSLClientMode=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"FlagUseSslClientAuthentication", "false"));
		out.write("\"");
		out.write(NL);
		out.write("\t\t\tkeyStoreFileName=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"KeyStore", ""));
		out.write("\"");
		out.write(NL);
		out.write("   \t\t\tkeyStorePassword=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"KeyStorePassword", ""));
		out.write("\"");
		out.write(NL);
		out.write("   \t\t\ttrustStoreFileName=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"TrustStore", ""));
		out.write("\"");
		out.write(NL);
		out.write("   \t\t\ttrustStorePassword=\"");
		out.write(JBIJetUtils.getOptionalPropertyValue(aStep,
				"TrustStorePassword", ""));
		out.write("\"");
		out.write(NL);
		
		// role holds exactly one of two values, so exactly one of this block and the provider
		// block runs; consumers get the connection count and the local port and address.
		if (role.equalsIgnoreCase("consumer")) {
			out.write("       \t\t\tconnNumber=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"ConnectionNumber"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\tlocalPort=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"LocalPort"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\tlocalAddress=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"LocalAddress"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\t");
			out.write(NL);
		}
		// Providers get the connection mode, remote host and port, response timeout, retry and
		// failure settings, and the receiver class name.
		if (role.equalsIgnoreCase("provider")) {
			out.write("       \t\t\tconnectionMode=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"ConnectionMode"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\tremotePort=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RemotePort"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\tremoteHost=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RemoteHost"));
			out.write("\"");
			out.write(NL);
			out.write("       \t\t\tresponseTimeout=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"ResponseTimeOut"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\tretryCount=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RetryCount"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\tfailAction=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"FailAction"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\tretryNumber=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RetryNumber"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\tretryType=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RetryType"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\tretryDelay=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"RetryDelay"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\ttcpOutInReceiverClassName=\"");
			out.write(JBIJetUtils.getRequiredPropertyValue(aStep,
					"TcpOutInReceiverClassName"));
			out.write("\"");
			out.write(NL);
			out.write("\t\t\t\t");
			out.write(NL);
			out.write("       \t");
		}
		// Closes the tcpBCConfig start tag, then ends tcpBCConfig, config and the role element in
		// the reverse of the order they were opened.
		out.write(">");
		out.write(NL);
		out.write("   \t\t</");
        out.write((Object) context.getVariable("suNameSpacePrefix"));
        out.write(":");
        out.write("tcpBCConfig>");
		out.write(NL);
		out.write("   \t\t");
		out.write(NL);
		out.write("   \t</");
        out.write((Object) context.getVariable("suNameSpacePrefix"));
        out.write(":");
        out.write("config>");
		out.write(NL);
		out.write("   \t");
		out.write(NL);
		// The role closing tag is written with no trailing line separator.
		out.write("</");
        out.write((Object) context.getVariable("suNameSpacePrefix"));
        out.write(":");
        out.write(role);
		out.write(">");
		
	}

}
