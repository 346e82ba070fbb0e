/*
 * Checks that the graph cut removes a lone dark pixel but keeps a dark 8 x 8 square, using a stub
 * classifier with fixed probabilities.
 */
package segmentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ZalteTra.Parameters;
import ZalteTra.Parameters.GT;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import org.junit.jupiter.api.Test;

import weka.classifiers.AbstractClassifier;
import weka.core.Instance;
import weka.core.Instances;

class GCSegmenterTest {

	// islet where the lightness is low, else background; never certain
	static class DarkIsIslet extends AbstractClassifier {
		private static final long serialVersionUID = 1L;

		@Override
		public void buildClassifier(Instances data) {
		}

		@Override
		public double[] distributionForInstance(Instance inst) {
			// Only the lightness, attribute 0, is read. Probabilities of 0.8 and 0.1 give data
			// costs of about 0.22 and 2.30.
			boolean dark = inst.value(0) < 100;
			double[] dist = new double[3];
			dist[GT.ISL.toInt()] = dark ? .8 : .1;
			dist[GT.BG.toInt()] = dark ? .1 : .8;
			dist[GT.EXO.toInt()] = .1;
			return dist;
		}
	}

	@Test
	void graphCutRemovesIsolatedPixelAndKeepsRegion() throws Exception {
		// An instance is created before segmenting, since the result maps labels to levels through
		// Parameters.gtMap.
		new Parameters();
		FloatProcessor l = new FloatProcessor(20, 20);
		l.add(200);
		// At (3,3), background costs 2.30 with no label changes, while islet costs 0.22 plus 4 for
		// its four background neighbours. The pixel therefore turns to background, level 0.
		l.setf(3, 3, 50);
		l.setValue(50);
		// A corner such as (10,10) has two dark neighbours, so flipping it alone to background
		// would cost more than keeping it.
		l.fillRect(10, 10, 8, 8);
		ImageStack stack = new ImageStack(20, 20);
		stack.addSlice("L", l);
		stack.addSlice("B", new FloatProcessor(20, 20));
		stack.addSlice("R", new FloatProcessor(20, 20));
		ImageProcessor seg = new GCSegmenter(new DarkIsIslet(), 20, 20).getSegmentationOfFloatStack(new ImagePlus("t", stack)).getProcessor();
		assertEquals(0, seg.get(3, 3));
		assertEquals(255, seg.get(13, 13));
		assertEquals(255, seg.get(10, 10));
		assertEquals(0, seg.get(0, 0));
	}
}
