// Stand-in for Eclipse's IWorkspaceRoot (org.eclipse.core.resources): the folder named by osgi.instance.area.
package org.eclipse.core.resources;

public interface IWorkspaceRoot extends IResource {

	IProject getProject(String name);
}
