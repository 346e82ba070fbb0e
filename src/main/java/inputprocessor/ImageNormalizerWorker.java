/*
 * Normalizes every slice of an RGB stack on a SwingWorker thread: each slice becomes an LBR, the
 * lightness background is subtracted, then its L, B and R are shifted so the background meets the
 * colour reference. One float-stack image per slice results, titled by the slice label; getResult
 * blocks until it is ready.
 */
package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Colour normalization of each slice: LBR, background correction, color correction
 */
public class ImageNormalizerWorker extends SwingWorker<List<ImagePlus>, Void> {
	private final ImagePlus img;
	/**
	 * Built from the static Parameters at construction, so they must be set before the worker is
	 * created.
	 */
	private final BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground, Parameters.bgPresmoothing);
	private final ColorCorrector colCorrector = new ColorCorrector();

	public ImageNormalizerWorker(ImagePlus img) {
		super();
		this.img = img;
	}

	@Override
	protected List<ImagePlus> doInBackground() throws Exception {
		List<ImagePlus> result = new ArrayList<>();
		ImageStack input = img.getStack();
		// A cancel is checked only between slices.
		for (int idx = 0; idx < input.getSize() && !isCancelled(); idx++) {
			LBR lbr = new LBR(input.getProcessor(idx+1), Parameters.inventBlue, false);
			lbr = bgCorrector.correct(lbr);
			result.add(new ImagePlus(input.getSliceLabel(idx+1), colCorrector.normalize(lbr)));
		}
		return result;
	}

	/**
	 * Waits for the normalization.
	 * @return one normalized image per slice
	 */
	public List<ImagePlus> getResult() {
		try {
			return get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			e.printStackTrace();
			// Null on interruption, failure or cancel, so callers must check for it.
			return null;
		}
	}
}
