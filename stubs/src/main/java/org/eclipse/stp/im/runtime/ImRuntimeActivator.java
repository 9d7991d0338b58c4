// Stand-in for the STP intermediate model's runtime registry (org.eclipse.stp.im.runtime): reads the runtimes
// that plug-ins contribute in their plugin.xml (extension org.eclipse.stp.im.runtime, element runtime with id,
// nsprefix, nsuri and runtimeSpecific, a document's path inside the plug-in).
package org.eclipse.stp.im.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.stubs.ExtensionRegistry;
import org.w3c.dom.Element;

public class ImRuntimeActivator {

	public static IRuntime getRuntime(String id) {
		for (ExtensionRegistry.Contribution contribution : ExtensionRegistry.getContributions("org.eclipse.stp.im.runtime")) {
			Element runtime = contribution.element();
			if (!id.equals(runtime.getAttribute("id")))
				continue;
			String runtimeSpecific;
			try (InputStream in = new URL(contribution.pluginXml(), runtime.getAttribute("runtimeSpecific")).openStream()) {
				runtimeSpecific = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the runtime-specific document of " + id, e);
			}
			return new IRuntime() {
				public String getRuntimeSpecific() {
					return runtimeSpecific;
				}

				public String getNsprefix() {
					return runtime.getAttribute("nsprefix");
				}

				public String getNsuri() {
					return runtime.getAttribute("nsuri");
				}
			};
		}
		return null;
	}
}
