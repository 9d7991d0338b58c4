// Stand-in for Eclipse's IFolder (org.eclipse.core.resources): a real folder under the workspace root.
package org.eclipse.core.resources;

public interface IFolder extends IResource {
}
