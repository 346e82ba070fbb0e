/*
 * Background correction of the lightness channel only: ImageJ's sliding paraboloid subtracts it
 * from L, while B and R stay as they are.
 */
package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

import ij.plugin.filter.BackgroundSubtracter;

/**
 * Subtracts the background of the lightness channel with ImageJ's sliding paraboloid
 */
public class ParaboloidCorrector implements BGCorrector {
	private final double radius;
	private final boolean lightBackground, presmoothing;

	public ParaboloidCorrector(double radius, boolean lightBackground, boolean presmoothing) {
		this.radius = radius;
		this.lightBackground = lightBackground;
		this.presmoothing = presmoothing;
	}

	@Override
	public LBR correct(LBR lbr) {
		// Arguments in order: subtract instead of returning the background, light or dark
		// background, paraboloid, presmoothing, corner correction.
		new BackgroundSubtracter().rollingBallBackground(lbr.getL(), radius, false, lightBackground, true, presmoothing, true);
		return lbr;
	}
}
