// Stand-in for Eclipse's extension registry: reads every plugin.xml on the class path, with the plug-in id
// taken from Bundle-SymbolicName in the META-INF/MANIFEST.MF beside it.
package org.eclipse.stubs;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtensionRegistry {

	/** One element contributed to an extension point; relative paths resolve against pluginXml. */
	public record Contribution(String pluginId, URL pluginXml, Element element) {
	}

	public static List<Contribution> getContributions(String extensionPoint) {
		List<Contribution> contributions = new ArrayList<Contribution>();
		try {
			for (URL pluginXml : Collections.list(ExtensionRegistry.class.getClassLoader().getResources("plugin.xml"))) {
				String pluginId;
				try (InputStream in = new URL(pluginXml, "META-INF/MANIFEST.MF").openStream()) {
					pluginId = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
				}
				NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(pluginXml.toString()).getElementsByTagName("extension");
				for (int i = 0; i < extensions.getLength(); i++) {
					Element extension = (Element) extensions.item(i);
					if (!extensionPoint.equals(extension.getAttribute("point")))
						continue;
					for (Node child = extension.getFirstChild(); child != null; child = child.getNextSibling())
						if (child instanceof Element)
							contributions.add(new Contribution(pluginId, pluginXml, (Element) child));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the plug-ins' plugin.xml", e);
		}
		return contributions;
	}
}
