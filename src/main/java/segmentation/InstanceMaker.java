package segmentation;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

/**
 * Builds the training set: one instance per GT pixel whose level names a label
 */
public class InstanceMaker extends SwingWorker<Instances, Void> {
	private final List<ImagePlus> images;
	private final ImagePlus gt;

	/**
	 * @param images -- the normalized images, one stack of channels each
	 * @param gt -- the GT stack, one slice per image
	 */
	public InstanceMaker(List<ImagePlus> images, ImagePlus gt) {
		super();
		this.images = images;
		this.gt = gt;
	}

	/**
	 * Attributes: one per normalized channel, then the class: the GT labels.
	 */
	public static Instances header(ImageStack channels) {
		ArrayList<Attribute> atts = new ArrayList<>();
		for (int c = 1; c <= channels.getSize(); c++) atts.add(new Attribute(channels.getSliceLabel(c)));
		List<String> labels = new ArrayList<>();
		for (Parameters.GT label : Parameters.GT.values()) labels.add(label.name());
		atts.add(new Attribute("class", labels));
		Instances set = new Instances("ZalteTra", atts, 0);
		set.setClassIndex(channels.getSize());
		return set;
	}

	@Override
	protected Instances doInBackground() throws Exception {
		ImageStack labels = gt.getStack();
		Instances set = header(images.get(0).getStack());
		for (int i = 0; i < images.size() && !isCancelled(); i++) {
			ImageStack channels = images.get(i).getStack();
			int nc = channels.getSize();
			byte[] levels = (byte[]) labels.getPixels(i+1);
			for (int p = 0; p < levels.length; p++) {
				Parameters.GT label = Parameters.gtMap.get(levels[p] & 0xff);
				if (label == null) continue;
				double[] values = new double[nc + 1];
				for (int c = 0; c < nc; c++) values[c] = ((float[]) channels.getPixels(c+1))[p];
				values[nc] = label.toInt();
				set.add(new DenseInstance(1, values));
			}
		}
		return set;
	}

	/**
	 * Waits for the training set.
	 */
	public Instances getInstances() {
		try {
			return get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			return null;
		}
	}
}
