// Stand-in for the JET runtime's JET2Platform (org.eclipse.jet): runs the transform that a plug-in registers
// (extension org.eclipse.jet.transform in its plugin.xml) on a source object.
package org.eclipse.jet;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.stubs.ExtensionRegistry;
import org.w3c.dom.Element;

public class JET2Platform {

	/**
	 * The monitor is never used here, so no progress is reported and no cancel is checked, unlike
	 * JET, which reports progress to it.
	 */
	public static IStatus runTransformOnObject(String pluginId, Object source, Map variables, IProgressMonitor monitor) {
		try {
			for (ExtensionRegistry.Contribution contribution : ExtensionRegistry.getContributions("org.eclipse.jet.transform")) {
				if (!contribution.pluginId().equals(pluginId))
					continue;
				Element transform = contribution.element();
				JET2TemplateLoader loader = (JET2TemplateLoader) Class.forName(transform.getAttribute("templateLoaderClass"))
						.getDeclaredConstructor().newInstance();
				JET2Context context = new JET2Context(source, variables, loader);
				String startTemplate = transform.getAttribute("startTemplate");
				JET2Template template = loader.getTemplate(startTemplate);
				if (template == null)
					throw new IllegalStateException("No template " + startTemplate);
				template.generate(context, new JET2Writer());
				return Status.OK_STATUS;
			}
			throw new IllegalArgumentException("No JET transform registered by plug-in " + pluginId);
		} catch (Exception e) {
			System.out.println("Transformation " + pluginId + " failed: " + e.getMessage());
			return new Status(IStatus.ERROR, pluginId, String.valueOf(e.getMessage()), e);
		}
	}
}
