package inputprocessor;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Turns label pixels of gt into ROIs, one threshold per label, and adds them to an overlay, each
 * tied to its slice.
 */
public class RoiGetter extends SwingWorker<Void, Void> {
	private Overlay overlay;
	private ImagePlus gt;
	private int sliceIdx = 0;
	RoiManager manager;
	ResultsTable rt;
	ParticleAnalyzer analyzer;

	public RoiGetter(ImagePlus gt, Overlay overlay) {
		this(gt, overlay, 0);
	}
	/**
	 * Create ROIs from the labeled objects of the image stack gt.
	 * If sliceIdx is > 0, just the corresponding slice is processed.
	 * @param gt -- the image stack containing labeled organelles
	 * @param overlay -- the Overlay where the ROIs will be displayed
	 * @param sliceIdx -- only this slice will be processed if sliceIdx is > 0.
	 */
	public RoiGetter(ImagePlus gt, Overlay overlay, int sliceIdx) {
		super();
		this.sliceIdx = sliceIdx;
		this.gt = gt;
		this.overlay = overlay;
		manager = new RoiManager(false);
		rt = new ResultsTable();
		// Must come before constructing the analyzer, which takes the manager set here.
		ParticleAnalyzer.setRoiManager(manager);
		//	particle analyzer option flags
		int options = ParticleAnalyzer.SHOW_NONE | ParticleAnalyzer.INCLUDE_HOLES | ParticleAnalyzer.ADD_TO_MANAGER;
		// Min size 0 and max Double.MAX_VALUE mean no particle is rejected by area.
		analyzer = new ParticleAnalyzer(options, 0, rt, 0, Double.MAX_VALUE);
	}
	private void getRois(ImagePlus img, ImageProcessor ip, Parameters.GT[] gtLabels, int sliceNo) {
		Roi[] rois = null;
		for (Parameters.GT gtLabel : gtLabels) {
			//	do thresholding and suck in corresponding ROIs
			int level = Parameters.gtMap.inverseBidiMap().get(gtLabel);
			ip.setThreshold(level, level, ImageProcessor.NO_LUT_UPDATE);
			if (analyzer.analyze(img, ip)) {
				rois = manager.getRoisAsArray();
				for (int i = 0; i < rois.length; i++) {
					// a copy: the manager's ROIs may be repainted meanwhile, which restores their old color
					rois[i] = (Roi) rois[i].clone();
					Roi roi = rois[i];
					//	get the proper color
					roi.setStrokeColor(Parameters.gtColor.get(gtLabel));
					// The position shows the ROI only on that stack slice.
					roi.setPosition(sliceNo);
					roi.enableSubPixelResolution();
				}
				for (Roi roi: rois) overlay.add(roi);
				// Clears this label's ROIs so the next label collects only its own.
				manager.reset();
			}
		}
	}

	@Override
	protected Void doInBackground() throws Exception {
		ImageStack stack = gt.getStack();
		Parameters.GT[] gtLabels = new Parameters.GT[] {Parameters.GT.EXO, Parameters.GT.ISL};
		if (sliceIdx > 0) {
			// a one-slice gt gives the ROIs of slice sliceIdx
			ImageProcessor ip = sliceIdx <= stack.getSize() ? stack.getProcessor(sliceIdx) : gt.getProcessor();
			getRois(gt, ip, gtLabels, sliceIdx);
		} else {
			for (int idx=0; idx < stack.getSize() && !isCancelled(); idx++) {
				ImageProcessor ip = stack.getProcessor(idx+1);
				getRois(gt, ip, gtLabels, idx+1);
			}
		}
		return null;
	}
	@Override
	protected void done() {
		try {
			get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			// Cancellation is expected and not reported.
			if (!(e instanceof CancellationException)) e.printStackTrace();
		}
	}
}
