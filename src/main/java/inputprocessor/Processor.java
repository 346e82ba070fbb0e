/*
 * Loads an image stack from the input source picked by the running mode, reuses an already
 * displayed stack when its title and slice count match, and in training mode starts colour
 * normalization of every slice in the background. Training then runs getImg, getGT,
 * datasetForTraining and wekaTrainer in that order: the normalizer and gt fields they share are
 * set only by getImg (training mode) and getGT. Analysis runs getImg and then analyzer, which
 * deserializes a classifier from the path that training writes to and starts an AnalyzerWorker on
 * the loaded stack.
 */
package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Overlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import segmentation.InstanceMaker;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.trees.RandomForest;
import weka.core.Instances;

public class Processor {
	private Parameters params;
	private String oldPath, path, pattern, dir, oldDir;
	private ImagePlus imgOld, img = null, gt;
	private RunningMode mode;
	private int nImages;
	private GTReader gtReader;
	private RoiGetter roiGetter;
	private ImageNormalizerWorker normalizer;
	private ImageReader imgReader;

	/**
	 * Reads images and labels for training,  only reads images for analysis.
	 * @param params
	 * @param mode
	 */
	public Processor(Parameters params, RunningMode mode) {
		super();
		this.params = params;
		this.mode = mode;
		// Any mode other than ANALYSIS reads from the training input.
		Key key = (mode == RunningMode.ANALYSIS) ? Key.IN_ANALYSIS : Key.IN_TRAINING;
		DataAccess data = params.getData(key);
		this.oldPath = data.getOldPath();
		this.path = data.getPath();
		this.pattern = data.getPattern();
		// Only the last path component is kept, so a window title alone identifies the displayed
		// stack.
		this.dir = new File(path).getName();
		this.oldDir = new File(oldPath).getName();
		imgReader = new FileImgReader(new DataAccess(path, pattern), true);
		// This image count is later compared against the slice count of a displayed stack.
		nImages = imgReader.getNImages();
	}
	/**
	 * Convenience method to manage running threads.
	 */
	public void cancel() {
		if (normalizer != null) normalizer.cancel(true);
		if (roiGetter != null) roiGetter.cancel(true);
		if (gtReader != null) gtReader.cancel(true);
	}
	/**
	 * Only the folder name and the number of slices are compared. For example, a window with 12
	 * slices counts as equal to a "run1" folder holding 12 images, without looking at any pixels.
	 */
	private boolean isEqual(ImagePlus imgOld, ImageReader imgReader, String oldDir, String dir) {
		boolean equals = false;
		int nImagesOld = imgOld.getNSlices();
		if (dir.equals(oldDir) && nImagesOld == nImages) equals = true;
		return equals;
	}
	/**
	 * The current window is tried first. Failing that, the window titled with the previous folder
	 * name is tried. When neither exists, imgOld stays null and a fresh read is required.
	 */
	private boolean getNewImage() {
		boolean getNew = true;
		//	see if the image we want is displayed and is current
		imgOld = WindowManager.getCurrentImage();
		//	if yes, check if the input source has changed
		if (imgOld != null && imgOld.getTitle().equals(dir)) {
			// Setting oldDir to dir makes the name test in isEqual pass, so the outcome depends
			// only on the slice count.
			oldDir = dir;
			getNew = !isEqual(imgOld, imgReader, oldDir, dir);
		} else {
			imgOld = WindowManager.getImage(oldDir);
			if (imgOld != null) getNew = !isEqual(imgOld, imgReader, oldDir, dir);
		}
		return getNew;
	}
	/**
	 * Reads images from the image source defined in the constructor.
	 * @return ImagePlus containing stack of images to be processed. 
	 */
	public ImagePlus getImg() {
		if (getNewImage()) {
			//	processing must be done
			ImagePlus input = imgReader.getImage();
			if (input != null) {
				// A stale window found under the old folder name is refilled rather than replaced.
				if (imgOld != null) img = imgOld;
				else img = new ImagePlus();
				// The title becomes the folder name, so getNewImage finds this window on the next
				// call.
				img.setTitle(dir);
				BkgImgReader bkgImgReader = new BkgImgReader(Parameters.resizeOnRead, imgReader, img, input);
				bkgImgReader.execute();
				bkgImgReader.done();
				img.show();
			}
		} else img = imgOld;
		//	run color normalization on all slices, also of an image read before
		if (mode == RunningMode.TRAINING && img != null) {
			normalizer = new ImageNormalizerWorker(img);
			normalizer.execute();
		}
		return img;
	}
	private class ClassifierLoader extends SwingWorker<AbstractClassifier, Void> {
		private String filename;
		private AbstractClassifier classifier;
		public ClassifierLoader(String filename) {
			super();
			this.filename = filename;
		}
		@Override
		protected AbstractClassifier doInBackground() throws Exception {
			File file = new File(filename); 
			InputStream is = new FileInputStream(file);
			if (file.getName().endsWith(".gz")) is = new GZIPInputStream(is);
			ObjectInputStream objectInputStream = new ObjectInputStream(is);
			// Only classes in weka and java packages may be deserialized; the trailing "!*"
			// rejects everything else.
			objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("weka.**;java.**;!*"));
			AbstractClassifier classifier = (AbstractClassifier)objectInputStream.readObject();
			objectInputStream.close();
			return classifier;
		}
		@Override
		protected void done() {
			try {
				// If loading fails, the trace is printed and getClassifier returns null.
				classifier = get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Calling done() here makes get() block the caller until the background load has finished.
		 */
		protected AbstractClassifier getClassifier() {
			execute();
			done();
			return classifier;
		}
	}
	/**
	 * Segment image with trained Weka classifier and find ROIs labeled EXO or ISL.
	 */
	public void analyzer() {
		// This is the same path under which wekaTrainer saves its model.
		AbstractClassifier classifier = new ClassifierLoader(params.getPath(Key.CLASSIFIER_NAME)).getClassifier();
		// img must already be set by getImg, because AnalyzerWorker rejects a null image.
		AnalyzerWorker worker = new AnalyzerWorker(img, classifier, params.getData(Key.OUTPUT));
		worker.execute();
	}
	private class WekaTraining extends SwingWorker<Void, Void> {
		private String filename;
		private Instances set;
		private AbstractClassifier classifier;
		private JButton startBtn;
		public WekaTraining(Instances set, AbstractClassifier method, String filename, JButton startBtn) {
			super();
			this.set = set;
			this.filename = filename;
			this.classifier = method;
			this.startBtn = startBtn;
			startBtn.setText("Training");
		}
		private void saveClassifier(String filename) throws Exception {
			File sFile = null;
			IJ.log("Saving model to file...");
			sFile = new File(filename);
			OutputStream os = new FileOutputStream(sFile);
			// The ".gz" suffix test matches the one in ClassifierLoader, so a compressed model is
			// read back through GZIP.
			if (sFile.getName().endsWith(".gz")) {
				os = new GZIPOutputStream(os);
			}
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
			objectOutputStream.writeObject(classifier);
			objectOutputStream.flush();
			objectOutputStream.close();
		}

		@Override
		protected Void doInBackground() throws Exception {
			classifier.buildClassifier(set);
			//	save model
			saveClassifier(filename);
			return null;
		}
		@Override
		public void done() {
			// get() rethrows any failure from training or saving; the button is re-enabled either
			// way.
			try {
				get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();				
			}
			startBtn.setText("Run");
			startBtn.setEnabled(true);
		}
	}
	public List<ImagePlus> getNormalized() {
		return normalizer.getResult();
	}
	public ImagePlus getGT(ImagePlus img) {
		//	get the gt as an ImagePlus, transfer ROIs to ROI manager and calculate required stats
		gtReader = new GTReader(params, true);
		gtReader.execute();
		gt = gtReader.getGT();
		gtReader.done();
		//	draw on image, not on gt
		Overlay overlay = new Overlay();
		// Any earlier overlay on the image is replaced, so old ROIs disappear.
		img.setOverlay(overlay);
		//	following will draw ROIs from gt onto the overlay
		roiGetter = new RoiGetter(gt, overlay);
		roiGetter.execute();
		roiGetter.done();
		return gt;
	}
	public Instances datasetForTraining() {
		// This requires a prior training-mode getImg and a prior getGT.
		List<ImagePlus> image = normalizer.getResult();
		InstanceMaker instanceMaker = new InstanceMaker(image, gt);
		instanceMaker.execute();
		Instances set = instanceMaker.getInstances();
		return set;
	}
	public void wekaTrainer(Instances set, JButton startBtn) {
		AbstractClassifier classifier =  new RandomForest();
		WekaTraining trainer = new WekaTraining(set, classifier, params.getPath(Key.CLASSIFIER_NAME), startBtn);
		trainer.execute();
	}
}
