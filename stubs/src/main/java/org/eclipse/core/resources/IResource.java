// Stand-in for Eclipse's workspace (org.eclipse.core.resources): a resource is a real file or folder under the
// workspace root named by the system property osgi.instance.area. Only the members the project calls.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource {
	int DEPTH_INFINITE = 2;
	int FORCE = 0x1;

	/** Workspace-relative, such as /Project/dir/a.im. */
	IPath getFullPath();

	/** The absolute file-system path. */
	IPath getLocation();

	URI getLocationURI();

	String getName();

	IProject getProject();

	boolean exists();

	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
}
