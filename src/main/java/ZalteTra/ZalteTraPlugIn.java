package ZalteTra;

import gui.DialogTraining;

import ij.plugin.PlugIn;

/**
 * ImageJ entry point (Plugins > ZalteTra): opens the ZalteTra dialog
 */
public class ZalteTraPlugIn implements PlugIn {

	@Override
	public void run(String arg) {
		Parameters params = new Parameters();
		new DialogTraining(params, RunningMode.ANALYSIS);
	}
}
