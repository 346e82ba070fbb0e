package ZalteTra;

/**
 * Islet-size histogram in Ricordi's 50 micron classes
 */
public class RicordiHistogram {
	public static final int CLASS_WIDTH = 50;
	public static final int N_CLASSES = 15;

	/**
	 * @return the count of diameters per class; the last class also takes all larger ones
	 */
	public int[] getHistogram(double[] diameters) {
		int[] hist = new int[N_CLASSES];
		for (double d : diameters) hist[Math.min(N_CLASSES - 1, (int) (d / CLASS_WIDTH))]++;
		return hist;
	}
}
