package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import ij.ImagePlus;

/**
 * Source of input images, read one by one or by name
 */
public interface ImageReader {
	// next image, or null after the last
	ImagePlus getImage();

	/**
	 * Reads the named image directly, even after the sequence from getImage() has run out.
	 */
	ImagePlus getImage(String filename);

	void setImageName(String filename, DataAccess channel);

	String getSetName();

	boolean isRGB();

	void reset();

	int getNImages();

	void setIndex(int idx);
}
