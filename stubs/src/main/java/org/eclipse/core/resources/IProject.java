// Stand-in for Eclipse's IProject (org.eclipse.core.resources): a folder in the workspace root.
package org.eclipse.core.resources;

public interface IProject extends IResource {

	IFile getFile(String name);

	IFolder getFolder(String name);
}
