/*
 * Workbench object action that turns the selected IM model file into a service assembly: it loads
 * the file as an EMF resource, runs the JET transformation with the project name as a variable,
 * zips each folder that JBIJetUtils reports, refreshes the project and shows a completion dialog.
 * selectionChanged stores the file that run later reads, so a selection must arrive before run.
 */
package org.obrinix.im.out.jbi.smx.actions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jet.JET2Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.stp.im.ImPackage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.obrinix.im.out.jbi.smx.utils.JBIJetUtils;
import org.obrinix.im.out.jbi.smx.utils.ZipUtils;
import org.obrinix.utils.ObrinixLogger;

@SuppressWarnings("restriction")
public class ServiceMixAssemblyGeneratorAction implements IObjectActionDelegate {
	private IFile imFile = null;

	public IFile getImFile() {
		return imFile;
	}

	public void setImFile(IFile imFile) {
		this.imFile = imFile;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		ResourceSet resourceSetIM = new ResourceSetImpl();
		URI uri = URI.createFileURI(imFile.getLocation().toString());
		// Touching eINSTANCE initializes the generated EMF package, registering it before the
		// model file is loaded.
		ImPackage eINSTANCE = ImPackage.eINSTANCE;
		Resource resourceIM = resourceSetIM.getResource(uri, true);
		
		Map<String, String> variables = new HashMap<String, String>();
		// The transformation receives the selected file's project name under this JET variable
		// key.
		variables.put("org.eclipse.jet.resource.project.name", imFile
				.getProject().getName());

		System.out
				.println("About to call common generate method in JET project");
		JET2Platform.runTransformOnObject("org.obrinix.im.out.jbi.smx",
				resourceIM, variables, new NullProgressMonitor());
		
		// zip everything
		String[] list = JBIJetUtils.getFolders().toArray(new String[0]);
		for (String aFolder : list) {
			// Each reported folder name is resolved relative to the selected file's project.
			IFolder iFolder = imFile.getProject().getFolder(aFolder);
			ZipUtils.getDefault().zipFolderAndSubFolder(iFolder);
		}
		// refresh project
		try {
			imFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			// Refresh errors are only logged, so the completion dialog is still shown.
			ObrinixLogger.error(e.getMessage(), e);
		}
		// A temporary shell parents the modal dialog and is disposed once it closes.
		Shell shell = new Shell();
		MessageDialog.openInformation(shell, "Obrinix",
				"Service Assembly Code Generation Completed");
		shell.dispose();

	}

	@Override
	public final void selectionChanged(IAction action, ISelection selection) {
		// Casts assume a structured selection whose first element is an IFile; any other selection
		// throws ClassCastException.
		this.setImFile((IFile) ((StructuredSelection) selection)
				.getFirstElement());
	}

}
