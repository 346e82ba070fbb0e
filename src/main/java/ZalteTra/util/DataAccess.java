package ZalteTra.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Path, file pattern and file filter of one data source (folder or file)
 */
public class DataAccess {
	private String path;
	private String oldPath = "";
	private String pattern;
	private FileNameExtensionFilter filter = new FileNameExtensionFilter("Images", "tif", "tiff", "jpg", "jpeg", "png");

	public DataAccess(final String path, final String pattern) {
		this.path = path;
		this.pattern = pattern;
	}

	public DataAccess(final String file) {
		this(file, "");
	}

	public String getPath() {
		return path;
	}

	// keeps the previous path
	public void setPath(final String path) {
		oldPath = this.path;
		this.path = path;
	}

	public String getOldPath() {
		return oldPath;
	}

	// name of the previous folder, the title of the image window read from it
	public String getOldTitle() {
		return new File(oldPath).getName();
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(final String pattern) {
		this.pattern = pattern;
	}

	public void setFilter(final FileNameExtensionFilter filter) {
		this.filter = filter;
	}

	public FileFilter getFilter() {
		return filter;
	}

	public String[] getExtensions() {
		return filter.getExtensions();
	}
}
