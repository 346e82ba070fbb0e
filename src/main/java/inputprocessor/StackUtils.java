package inputprocessor;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.process.ImageProcessor;

/**
 * Crops an image to the processing area and shrinks it
 */
public class StackUtils {
	private final Roi roi;
	private final boolean resize;
	private final int wr, hr;

	public StackUtils(Roi roi, boolean resize, int wr, int hr) {
		this.roi = roi;
		this.resize = resize;
		this.wr = wr;
		this.hr = hr;
	}

	/**
	 * Shrinks without interpolation so that label levels stay exact.
	 */
	public ImageProcessor resize(ImagePlus img) {
		ImageProcessor ip = img.getProcessor();
		if (!resize) return ip;
		if (roi != null) {
			ip.setRoi(roi);
			ip = ip.crop();
		}
		ip.setInterpolationMethod(ImageProcessor.NONE);
		return ip.resize(wr, hr);
	}
}
