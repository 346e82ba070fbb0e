package ZalteTra;

/**
 * The two jobs of the plug-in: train a classifier or analyse images with it
 */
public enum RunningMode {
	TRAINING, ANALYSIS
}
