package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import genex.lib.parameters.ParamDefinitions;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;

/**
 *
 * This implementation reads input images from files
 *
 */
public class FileImgReader implements ImageReader {

	// corresponds to the ID of the image to be read
	// if no file name is given, images are read in sequential order
	private int imgIdx = 0;

	// preferences location
	final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT);

	// by default we read a single image file
	boolean getByImage = prefs.getBoolean(ParamDefinitions.PROCESS_BY_IMAGE, true);

	// extensions of the files to be read
	String[] extensions;
	// directory and pattern
	final String dir;
	final String pattern;

	// Flag indicating whether the data is RGB
	private boolean isRGB = false;
	/**
	 * A cached, name-sorted listing. imgIdx is a position in this array, so the order must stay
	 * stable between calls.
	 */
	private File[] files = null;
	private ImagePlus image = null;

	public FileImgReader(final DataAccess keys, final boolean getByImage) {
		dir = keys.getPath();

		pattern = keys.getPattern();


		extensions = keys.getExtensions();
		this.getByImage = getByImage;
	}

	/**
	 * Generates the list of files in the current directory satisfying the
	 * provided pattern
	 */
	public File[] getDirList(final String pattern, final String path) {
		FileFilter filter = null;
		// jpg and tiff images pre-selected if filters are not specified
		if (extensions != null) {
			// The pattern goes into the regex as is, so regex characters in it act as regex.
			// Hidden files are excluded only in the default branch.
			filter = FileFilterUtils.and(new IOFileFilter[] { new RegexFileFilter(".*" + pattern + ".*"),
					new SuffixFileFilter(extensions, IOCase.INSENSITIVE) });
		} else {
			filter = FileFilterUtils.and(new IOFileFilter[] { HiddenFileFilter.VISIBLE, new RegexFileFilter(".*" + pattern + ".*"),
					new SuffixFileFilter(new String[] { "jpg", "tiff", "png", "tif" }, IOCase.INSENSITIVE) });
		}
		final File imgDir = new File(path);
		// Filter files and sort them
		final File[] files = imgDir.listFiles(filter);
		// listFiles returns null only when the path cannot be listed. A directory with no matching
		// files yields an empty array instead, not this error.
		if (files == null) {
			IJ.error("No image files in directory " + path);
			throw new RuntimeException("Macro canceled");
		}
		Arrays.sort(files, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
		return files;
	}

	private String getDirName(final String dir) {
		final File path = new File(dir);
		final File result = path.isFile() ? path.getParentFile() : path;
		return result.getName();
	}

	/**
	 * Returns -1 when no file matches, and getStack then returns null. Names are compared without
	 * extensions, so the first of "a.tif" and "a.png" wins.
	 */
	private int getImgIdx(final String fname) {
		int fileIdx = imgIdx;
		if (fname != null) {
			fileIdx = -1;
			if (files == null) {
				getFiles();
			}
			if (files != null) {
				final String fnameNoExt = FilenameUtils.removeExtension(fname);
				for (int idx = 0; idx < files.length; idx++) {
					if (fnameNoExt.equals(FilenameUtils.removeExtension(files[idx].getName()))) {
						fileIdx = idx;
						return fileIdx;
					}
				}
			}
		}
		return fileIdx;
	}

	private void getFiles() {
		if (files == null) {
			files = getDirList(pattern, dir);
		} else if (imgIdx == files.length) {
			final File[] filesNew = getDirList(pattern, dir);
			if (files.length < filesNew.length) {
				files = filesNew;
			}
		}
	}

	private ImagePlus getStack() {
		getFiles();
		final String dirName = getDirName(dir);
		Opener opener = new Opener();
		ImagePlus img;
		// An out-of-range index yields null instead of throwing. This also covers -1 from a failed
		// name lookup.
		if (imgIdx >= files.length || imgIdx <= -1) {
			image = null;
		} else {
			final String path = files[imgIdx].getPath();
	
			img = opener.openImage(path);
			// Every added slice must share the first image's width and height, or ImageJ's stack
			// rejects it.
			ImageStack stack = new ImageStack(img.getWidth(), img.getHeight());
			stack.addSlice(img.getProcessor());
			if (getByImage) { // one out of more images in the directory
				String fn = FilenameUtils.getBaseName(files[imgIdx].toString());
				stack.setSliceLabel(fn, 1);
				image = new ImagePlus(fn, stack);                         // inserendo file name in stack label
	               imgIdx++;
			} else { // the whole content of the folder as one stack
				// Loads every remaining file from imgIdx into one stack. Afterwards imgIdx equals
				// files.length, so the next call returns null.
				for (int idx = imgIdx + 1; idx < files.length; idx++) {
					img = opener.openImage(files[idx].getPath());
					stack.addSlice(img.getProcessor());
				}
				image = new ImagePlus(dirName, stack);
				ImageStack is = image.getStack();
				int nFiles = files.length - imgIdx;
				for (int idx = 0; idx < nFiles; idx++) {
					String fn = FilenameUtils.getBaseName(files[imgIdx].toString());
					is.setSliceLabel(fn, idx+1);
					imgIdx++; 
				}
			}
		}
		return image;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#getImage()
	 */ 
	@Override
	public ImagePlus getImage() {
		return getImage("");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#getImage(java.lang.String)
	 */
	@Override
	public ImagePlus getImage(String filename) {
		// A blank name keeps the current position.
		if (StringUtils.isNotBlank(filename)) {
			imgIdx = getImgIdx(filename);
		}
		return getStack();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#setImageName(java.lang.String,
	 * ZalteTra.util.DataAccess)
	 */
	@Override
	public void setImageName(final String filename, final DataAccess channel) {
		if (!filename.isEmpty()) {
			imgIdx = getImgIdx(filename);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#getSetName()
	 */
	@Override
	public String getSetName() {
		final File path = new File(dir);
		return path.getName();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#isRGB()
	 */
	@Override
	public boolean isRGB() {
		return isRGB;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#reset()
	 */
	@Override
	public void reset() {
		// The cached file list is kept; only the position restarts.
		imgIdx = 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see genex.lib.imagereader.ImageReader#getNImages()
	 */
	@Override
	public int getNImages() {
		// Rescans the directory on every call and leaves the cache untouched.
		final File[] files = getDirList(pattern, dir);
		return files.length;
	}

	@Override
	public void setIndex(final int idx) {
		// No range check; an out-of-range index makes the next getImage return null.
		imgIdx = idx;
	}

}
