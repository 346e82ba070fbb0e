package ZalteTra.util;

import ZalteTra.StrDefs;

import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * An RGB slice as float channels: lightness L = (R+G+B)/3,
 * blue and red relative to it (B-L, R-L)
 */
public class LBR {
	public static final String[] CHANNELS = { "L", "B", "R" };
	private final ImageStack stack;

	/**
	 * @param inventBlue -- blue taken inverted (L-B): islets, poor in blue, come out bright
	 * @param normalize -- lightness stretched to 0..255
	 */
	public LBR(ImageProcessor ip, boolean inventBlue, boolean normalize) {
		if (!(ip instanceof ColorProcessor)) throw new IllegalArgumentException(StrDefs.NOT_RGB);
		int n = ip.getPixelCount();
		byte[] r = new byte[n], g = new byte[n], b = new byte[n];
		((ColorProcessor) ip).getRGB(r, g, b);
		float[][] ch = new float[3][n];
		for (int p = 0; p < n; p++) {
			float l = ((r[p] & 0xff) + (g[p] & 0xff) + (b[p] & 0xff)) / 3f;
			ch[0][p] = l;
			ch[1][p] = inventBlue ? l - (b[p] & 0xff) : (b[p] & 0xff) - l;
			ch[2][p] = (r[p] & 0xff) - l;
		}
		if (normalize) {
			FloatProcessor l = new FloatProcessor(ip.getWidth(), ip.getHeight(), ch[0]);
			l.resetMinAndMax();
			double min = l.getMin(), range = Math.max(l.getMax() - min, 1e-6);
			for (int p = 0; p < n; p++) ch[0][p] = (float) ((ch[0][p] - min) * 255 / range);
		}
		stack = new ImageStack(ip.getWidth(), ip.getHeight());
		for (int c = 0; c < 3; c++) stack.addSlice(CHANNELS[c], ch[c]);
	}

	public ImageStack getStack() {
		return stack;
	}

	public FloatProcessor getL() {
		return (FloatProcessor) stack.getProcessor(1);
	}
}
