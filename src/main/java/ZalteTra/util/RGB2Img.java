/*
 * Undoes the LBR sums: L, B-L and R-L float slices become 8-bit RGB, with each channel rounded and
 * clamped to 0..255.
 */
package ZalteTra.util;

import ZalteTra.Parameters;

import ij.ImageStack;
import ij.process.ColorProcessor;

/**
 * Inverse of LBR: the L, B, R float channels back to an RGB image
 */
public class RGB2Img {

	public static ColorProcessor stack2color(ImageStack stack) {
		float[] l = (float[]) stack.getPixels(1), b = (float[]) stack.getPixels(2), r = (float[]) stack.getPixels(3);
		int n = l.length;
		byte[] rr = new byte[n], gg = new byte[n], bb = new byte[n];
		for (int p = 0; p < n; p++) {
			// Reads the global inventBlue, which must match the flag the LBR was built with.
			float blue = Parameters.inventBlue ? l[p] - b[p] : b[p] + l[p];
			float red = r[p] + l[p];
			rr[p] = clamp(red);
			// Green comes from L=(R+G+B)/3. For example, L=100, B=10, R=20 uninverted give red
			// 120, blue 110 and green 300-120-110=70.
			gg[p] = clamp(3 * l[p] - red - blue);
			bb[p] = clamp(blue);
		}
		ColorProcessor cp = new ColorProcessor(stack.getWidth(), stack.getHeight());
		cp.setRGB(rr, gg, bb);
		return cp;
	}

	private static byte clamp(float v) {
		return (byte) Math.round(Math.max(0, Math.min(255, v)));
	}
}
