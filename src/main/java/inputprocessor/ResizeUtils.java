package inputprocessor;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.gui.Roi;

import java.awt.Rectangle;

/**
 * Sizes of the images shrunk for training
 */
public class ResizeUtils {

	/**
	 * The area of the image whose sides divide by the subsampling factors.
	 */
	public static Roi getSubsamplingRoi(ImagePlus img, int xs, int ys) {
		int w = img.getWidth() - img.getWidth() % xs;
		int h = img.getHeight() - img.getHeight() % ys;
		return new Roi(0, 0, w, h);
	}

	/**
	 * Size of the image after reading: shrunk by the subsampling factors or full.
	 */
	public static Rectangle getDims(ImagePlus img, boolean resize) {
		if (!resize) return new Rectangle(img.getWidth(), img.getHeight());
		return new Rectangle(img.getWidth() / Parameters.xSSampling, img.getHeight() / Parameters.ySSampling);
	}
}
