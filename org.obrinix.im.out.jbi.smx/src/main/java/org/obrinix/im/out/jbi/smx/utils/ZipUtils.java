/*
 * Builds two levels of zip archives from a workspace folder with java.util.zip, through one shared
 * instance that holds no state. zipFolderAndSubFolder walks the folder's subdirectories, addFolder
 * recurses through a directory tree, and addFile copies one file into a new entry of an open zip
 * stream.
 */
package org.obrinix.im.out.jbi.smx.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFolder;

/**
 * Packs a generated service assembly folder: each service unit folder into <unit>.zip inside the
 * assembly folder, then META-INF and those zips into <assembly>.zip beside the folder.
 */
public class ZipUtils {

	private static final ZipUtils DEFAULT = new ZipUtils();

	public static ZipUtils getDefault() {
		return DEFAULT;
	}

	public void zipFolderAndSubFolder(IFolder folder) {
		File saFolder = folder.getLocation().toFile();
		try (ZipOutputStream saZip = new ZipOutputStream(new FileOutputStream(new File(saFolder.getParentFile(),
				saFolder.getName() + ".zip")))) {
			// Only directories directly under the assembly folder are visited, so plain files
			// lying there go into neither zip.
			for (File child : saFolder.listFiles(File::isDirectory)) {
				if (child.getName().equals("META-INF")) {
					addFolder(saZip, child, "META-INF/");
					continue;
				}
				File suZip = new File(saFolder, child.getName() + ".zip");
				// The unit zip is closed by this try block before addFile below reads it, so the
				// copy placed in the assembly zip is complete.
				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(suZip))) {
					addFolder(out, child, "");
				}
				addFile(saZip, suZip, suZip.getName());
			}
		} catch (IOException e) {
			throw new RuntimeException(new StringBuilder(" Cannot zip the service assembly ").append(saFolder).toString(), e);
		}
	}

	/**
	 * prefix is the entry path of folder, either empty or ending in "/"; for example, jbi.xml
	 * inside META-INF with prefix "META-INF/" becomes the entry "META-INF/jbi.xml".
	 */
	private void addFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File child : folder.listFiles()) {
			if (child.isDirectory())
				addFolder(zip, child, prefix + child.getName() + "/");
			else
				addFile(zip, child, prefix + child.getName());
		}
	}

	private void addFile(ZipOutputStream zip, File file, String entryName) throws IOException {
		zip.putNextEntry(new ZipEntry(entryName));
		// The file's bytes are streamed into the entry that was just opened, and closeEntry ends
		// it before the next one starts.
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}
}
