/*
 * Runs the generate action end to end on a copy of the sample model in a temporary workspace, then
 * checks both the dialog it shows and the service assembly it writes. The dialog is captured by a
 * task queued on the SWT display before the run. When that task runs, it records each visible
 * shell's title followed by its label texts, then closes the shell. The generated jbi.xml, the
 * unit zip and the assembly zip are then checked by their contents and entry names.
 */
package org.obrinix.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The generate action on the sample workspace, started as the example starts it. */
class GenerateAssemblyExampleTest {

	@Test
	void generatesZipsAndReports(@TempDir Path root) throws Exception {
		Files.createDirectories(root.resolve("Orders"));
		Files.copy(Path.of("workspace/Orders/orders.im"), root.resolve("Orders/orders.im"));
		// Set before the run, as main sets it, so the workspace root is the temporary folder
		// holding the copied model.
		System.setProperty("osgi.instance.area", root.toString());
		List<String> dialog = new ArrayList<String>();
		Display display = Display.getDefault();
		// asyncExec only queues the task; it runs later on the display thread when events are
		// processed, so it sees the shells open at that time.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible()) {
					dialog.add(shell.getText());
					texts(shell, dialog);
					shell.close();
				}
		});

		GenerateAssemblyExample.run("Orders/orders.im");

		// The first recorded entry is the title of the first visible shell; the label texts of its
		// widget tree follow it.
		assertEquals("Obrinix", dialog.get(0));
		assertTrue(dialog.contains("Service Assembly Code Generation Completed"), dialog.toString());
		File sa = root.resolve("Orders/Orders_v_1.0-sa").toFile();
		String jbi = Files.readString(sa.toPath().resolve("META-INF/jbi.xml"));
		assertTrue(jbi.contains("<name>Orders_v_1.0-sa</name>"), jbi);
		assertTrue(jbi.contains("<artifacts-zip>Orders_v_1.0-file.zip</artifacts-zip>"), jbi);
		assertTrue(jbi.contains("<component-name>servicemix-file</component-name>"), jbi);
		// entries sorts the names, so the expected lists are given in alphabetical order.
		assertEquals(List.of("xbean.xml"), entries(new File(sa, "Orders_v_1.0-file.zip")));
		assertEquals(List.of("META-INF/jbi.xml", "Orders_v_1.0-file.zip"), entries(new File(sa.getParentFile(), "Orders_v_1.0-sa.zip")));
		// No assembly folder for Billing is expected after the run.
		assertFalse(root.resolve("Orders/Billing_v_0-sa").toFile().exists());
	}

	/**
	 * Returns the zip's entry names sorted, so the assertions do not depend on the order the zip
	 * was written in; try-with-resources closes the file even if reading fails.
	 */
	static List<String> entries(File zip) throws Exception {
		try (ZipFile file = new ZipFile(zip)) {
			List<String> names = new ArrayList<String>();
			file.stream().forEach(entry -> names.add(entry.getName()));
			Collections.sort(names);
			return names;
		}
	}

	/**
	 * Walks the widget tree depth-first in child order, adding each Label's text; recursion
	 * descends only into Composites.
	 */
	static void texts(Composite composite, List<String> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label)
				texts.add(((Label) control).getText());
			if (control instanceof Composite)
				texts((Composite) control, texts);
		}
	}
}
