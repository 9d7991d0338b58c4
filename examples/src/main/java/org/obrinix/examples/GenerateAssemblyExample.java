package org.obrinix.examples;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.stubs.ExtensionRegistry;
import org.eclipse.ui.IObjectActionDelegate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the workbench's part for a model file: finds in plugin.xml the popup action whose name filter
 * matches it, hands it the file as selection and runs it. Arguments: the workspace root (default
 * "workspace") and the file's workspace path (default "Orders/orders.im").
 */
public class GenerateAssemblyExample {

	public static void main(String[] args) throws Exception {
		System.setProperty("osgi.instance.area", new File(args.length > 0 ? args[0] : "workspace").getAbsolutePath());
		run(args.length > 1 ? args[1] : "Orders/orders.im");
	}

	public static void run(String workspacePath) throws Exception {
		IPath path = new Path(workspacePath);
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0))
				.getFile(path.removeFirstSegments(1).toString());
		for (ExtensionRegistry.Contribution contribution : ExtensionRegistry.getContributions("org.eclipse.ui.popupMenus")) {
			String nameFilter = contribution.element().getAttribute("nameFilter");
			if (!file.getName().matches(nameFilter.replace(".", "\\.").replace("*", ".*")))
				continue;
			NodeList actions = contribution.element().getElementsByTagName("action");
			for (int i = 0; i < actions.getLength(); i++) {
				Element element = (Element) actions.item(i);
				IObjectActionDelegate delegate = (IObjectActionDelegate) Class.forName(element.getAttribute("class"))
						.getDeclaredConstructor().newInstance();
				IAction action = new Action(element.getAttribute("label")) {
				};
				delegate.selectionChanged(action, new StructuredSelection(file));
				delegate.run(action);
			}
			return;
		}
		throw new IllegalArgumentException("No popup action for " + workspacePath);
	}
}
