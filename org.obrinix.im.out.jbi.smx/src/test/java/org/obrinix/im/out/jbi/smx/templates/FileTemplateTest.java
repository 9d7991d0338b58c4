/*
 * Checks the file binding component output for processes that each poll one directory and send to
 * another under different marshaller settings, and checks that a missing required property ends
 * the transformation with an error status naming the property, the step and the binding.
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

class FileTemplateTest {
	Models models = new Models();

	/**
	 * Both processes use step names In and Out, which works because each process has its own
	 * namespace and its own assembly folder.
	 */
	void pollerToSender(Process process, String pollerMarshaller, String senderMarshaller) {
		Step poller = models.step(process, "In", "JBI-FileInputBindingComponent", "InputDirectory", "/in",
				"FlagDeletePolledFile", "true", "PollingPeriod", "500", "Marshaller", pollerMarshaller, "binaryContentType", "image/png");
		Step sender = models.step(process, "Out", "JBI-FileOutputBindingComponent", "OutputDirectory", "/out",
				"AppendContent", "false", "Marshaller", senderMarshaller);
		models.transition(process, poller, sender);
	}

	@Test
	void pollerAndSenderOfEachProcessWithTheirMarshalers(@TempDir File root) throws Exception {
		// A pairs a default poller with a sender named in lower case, and B pairs a binary poller
		// with an unknown sender marshaller; the assertions below give the output each should get.
		pollerToSender(models.process("A"), "DefaultFileMarshaller", "binaryfilemarshaller");
		pollerToSender(models.process("B"), "BinaryFileMarshaller", "Other");

		assertEquals(IStatus.OK, models.generate(root).getSeverity());

		String a = Models.read(root, "P/A_v_0-sa/A_v_0-file/xbean.xml");
		assertTrue(a.contains("<file:poller\n\t\t\tservice=\"p:In\"\n\t\t\tendpoint=\"In\"\n\t\t\ttargetService=\"p:Out\"\n"
				+ "\t\t\tfile=\"/in\"\n\t\t\tdeleteFile=\"true\"\n\t\t\tperiod=\"500\""), a);
		// A's poller writes the default marshaler element with no content.
		assertTrue(a.contains("<sm:defaultFileMarshaler>\n\t\t\t\t</sm:defaultFileMarshaler>"), a);
		assertTrue(a.contains("directory=\"/out\"\n\t\t\tappend=\"false\""), a);
		// A's sender is expected to carry contentType text/plain.
		assertTrue(a.contains("<property name=\"contentType\" value=\"text/plain\" />"), a);

		String b = Models.read(root, "P/B_v_0-sa/B_v_0-file/xbean.xml");
		// B's binary poller takes its content type image/png from binaryContentType.
		assertTrue(b.contains("<sm:binaryFileMarshaler>\n\t\t\t\t\t\t<sm:contentType>image/png</sm:contentType>"), b);
		// B's sender, with the unknown name "Other", is expected to get the default marshaler.
		assertTrue(b.contains("<file:sender") && b.contains("\t\t \t<file:marshaler>\n\t\t\t\t<sm:defaultFileMarshaler>"), b);
		// The assembly's jbi.xml must list B's file unit.
		assertTrue(Models.read(root, "P/B_v_0-sa/META-INF/jbi.xml").contains("<name>B_v_0-file</name>"));
	}

	@Test
	void missingRequiredPropertyEndsTheTransformation(@TempDir File root) {
		Process process = models.process("A");
		pollerToSender(process, "DefaultFileMarshaller", "DefaultFileMarshaller");
		// The first step added is the poller In, so removing its input directory has to name In in
		// the error.
		process.getSteps().get(0).getProperties().removeKey("InputDirectory");

		IStatus status = models.generate(root);

		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(" Property [InputDirectory] --> is required to generate code for Step [In] with Binding "
				+ "[JBI-FileInputBindingComponent]", status.getMessage());
	}
}
