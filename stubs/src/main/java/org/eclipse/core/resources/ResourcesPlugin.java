// Stand-in for Eclipse's ResourcesPlugin (org.eclipse.core.resources): the workspace whose root is the folder
// named by the system property osgi.instance.area (a path or a file: URL), read on each call.
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class ResourcesPlugin {

	/**
	 * Builds a new workspace on each call from osgi.instance.area, unlike Eclipse, which returns
	 * the one running workspace.
	 */
	public static IWorkspace getWorkspace() {
		String area = System.getProperty("osgi.instance.area");
		if (area == null)
			throw new IllegalStateException("The system property osgi.instance.area names no workspace");
		File root = area.startsWith("file:") ? new File(URI.create(area)) : new File(area);
		Root workspaceRoot = new Root(root.getAbsoluteFile());
		return () -> workspaceRoot;
	}

	private static class Resource implements IResource {
		final File root;
		final IPath fullPath;

		Resource(File root, IPath fullPath) {
			this.root = root;
			this.fullPath = fullPath;
		}

		File file() {
			return new File(root, fullPath.toString());
		}

		public IPath getFullPath() {
			return fullPath;
		}

		public IPath getLocation() {
			return Path.fromOSString(file().getAbsolutePath());
		}

		public URI getLocationURI() {
			return file().toURI();
		}

		public String getName() {
			return fullPath.lastSegment();
		}

		public IProject getProject() {
			return new Project(root, fullPath.uptoSegment(1));
		}

		public boolean exists() {
			return file().exists();
		}

		/**
		 * Does nothing here, unlike Eclipse, which syncs its resource tree with the disk.
		 */
		public void refreshLocal(int depth, IProgressMonitor monitor) {
			// the files are read from disk each time: nothing to refresh
		}
	}

	private static class Root extends Resource implements IWorkspaceRoot {
		Root(File root) {
			super(root, Path.ROOT);
		}

		public IProject getProject(String name) {
			return new Project(root, Path.ROOT.append(name));
		}
	}

	private static class Project extends Resource implements IProject {
		Project(File root, IPath fullPath) {
			super(root, fullPath);
		}

		public IFile getFile(String name) {
			return new WorkspaceFile(root, fullPath.append(name));
		}

		public IFolder getFolder(String name) {
			return new Folder(root, fullPath.append(name));
		}
	}

	private static class Folder extends Resource implements IFolder {
		Folder(File root, IPath fullPath) {
			super(root, fullPath);
		}
	}

	private static class WorkspaceFile extends Resource implements IFile {
		WorkspaceFile(File root, IPath fullPath) {
			super(root, fullPath);
		}

		public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
			if (exists())
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Resource "
						+ fullPath + " already exists."));
			write(source);
		}

		/**
		 * Creates a missing file, unlike Eclipse, which throws when the file does not exist.
		 */
		public void setContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException {
			write(source);
		}

		private void write(InputStream source) throws CoreException {
			try {
				// Creates missing parent folders, where Eclipse's create throws instead.
				file().getParentFile().mkdirs();
				Files.copy(source, file().toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", e.getMessage(), e));
			}
		}
	}
}
