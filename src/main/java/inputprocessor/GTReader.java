/*
 * Reads a folder of label images into one titled stack on a background thread, after checking that
 * there are as many labels as training images. The constructor reads the first label to fix the
 * slice size and optional subsampling. The worker then appends that image and every following one,
 * updating the ImagePlus after each slice. A count mismatch is thrown by the worker and shown as a
 * message when it finishes.
 */
package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;

import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class GTReader extends SwingWorker<ImagePlus, Void> {
	private int wr, hr;
	private ImageReader gtReader, imgReader;
	private ImagePlus gt = null;
	private ImageStack stack;
	private ImagePlus input;
	private StackUtils sUtils;
	private boolean resize = false;
	Roi processingArea = null;

	/**
	 * 
	 * @param params -- Parameters object giving paths and file patterns.
	 * @param resize -- whether the label images are resized on reading.
	 */
	public GTReader(Parameters params, boolean resize) {
		super();
		DataAccess data = params.getData(Key.GT_DIR);
		String imgPath = params.getPath(Key.IN_TRAINING);
		String imgPattern = params.getPattern(Key.IN_TRAINING);
		String gtPath = data.getPath();
		String gtPattern = data.getPattern();

		gt = new ImagePlus();
		//	name the gt; if only a single file, its name will be used. Otherwise, the name of the folder will be used
		gt.setTitle(new File(gtPath).getName());
		this.resize = resize;
		boolean getByImage = true;
		gtReader = new FileImgReader(new DataAccess(gtPath, gtPattern), getByImage);
		imgReader = new FileImgReader(new DataAccess(imgPath, imgPattern), getByImage);
		input = gtReader.getImage();
		// If no label image is found, wr and hr stay 0 and the worker loop never runs, so the
		// missing sUtils is never used.
		if (input != null) {
			if (resize) processingArea = ResizeUtils.getSubsamplingRoi(input, Parameters.xSSampling, Parameters.ySSampling);
			Rectangle bounds = ResizeUtils.getDims(input, resize);
			wr = bounds.width;
			hr = bounds.height;
			sUtils = new StackUtils(processingArea, resize, wr, hr);
		}
		stack = new ImageStack(wr, hr);
	}
	public ImagePlus getGT() {
		return gt;
	}
	@Override
	protected ImagePlus doInBackground() throws Exception {
		// The training reader is used only for this count. For example, 10 training images and 9
		// labels end in the exception below.
		int nImages = imgReader.getNImages();
		int nGTimages = gtReader.getNImages();
		if (nImages == nGTimages) {
			while (input != null && !isCancelled()) {
				if (resize) input.setProcessor(sUtils.resize(input));
				stack.addSlice(input.getTitle(), input.getProcessor());
				gt.setStack(stack);
				input = gtReader.getImage();
			}
			return gt;
		} else throw new IllegalArgumentException(StrDefs.INCORRECT_LABEL_COUNT);
	}
	@Override
	protected void done() {
		try {
			get();
		} catch (InterruptedException | ExecutionException | IllegalArgumentException e) {
			// get() wraps the worker's exception in an ExecutionException, so the count mismatch
			// is recognised through its cause.
			if (e.getCause() instanceof IllegalArgumentException) IJ.showMessage(e.getCause().getMessage());
			e.printStackTrace();
		}
	}
}
