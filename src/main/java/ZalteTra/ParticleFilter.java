package ZalteTra;

import ij.ImagePlus;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ImageProcessor;

/**
 * Measures the islets (white particles) of a binary image that are not smaller than a diameter
 */
public class ParticleFilter {
	private final float thrDiam, dXpixNorm, optMagnif;

	/**
	 * @param thrDiam -- smallest equivalent diameter, micron
	 * @param dXpixNorm -- micron per pixel at magnification 1
	 * @param optMagnif -- optical magnification
	 */
	public ParticleFilter(float thrDiam, float dXpixNorm, float optMagnif) {
		this.thrDiam = thrDiam;
		this.dXpixNorm = dXpixNorm;
		this.optMagnif = optMagnif;
	}

	/**
	 * @return Area (pixels), Major, Minor, Angle of each islet
	 */
	public ResultsTable filterParticles(ImagePlus binary) {
		double pixSize = dXpixNorm / optMagnif;
		double minArea = Math.PI * Math.pow(thrDiam / 2, 2) / (pixSize * pixSize);
		ImageProcessor ip = binary.getProcessor().duplicate();
		ip.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		ResultsTable rt = new ResultsTable();
		ParticleAnalyzer analyzer = new ParticleAnalyzer(ParticleAnalyzer.SHOW_NONE,
				Measurements.AREA | Measurements.ELLIPSE, rt, minArea, Double.MAX_VALUE);
		analyzer.analyze(new ImagePlus(binary.getTitle(), ip), ip);
		return rt;
	}
}
