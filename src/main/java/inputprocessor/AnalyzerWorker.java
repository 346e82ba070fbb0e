package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.ParticleFilter;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.DataAccess;
import ZalteTra.util.LBR;
import ZalteTra.util.RGB2Img;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.process.ImageProcessor;

import java.nio.file.Paths;

import javax.swing.SwingWorker;

import segmentation.GCSegmenter;

import weka.classifiers.AbstractClassifier;

/**
 * Runs the analysis off the event thread: each slice is converted to LBR, background-corrected,
 * color-normalized, shown as RGB in place of the original, segmented with the classifier, saved as
 * TIFF, and its ROIs are added to the shared overlay.
 */
public class AnalyzerWorker extends SwingWorker<Void, Void>{
	private final ImagePlus img;
	private final BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground, Parameters.bgPresmoothing);
	private final ColorCorrector colCorrector = new ColorCorrector();
	private final ParticleFilter filter = new ParticleFilter(Parameters.dXpixNorm, Parameters.dXpixNorm, Parameters.optMagnif);
	private final int nSlices;
	private AbstractClassifier classifier;
	private final int width, height;
	// output folder and file prefix of the segmentations
	private final DataAccess output;


	/**
	 * img must not be null. Size and slice count are read once here, so the stack must not be
	 * resized while the worker runs.
	 */
	public AnalyzerWorker(ImagePlus img, AbstractClassifier classifier, DataAccess output) {
		super();
		if (img == null) throw new IllegalArgumentException("parameter img equal to null");
		this.img = img;
		this.width = img.getWidth();
		this.height = img.getHeight();
		this.classifier = classifier;
		this.nSlices = img.getNSlices();
		this.output = output;
	}

	@Override
	protected Void doInBackground() throws Exception {
		boolean normalize = false;
		ImageStack input = img.getStack();
		Overlay overlay = new Overlay();
		img.setOverlay(overlay);
		// Cancellation is checked between slices only. Slices already done stay replaced and
		// saved.
		for (int idx = 0; idx < nSlices && !isCancelled(); idx++) {
			// ImageStack indices are 1-based, hence idx+1 here and below.
			LBR lbr = new LBR(input.getProcessor(idx+1), Parameters.inventBlue, normalize); //convert to LBR
			//	correct for irregular background
			lbr = bgCorrector.correct(lbr);
			//	do color normalization
			ImageStack result = colCorrector.normalize(lbr);
			//	create a normalized image from this slice
			ImagePlus normalized = new ImagePlus(input.getSliceLabel(idx+1), result);
			//	convert normalized slice to RGB image
			ImageProcessor ip = RGB2Img.stack2color(result);
			//	and replace the image displayed
			input.setProcessor(ip, idx+1);
			//	need this to get overlay and ROI displayed properly
			img.setStack(input);
			//	classify pixels in this slice, creating a mask and return it in a new ImagePlus
			GCSegmenter segmenter = new GCSegmenter(classifier, width, height);
			// Segmentation uses the float normalized stack, not the RGB processor that was put on
			// display.
			ImagePlus segmented = segmenter.getSegmentationOfFloatStack(normalized);
			//	save it in the output folder, named from the prefix and the image
			IJ.saveAsTiff(segmented, Paths.get(output.getPath(), output.getPattern() + normalized.getTitle() + ".tif").toString());
			//	now get the ROIs for this slice
			RoiGetter roiGetter = new RoiGetter(segmented, overlay, idx+1);
			// execute() returns without waiting, so a slice's ROIs may reach the overlay while
			// later slices are still being processed.
			roiGetter.execute();	// the overlay of the image is updated in this method
			img.show();
		}
		return null;
	}
}
