/*
 * Checks that paths and patterns set on one Parameters instance are read back by a fresh instance,
 * so the choices must be kept outside the object.
 */
package ZalteTra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParametersTest {

	@Test
	void choicesComeBackInNewParameters() {
		Parameters params = new Parameters();
		params.setPath(Key.IN_ANALYSIS, "/data/in");
		params.setPattern(Key.IN_ANALYSIS, "b");
		params.setPath(Key.OUTPUT, "/data/out");
		params.setPattern(Key.OUTPUT, "seg_");
		params.setPath(Key.CLASSIFIER_NAME, "/data/model.gz");
		// Every value must come back from this new instance, not from the one written to.
		Parameters again = new Parameters();
		assertEquals("/data/in", again.getPath(Key.IN_ANALYSIS));
		assertEquals("b", again.getPattern(Key.IN_ANALYSIS));
		assertEquals("/data/out", again.getPath(Key.OUTPUT));
		assertEquals("seg_", again.getPattern(Key.OUTPUT));
		assertEquals("/data/model.gz", again.getPath(Key.CLASSIFIER_NAME));
	}
}
