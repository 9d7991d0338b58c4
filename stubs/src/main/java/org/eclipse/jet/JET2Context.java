// Stand-in for the JET runtime's JET2Context (org.eclipse.jet): the source, the variables, the transform's
// template loader and the folder being generated, which the workspace tags work in.
package org.eclipse.jet;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jet.taglib.RuntimeTagElement;
import org.eclipse.jet.taglib.TagInfo;

public class JET2Context {
	private final Object source;
	private final Map<String, Object> variables = new HashMap<String, Object>();
	private final JET2TemplateLoader loader;
	private final Deque<File> folders = new ArrayDeque<File>();

	public JET2Context(Object source, Map<String, ?> variables, JET2TemplateLoader loader) {
		this.source = source;
		this.loader = loader;
		if (variables != null)
			this.variables.putAll(variables);
	}

	public Object getSource() {
		return source;
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	public JET2TemplateLoader getLoader() {
		return loader;
	}

	/** The folder being generated: at the top, the workspace root. */
	public File getCurrentFolder() {
		return folders.isEmpty() ? ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile() : folders.peek();
	}

	public void pushFolder(File folder) {
		folders.push(folder);
	}

	public void popFolder() {
		folders.pop();
	}

	public JET2Context getTagFactory() {
		return this;
	}

	public RuntimeTagElement createRuntimeTag(String namespace, String name, String tagName, TagInfo tagInfo) {
		return new RuntimeTagElement(name);
	}
}
