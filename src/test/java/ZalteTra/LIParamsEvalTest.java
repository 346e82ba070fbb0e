/*
 * Checks islet measurement on a synthetic binary image, and checks the Ricordi binning of
 * diameters, including its open-ended last class.
 */
package ZalteTra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LIParamsEvalTest {

	@Test
	void isletsAboveThresholdGiveDiametersHistogramAndIeq() {
		// At 1 micron per pixel and magnification 1, the 30 micron threshold drops the 20-pixel
		// disc and keeps the 60- and 130-pixel discs.
		ByteProcessor bp = new ByteProcessor(400, 300);
		bp.setValue(255);
		bp.fillOval(10, 10, 20, 20);
		bp.fillOval(60, 100, 60, 60);
		bp.fillOval(200, 100, 130, 130);
		LIParamsEval eval = new LIParamsEval(new ImagePlus("binary", bp), 30f, 1f, 1f);
		eval.evaluateIEQ();
		double[] d = eval.getEqDiameter();
		Arrays.sort(d);
		assertEquals(2, d.length);
		assertEquals(60, d[0], 1);
		assertEquals(130, d[1], 1);
		// 60/50 and 130/50 truncate to classes 1 and 2.
		int[] expected = new int[15];
		expected[1] = 1;
		expected[2] = 1;
		assertArrayEquals(expected, eval.hDiam);
		assertTrue(eval.totIEQEll > 0);
	}

	@Test
	void lastRicordiClassTakesLargerIslets() {
		// 49.9/50 falls in class 0. 700/50 = 14 and 5000/50 = 100 are both clamped to the last
		// class, index 14.
		int[] h = new RicordiHistogram().getHistogram(new double[] { 49.9, 700, 5000 });
		assertEquals(1, h[0]);
		assertEquals(2, h[14]);
	}
}
