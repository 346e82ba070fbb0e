/*
 * Loads a sequence of images into one stack on a background thread. It starts from an already-read
 * first image and pulls further images from the reader until it returns null, optionally
 * subsampling each one to a precomputed size. The target ImagePlus is updated after every slice,
 * so it can be shown while loading continues.
 */
package inputprocessor;

import ZalteTra.Parameters;

import genex.lib.imagereader.ImageReader;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class BkgImgReader extends SwingWorker<Void, Integer> {
	private ImagePlus img;
	private ImagePlus input = null;
	private int wr, hr;
	private StackUtils sUtils;
	private boolean resize;
	private ImageReader imgReader;
	private Roi processingArea = null;

	public BkgImgReader(boolean resize, ImageReader imgReader, ImagePlus img, ImagePlus input) {
		super();
		this.img = img;
		this.input = input;
		this.resize = resize;
		this.imgReader = imgReader;
		// The subsampling region and output size are derived once from the first image and reused
		// for every later slice.
		if (resize) processingArea = ResizeUtils.getSubsamplingRoi(input, Parameters.xSSampling, Parameters.ySSampling);
		Rectangle bounds = ResizeUtils.getDims(input, resize);
		wr = bounds.width;
		hr = bounds.height;
		sUtils = new StackUtils(processingArea, resize, wr, hr);
	}


	@Override
	protected Void doInBackground() throws Exception {
		ImageStack stack = new ImageStack(wr, hr);
		while (input != null) {
			ImagePlus slice = new ImagePlus(input.getTitle(), input.getProcessor());
			if (resize) slice.setProcessor(sUtils.resize(input));
			stack.addSlice(slice.getTitle(), slice.getProcessor());
			img.setStack(stack);
			publish(stack.getSize());
			input = imgReader.getImage();
		}
		return null;
	}

	@Override
	protected void process(List<Integer> nSlices) {
		Iterator<Integer> it = nSlices.iterator();
		while (it.hasNext()) {
			int nSl = it.next();
			// Display happens once, when the stack reaches two slices. A single-image stack never
			// publishes 2, so done shows it instead.
			if (nSl == 2) img.show();
		}
	}

	@Override
	protected void done() {
		if (img != null && img.getNSlices() == 1) img.show();
		try {
			get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			// Cancellation ends quietly; other failures are only printed.
			if (!(e instanceof CancellationException))	e.printStackTrace();
		}
	}
}
