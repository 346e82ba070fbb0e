/*
 * Runs training and then analysis end to end on generated micrographs. The training half checks
 * the shrunk stack, its GT levels, the outline overlay, the instance count and the saved model.
 * The analysis half waits for the written segmentation and compares it with the drawn truth. Two
 * further tests cover ROI extraction from one GT slice and the rejection of a GT folder whose file
 * count differs from the images.
 */
package inputprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import weka.classifiers.trees.RandomForest;
import weka.core.Instances;

/**
 * Training and Analysis run through Processor as the dialog runs them
 */
class ProcessorTest {
	@TempDir
	Path tmp;

	/**
	 * Writes a micrograph (light uneven background, red islets, brown exogenous tissue)
	 * and, if gtDir is given, its GT; circles are {x, y, r}.
	 * @return the GT
	 */
	static ByteProcessor write(Path imgDir, Path gtDir, String name, int[][] islets, int[][] exo) {
		ColorProcessor cp = new ColorProcessor(240, 200);
		// Seeding with the name's hash makes each image's noise the same on every run.
		Random rnd = new Random(name.hashCode());
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 240; x++) {
				// Lightness falls from 240 at x = 0 to 201 at x = 239, plus Gaussian noise of
				// deviation 3, which gives an uneven background; blue is lowered most, for a warm
				// tint.
				int v = 240 - x / 6 + (int) (rnd.nextGaussian() * 3);
				cp.set(x, y, new Color(v, v - 2, v - 6).getRGB());
			}
		}
		ByteProcessor gt = new ByteProcessor(240, 200);
		draw(cp, gt, islets, new Color(185, 40, 58), 255);
		// Exogenous tissue is drawn after the islets, so it would win where circles overlap; the
		// circles used in these tests do not touch.
		draw(cp, gt, exo, new Color(138, 106, 74), 127);
		IJ.saveAsTiff(new ImagePlus(name, cp), imgDir.resolve(name + ".tif").toString());
		if (gtDir != null) IJ.saveAsTiff(new ImagePlus(name, gt), gtDir.resolve(name + ".tif").toString());
		return gt;
	}

	private static void draw(ColorProcessor cp, ByteProcessor gt, int[][] circles, Color color, int level) {
		cp.setColor(color);
		gt.setValue(level);
		for (int[] c : circles) {
			// fillOval takes a bounding box, so its corner is the centre minus the radius.
			cp.fillOval(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
			gt.fillOval(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
		}
	}

	private Path folder(String name) throws Exception {
		return Files.createDirectories(tmp.resolve(name));
	}

	private static void await(JButton btn) throws InterruptedException {
		// Polls every 100 ms, for at most 60 s, until the button reads Run.
		for (int i = 0; i < 600 && !"Run".equals(btn.getText()); i++) Thread.sleep(100);
	}

	private static ImagePlus awaitImage(File file) throws InterruptedException {
		ImagePlus img = null;
		// Uses the same 60 s bound, and opens the file only once it exists.
		for (int i = 0; i < 600 && img == null; i++) {
			Thread.sleep(100);
			if (file.exists()) img = IJ.openImage(file.getPath());
		}
		return img;
	}

	@Test
	void trainingThenAnalysisSavesSegmentation() throws Exception {
		Parameters params = new Parameters();
		Path train = folder("train"), gt = folder("gt"), ana = folder("ana"), out = folder("out");
		write(train, gt, "a1", new int[][] { { 50, 50, 24 }, { 170, 140, 28 } }, new int[][] { { 160, 50, 26 }, { 60, 150, 24 } });
		write(train, gt, "b2", new int[][] { { 180, 60, 26 }, { 70, 140, 24 } }, new int[][] { { 60, 50, 24 }, { 170, 150, 28 } });
		ByteProcessor truth = write(ana, null, "x1", new int[][] { { 60, 140, 26 }, { 180, 50, 24 } }, new int[][] { { 60, 50, 24 }, { 170, 150, 26 } });
		String model = tmp.resolve("model.gz").toString();
		params.setPath(Key.IN_TRAINING, train.toString());
		params.setPath(Key.GT_DIR, gt.toString());
		params.setPath(Key.CLASSIFIER_NAME, model);
		params.setPath(Key.IN_ANALYSIS, ana.toString());
		params.setPattern(Key.IN_ANALYSIS, "");
		params.setPath(Key.OUTPUT, out.toString());
		params.setPattern(Key.OUTPUT, "seg_");

		// With resizing on, the 240 x 200 images become 60 x 50, a factor of 4 on each side.
		Parameters.resizeOnRead = true;
		Processor training = new Processor(params, RunningMode.TRAINING);
		ImagePlus img = training.getImg();
		assertEquals(60, img.getWidth());
		assertEquals(2, img.getStackSize());
		ImagePlus labels = training.getGT(img);
		TreeSet<Integer> levels = new TreeSet<>();
		// Slice 2 belongs to the second training image; its shrunk GT must still hold exactly the
		// three drawn levels.
		for (int i = 0; i < labels.getProcessor().getPixelCount(); i++) levels.add(labels.getStack().getProcessor(2).get(i));
		assertEquals("[0, 127, 255]", levels.toString());
		int green = 0, blue = 0;
		for (Roi roi : img.getOverlay().toArray()) {
			if (Color.GREEN.equals(roi.getStrokeColor())) green++;
			if (Color.BLUE.equals(roi.getStrokeColor())) blue++;
		}
		// Each image has two islets and two exogenous regions, giving four outlines of each colour
		// across the stack.
		assertEquals(4, green);
		assertEquals(4, blue);
		Instances set = training.datasetForTraining();
		// Every pixel of both 60 x 50 images becomes an instance, so all three levels, background
		// included, name a label.
		assertEquals(2 * 60 * 50, set.numInstances());
		JButton btn = new JButton("Run");
		training.wekaTrainer(set, btn);
		await(btn);
		// The model file is a gzipped Java serialisation and must hold a random forest.
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(model)))) {
			assertInstanceOf(RandomForest.class, in.readObject());
		}

		// Analysis runs at full size, so the segmentation lines up with the 240 x 200 truth.
		Parameters.resizeOnRead = false;
		Processor analysis = new Processor(params, RunningMode.ANALYSIS);
		analysis.getImg();
		analysis.analyzer();
		ImagePlus seg = awaitImage(out.resolve("seg_x1.tif").toFile());
		int right = 0;
		for (int i = 0; i < truth.getPixelCount(); i++) if (truth.get(i) == seg.getProcessor().get(i)) right++;
		// More than 97% of the 48000 pixels, over 46560, must carry the truth's level.
		assertTrue(right > 0.97 * truth.getPixelCount(), right + " pixels right");
		img.close();
		analysis.getImg().close();
	}

	@Test
	void roisOfTheRequestedSliceOnly() throws Exception {
		ImageStack stack = new ImageStack(40, 30);
		stack.addSlice(new ByteProcessor(40, 30));
		ByteProcessor islet = new ByteProcessor(40, 30);
		islet.setValue(255);
		islet.fillOval(10, 5, 16, 16);
		stack.addSlice(islet);
		ImagePlus gt = new ImagePlus("gt", stack);
		Overlay overlay = new Overlay();
		// doInBackground is called directly, so the worker runs synchronously on the test thread.
		new RoiGetter(gt, overlay, 2).doInBackground();
		assertEquals(1, overlay.size());
		// Only the islet on slice 2 is found, and its ROI is positioned on that slice.
		assertEquals(2, overlay.get(0).getPosition());
	}

	@Test
	void gtCountMustMatchImageCount() throws Exception {
		Parameters params = new Parameters();
		Path train = folder("train"), gt = folder("gt");
		int[][] none = {};
		write(train, gt, "a1", none, none);
		write(train, null, "b2", none, none);
		params.setPath(Key.IN_TRAINING, train.toString());
		params.setPath(Key.GT_DIR, gt.toString());
		// Two training images with only one GT file must be refused.
		assertThrows(IllegalArgumentException.class, () -> new GTReader(params, true).doInBackground());
	}
}
