package ZalteTra;

import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.DataAccess;

import genex.lib.parameters.JPreferencesStorage;
import genex.lib.parameters.ParamStorage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * This class describes the Segmentation parameters. An object of this class
 * should be given to each plugin class and can be shared across different
 * frames and dialogs
 *
 */
public class Parameters {
	// whether to check before overwriting an existing classifier
	public static boolean CLASSIFIER_OWRITE_CHECK = true;
	/**
	 * Shared, application-wide settings live in static fields. The file locations are per instance
	 * and are loaded from storage when the object is built.
	 */
	public Map<Key, DataAccess> map = new HashMap<>();
	// the storage layer that may be different if we run as Macro or as
	// Plugin
	ParamStorage storage = new JPreferencesStorage();

	public static String imageParameters = "inicamera.txt";
	public static boolean training = false;

	public static boolean resizeOnRead = false;

	public enum GT {
		/**
		 * These ordinals are not the grey levels; gtMap holds the grey levels.
		 */
		ISL(0), BG(1), EXO(2);
		private int value;

		GT(final int val) {
			value = val;
		}

		public int toInt() {
			return value;
		}
	}

	/**
	 * These static maps are refilled by every constructor. Repeated puts only overwrite the same
	 * entries. gtColor has no BG entry.
	 */
	public static Map<GT, Color> gtColor = new HashMap<>();
	/**
	 * Maps GT image grey levels to classes. The levels must match the ones described in StrDefs.
	 * Values stay unique, so the inverse view can map a class back to its grey level.
	 */
	public static BidiMap<Integer, GT> gtMap = new DualHashBidiMap<>();

	// downsampling factors
	public static int xSSampling = 4;
	public static int ySSampling = 4;

	// Parameters for Invent Blue Artifact
	public static boolean inventBlue = true;

	// Parameters for regional background correction
	public static boolean bgPresmoothing = true;
	public static boolean lightBackground = true;
	/**
	 * Evaluated once when the class loads: 80/4 = 20. Changing xSSampling later does not update
	 * it.
	 */
	public static double bgRadius = 80d / xSSampling;
	public static double minVal = .2d;
	public static double topvals = .1d;
	public static int nBins = 100;
	public static ColorCorrector.BGPixMethod bgMethod = ColorCorrector.BGPixMethod.MAX;

	/**
	 * With both factors at 1, a pixel counts as 1 µm and 1 µm².
	 */
	public static float optMagnif=1.0f;  // fattore di ingrandimento del optical zoom del microscopio (for pixel normalization)
	public static float dXpixNorm=1.0f;  // Distanza delle zone interpolate: Utilizzata per fissare la scala comune per tutte le immagini  (in micron per pixel)
	public static float thrDiam= 0.0f;
	// map containing all file system related info
	private Map<Key, DataAccess> fileData = new HashMap<>();
	//******************************************************************************************************	
	public Parameters() {
		final String trainImagePath = storage.getDir(Key.IN_TRAINING);
		final String trainImagePattern = storage.getPattern(Key.IN_TRAINING);
		final String analysisPath = storage.getDir(Key.IN_ANALYSIS);
		final String analysisPattern = storage.getPattern(Key.IN_ANALYSIS);
		final String outputPath = storage.getDir(Key.OUTPUT);
		final String outputPrefix = storage.getPattern(Key.OUTPUT);
		final String labelFilePath = storage.getDir(Key.GT_DIR);
		final String labelFilePattern = storage.getPattern(Key.GT_DIR);
		final String classifier = storage.getFile(Key.CLASSIFIER_NAME, "classifier");
		fileData.put(Key.IN_TRAINING, new DataAccess(trainImagePath, trainImagePattern));
		fileData.put(Key.IN_ANALYSIS, new DataAccess(analysisPath, analysisPattern));
		fileData.put(Key.GT_DIR, new DataAccess(labelFilePath, labelFilePattern));
		fileData.put(Key.OUTPUT, new DataAccess(outputPath, outputPrefix));
		fileData.put(Key.CLASSIFIER_NAME, new DataAccess(classifier));

		gtMap.put(0, GT.BG);
		gtMap.put(255, GT.ISL);
		gtMap.put(127, GT.EXO);

		gtColor.put(GT.EXO, Color.BLUE);
		gtColor.put(GT.ISL, Color.GREEN);

	}


	/**
	 * Only the five keys put in the constructor exist. Any other key makes get return null and
	 * throws NullPointerException.
	 */
	public String getPath(final Key key) {
		return fileData.get(key).getPath();
	}


	/**
	 * Updates both the in-memory entry and the persistent storage. setFilter, by contrast, changes
	 * memory only.
	 */
	public void setPath(final Key key, final String value) {
		fileData.get(key).setPath(value);
		storage.setDir(key, value);
	}

	public DataAccess getData(final Key key) {
		return fileData.get(key);
	}
	
	public String getPattern(final Key key) {
		return fileData.get(key).getPattern();
	}

	public void setFilter(final Key key, final FileNameExtensionFilter filter) {
		fileData.get(key).setFilter(filter);
	}

	public FileFilter getFilter(final Key key) {
		return fileData.get(key).getFilter();
	}


	public void setPattern(final Key key, final String value) {
		fileData.get(key).setPattern(value);
		storage.setPattern(key, value);
	}

}
