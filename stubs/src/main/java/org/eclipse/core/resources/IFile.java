// Stand-in for Eclipse's IFile (org.eclipse.core.resources): a real file under the workspace root.
package org.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFile extends IResource {

	void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException;

	void setContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException;
}
