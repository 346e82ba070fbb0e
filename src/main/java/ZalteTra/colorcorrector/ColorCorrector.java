package ZalteTra.colorcorrector;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.ImageStack;

/**
 * Moves the background colour of an image to one reference: white, neutral
 */
public class ColorCorrector {
	// how the background pixels are found: MAX -- the lightest ones
	public enum BGPixMethod {
		MAX
	}

	private static final float[] REFERENCE = { 255f, 0f, 0f };

	/**
	 * @return the L, B, R channels as a float stack, background at the reference
	 */
	public ImageStack normalize(LBR lbr) {
		ImageStack stack = lbr.getStack();
		boolean[] bg = backgroundPixels((float[]) stack.getPixels(1));
		ImageStack result = new ImageStack(stack.getWidth(), stack.getHeight());
		for (int c = 1; c <= stack.getSize(); c++) {
			float[] px = (float[]) stack.getPixels(c);
			double sum = 0;
			int count = 0;
			for (int p = 0; p < px.length; p++) {
				if (bg[p]) {
					sum += px[p];
					count++;
				}
			}
			float shift = REFERENCE[c - 1] - (float) (sum / count);
			float[] out = new float[px.length];
			for (int p = 0; p < px.length; p++) out[p] = px[p] + shift;
			result.addSlice(stack.getSliceLabel(c), out);
		}
		return result;
	}

	/**
	 * MAX: a lightness histogram of nBins over the pixels above minVal of the range;
	 * the background is its top bins holding topvals of those pixels.
	 */
	private boolean[] backgroundPixels(float[] l) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float v : l) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		double lower = min + Parameters.minVal * (max - min);
		double binWidth = Math.max(max - lower, 1e-6) / Parameters.nBins;
		int[] hist = new int[Parameters.nBins];
		int total = 0;
		for (float v : l) {
			if (v >= lower) {
				hist[Math.min(Parameters.nBins - 1, (int) ((v - lower) / binWidth))]++;
				total++;
			}
		}
		int bin = Parameters.nBins - 1;
		int acc = hist[bin];
		while (bin > 0 && acc < Parameters.topvals * total) acc += hist[--bin];
		double threshold = lower + bin * binWidth;
		boolean[] bg = new boolean[l.length];
		for (int p = 0; p < l.length; p++) bg[p] = l[p] >= threshold;
		return bg;
	}
}
