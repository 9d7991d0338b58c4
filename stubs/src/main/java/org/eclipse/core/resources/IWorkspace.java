// Stand-in for Eclipse's IWorkspace (org.eclipse.core.resources).
package org.eclipse.core.resources;

public interface IWorkspace {

	IWorkspaceRoot getRoot();
}
