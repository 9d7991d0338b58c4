// Stand-in for the JET runtime's RuntimeTagElement (org.eclipse.jet.taglib) with the tags the templates use:
// ws:folder, ws:file, ws:copyFile and c:include. Each works relative to the folder being generated when it
// runs; {$name} in an attribute is the context variable name.
package org.eclipse.jet.taglib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jet.JET2Context;
import org.eclipse.jet.JET2Template;
import org.eclipse.jet.JET2Writer;

public class RuntimeTagElement {
	/**
	 * Only {$name} is replaced, and only by a plain variable lookup; JET evaluates the expression
	 * in braces as XPath.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{\\$([^}]+)\\}");

	private final String name;
	private TagInfo tagInfo;
	private JET2Context context;
	private boolean bodyDone;

	public RuntimeTagElement(String name) {
		this.name = name;
	}

	public void setRuntimeParent(RuntimeTagElement parent) {
		// tags work in the folder being generated, whatever their parent
	}

	public void setTagInfo(TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}

	public void doStart(JET2Context context, JET2Writer out) {
		this.context = context;
		try {
			if (name.equals("folder")) {
				File folder = new File(context.getCurrentFolder(), attribute("path"));
				folder.mkdirs();
				context.pushFolder(folder);
			} else if (name.equals("file")) {
				JET2Writer fileOut = new JET2Writer();
				File file = new File(context.getCurrentFolder(), attribute("path"));
				context.pushFolder(file.getParentFile());
				try {
					template().generate(context, fileOut);
				} finally {
					context.popFolder();
				}
				file.getParentFile().mkdirs();
				// Each run rewrites the file in UTF-8 straight on disk, whereas JET's ws:file
				// writes through the Eclipse workspace resources.
				Files.writeString(file.toPath(), fileOut.toString(), StandardCharsets.UTF_8);
			} else if (name.equals("copyFile")) {
				File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
				File target = new File(context.getCurrentFolder(), attribute("target"));
				target.getParentFile().mkdirs();
				Files.copy(new File(root, attribute("src")).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else if (name.equals("include")) {
				template().generate(context, out);
			} else {
				throw new IllegalArgumentException("Unknown tag " + tagInfo.getTagName());
			}
		} catch (IOException e) {
			throw new RuntimeException(tagInfo.getTagName() + ": " + e, e);
		}
	}

	public boolean okToProcessBody() {
		return !bodyDone;
	}

	public void handleBodyContent(JET2Writer out) {
		bodyDone = true;
	}

	public void doEnd() {
		if (name.equals("folder"))
			context.popFolder();
	}

	private JET2Template template() {
		String path = attribute("template");
		JET2Template template = context.getLoader().getTemplate(path);
		if (template == null)
			throw new IllegalStateException("No template " + path);
		return template;
	}

	private String attribute(String attributeName) {
		Matcher matcher = VARIABLE.matcher(tagInfo.getAttribute(attributeName));
		StringBuilder value = new StringBuilder();
		while (matcher.find())
			matcher.appendReplacement(value, Matcher.quoteReplacement(String.valueOf(context.getVariable(matcher.group(1)))));
		matcher.appendTail(value);
		return value.toString();
	}
}
