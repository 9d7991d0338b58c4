/*
 * Generates a service assembly for process E in which an input step feeds a pipeline step, which
 * feeds a file output step, and then checks the text of the generated xbean.xml files. inPipeOut
 * adds the output step and both transitions and requires an OK status. It then checks that the eip
 * unit holds a pipeline that sends first to Pipe_transformer and then to Out. Each test then
 * checks the unit of its own binding kind. There the input consumer targets Pipe, and a provider
 * named Pipe_transformer is generated.
 */
package org.obrinix.im.out.jbi.smx.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.stp.im.Process;
import org.eclipse.stp.im.Step;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrinix.im.out.jbi.smx.Models;

/** Pipelines with the transformer steps that the preprocessor adds. */
class PipelineTest {
	@TempDir
	File root;
	Models models = new Models();
	Process process = models.process("E");

	/**
	 * Matched with contains, so every tab and newline must equal the template output exactly; the
	 * trailing namespace-context opening checks that it follows the pipeline directly.
	 */
	static final String EIP_PIPELINE = "<eip:pipeline\n\t\t\tservice=\"p:Pipe\"\n\t\t\tendpoint=\"Pipe\">\n\t\t\t<eip:transformer>\n"
			+ "\t\t\t\t<eip:exchange-target service=\"p:Pipe_transformer\" />\n\t\t\t</eip:transformer>\n\t\t\t<eip:target>\n"
			+ "\t\t\t\t<eip:exchange-target service=\"p:Out\" />\n\t\t\t</eip:target>\n\t\t</eip:pipeline>\n"
			+ "\t\t<eip:namespace-context id=\"nsContext\">";

	/**
	 * Callers must already have added in and pipe to the process; Out is created here so that In
	 * to Pipe to Out can be wired.
	 */
	void inPipeOut(Step in, Step pipe) throws Exception {
		Step out = models.step(process, "Out", "JBI-FileOutputBindingComponent", "OutputDirectory", "/o", "AppendContent", "false");
		models.transition(process, in, pipe);
		models.transition(process, pipe, out);
		// Checked before any file is read, so a failed generation shows up as a status rather than
		// as a missing file.
		assertEquals(IStatus.OK, models.generate(root).getSeverity());
		// The unit folders carry the process name E, so renaming the process changes every path
		// read here.
		assertTrue(Models.read(root, "P/E_v_0-sa/E_v_0-eip/xbean.xml").contains(EIP_PIPELINE));
	}

	@Test
	void webServicePipeline() throws Exception {
		Step in = models.step(process, "In", "JBI-HTTPInputOutputBindingComponent", "Uri", "http://0.0.0.0:8192/e/");
		inPipeOut(in, models.step(process, "Pipe", "JBI-WebServicePipeline", "Uri", "http://localhost:8080/transform"));

		String http = Models.read(root, "P/E_v_0-sa/E_v_0-http/xbean.xml");
		assertTrue(http.contains("service=\"p:Pipe\"\n\t\t\t\t\tendpoint=\"In\"\n\t\t\t\t\trole=\"consumer\""), http);
		// The Pipe step's Uri becomes the locationURI of the generated transformer provider.
		assertTrue(http.contains("service=\"p:Pipe_transformer\"\n\t\t\t\t\tendpoint=\"Pipe_transformer\"\n\t\t\t\t\t"
				+ "role=\"provider\"\n\t\t\t\t\tlocationURI=\"http://localhost:8080/transform\""), http);
		String jbi = Models.read(root, "P/E_v_0-sa/META-INF/jbi.xml");
		// jbi.xml must list both the eip and the http unit.
		assertTrue(jbi.contains("<name>E_v_0-eip</name>") && jbi.contains("<name>E_v_0-http</name>"), jbi);
	}

	@Test
	void tcpPipeline() throws Exception {
		Step in = models.step(process, "In", "JBI-TcpIp-InputOutputBindingComponent", Models.TCP);
		inPipeOut(in, models.step(process, "Pipe", "JBI-TCPIP-Pipeline", Models.TCP));

		String tcp = Models.read(root, "P/E_v_0-sa/E_v_0-tcp/xbean.xml");
		// As in the HTTP case, the consumer for In targets p:Pipe, not Out.
		assertTrue(tcp.contains("<tcp:consumer\n\t\t\tservice=\"p:In\"\n\t\t\tendpoint=\"In\"\n\t\t\ttargetService=\"p:Pipe\""), tcp);
		assertTrue(tcp.contains("<tcp:provider\n\t\t\tservice=\"p:Pipe_transformer\"\n\t\t\tendpoint=\"Pipe_transformer\"\n>"), tcp);
		assertTrue(tcp.contains("remoteHost=\"backend\""), tcp);
	}
}
