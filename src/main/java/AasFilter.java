import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and AAS game files in the "Open An AAS Game" chooser.
 */
public class AasFilter extends FileFilter {
	public boolean accept(File f) {
		// Folders are accepted so the user can move through them.
		return f.isDirectory() || f.getName().endsWith(".aas");
	}

	public String getDescription() {
		return "AAS games (*.aas)";
	}
}
