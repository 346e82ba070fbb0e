/*
 * Checks that a dialog opened in training mode keeps that mode and preselects the training radio
 * button.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ZalteTra.Parameters;
import ZalteTra.RunningMode;

import java.lang.reflect.Field;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class DialogTrainingTest {

	@Test
	void trainingAsDefaultModeRunsTraining() throws Exception {
		DialogTraining dialog = new DialogTraining(new Parameters(), RunningMode.TRAINING);
		// Both fields are private, so they are read through reflection; renaming either one breaks
		// this test.
		Field mode = DialogTraining.class.getDeclaredField("mode");
		mode.setAccessible(true);
		assertEquals(RunningMode.TRAINING, mode.get(dialog));
		Field btnTraining = DialogTraining.class.getDeclaredField("btnTraining");
		btnTraining.setAccessible(true);
		assertTrue(((JRadioButton) btnTraining.get(dialog)).isSelected());
	}
}
