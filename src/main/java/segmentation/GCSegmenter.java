package segmentation;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.alg.flow.PushRelabelMFImpl;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;

import weka.classifiers.AbstractClassifier;
import weka.core.DenseInstance;
import weka.core.Instances;

/**
 * Segments a normalized image: class probabilities of each pixel from the classifier,
 * regularised by a graph cut (alpha-expansion, Potts model over 4-neighbours).
 */
public class GCSegmenter {
	// cost of a label change between two neighbours
	private static final double SMOOTHNESS = 1.0;
	// smallest probability taken, so that the data cost -ln(p) stays finite
	private static final double MIN_PROB = 1e-3;
	private static final int MAX_CYCLES = 5;
	private static final int SOURCE = -1, SINK = -2;

	private final AbstractClassifier classifier;
	private final int width, height;
	private int nLabels;
	// data cost of each pixel and label: -ln(probability)
	private float[] cost;
	private int[] labels;

	public GCSegmenter(AbstractClassifier classifier, int width, int height) {
		this.classifier = classifier;
		this.width = width;
		this.height = height;
	}

	/**
	 * @param normalized -- the stack of normalized channels of one image
	 * @return 8-bit image with the GT levels
	 */
	public ImagePlus getSegmentationOfFloatStack(ImagePlus normalized) throws Exception {
		classify(normalized.getStack());
		boolean lower = true;
		for (int cycle = 0; lower && cycle < MAX_CYCLES; cycle++) {
			lower = false;
			for (int alpha = 0; alpha < nLabels; alpha++) lower |= expand(alpha);
		}
		ByteProcessor bp = new ByteProcessor(width, height);
		Parameters.GT[] gtLabels = Parameters.GT.values();
		for (int p = 0; p < labels.length; p++) bp.set(p, Parameters.gtMap.getKey(gtLabels[labels[p]]));
		return new ImagePlus(normalized.getTitle(), bp);
	}

	// data costs and the most probable label of each pixel
	private void classify(ImageStack channels) throws Exception {
		Instances header = InstanceMaker.header(channels);
		int nc = channels.getSize(), n = width * height;
		nLabels = header.numClasses();
		cost = new float[n * nLabels];
		labels = new int[n];
		float[][] px = new float[nc][];
		for (int c = 0; c < nc; c++) px[c] = (float[]) channels.getPixels(c+1);
		DenseInstance inst = new DenseInstance(nc + 1);
		inst.setDataset(header);
		for (int p = 0; p < n; p++) {
			for (int c = 0; c < nc; c++) inst.setValue(c, px[c][p]);
			double[] dist = classifier.distributionForInstance(inst);
			for (int l = 0; l < nLabels; l++) {
				cost[p * nLabels + l] = (float) -Math.log(Math.max(dist[l], MIN_PROB));
				if (dist[l] > dist[labels[p]]) labels[p] = l;
			}
		}
	}

	private double smooth(int a, int b) {
		return a == b ? 0 : SMOOTHNESS;
	}

	/**
	 * One expansion move: each pixel keeps its label or takes alpha, by a minimum cut.
	 * A pixel whose data cost of alpha exceeds its present one by more than its four
	 * neighbours could save keeps its label and stays out of the graph.
	 * @return whether the energy went down
	 */
	private boolean expand(int alpha) {
		int n = labels.length;
		boolean[] free = new boolean[n];
		double[] keepCost = new double[n], alphaCost = new double[n];
		Graph<Integer, DefaultWeightedEdge> graph = new SimpleDirectedWeightedGraph<>(DefaultWeightedEdge.class);
		for (int p = 0; p < n; p++) {
			free[p] = labels[p] != alpha && cost[p * nLabels + alpha] - cost[p * nLabels + labels[p]] <= 4 * SMOOTHNESS;
			if (free[p]) {
				graph.addVertex(p);
				keepCost[p] = cost[p * nLabels + labels[p]];
				alphaCost[p] = cost[p * nLabels + alpha];
			}
		}
		if (graph.vertexSet().isEmpty()) return false;
		graph.addVertex(SOURCE);
		graph.addVertex(SINK);
		int[] dx = { 1, 0, -1, 0 }, dy = { 0, 1, 0, -1 };
		for (int p = 0; p < n; p++) {
			if (!free[p]) continue;
			int x = p % width, y = p / width;
			for (int k = 0; k < 4; k++) {
				int qx = x + dx[k], qy = y + dy[k];
				if (qx < 0 || qy < 0 || qx >= width || qy >= height) continue;
				int q = qy * width + qx;
				if (!free[q]) {
					// the neighbour's label is fixed
					keepCost[p] += smooth(labels[p], labels[q]);
					alphaCost[p] += smooth(alpha, labels[q]);
				} else if (k < 2) {
					// both free, each pair once: E(keep,keep)=a, E(keep,alpha)=b, E(alpha,keep)=c, E(alpha,alpha)=0
					double a = smooth(labels[p], labels[q]), b = smooth(labels[p], alpha), c = smooth(alpha, labels[q]);
					alphaCost[p] += c - a;
					alphaCost[q] -= c;
					if (b + c - a > 0) graph.setEdgeWeight(graph.addEdge(p, q), b + c - a);
				}
			}
		}
		// terminal links: source side keeps, sink side takes alpha
		double keepAll = 0;
		for (int p = 0; p < n; p++) {
			if (!free[p]) continue;
			double d = alphaCost[p] - keepCost[p];
			if (d > 0) graph.setEdgeWeight(graph.addEdge(SOURCE, p), d);
			else if (d < 0) {
				graph.setEdgeWeight(graph.addEdge(p, SINK), -d);
				keepAll -= d;
			}
		}
		PushRelabelMFImpl<Integer, DefaultWeightedEdge> cut = new PushRelabelMFImpl<>(graph);
		if (cut.calculateMinCut(SOURCE, SINK) >= keepAll - 1e-9) return false;
		Set<Integer> keep = cut.getSourcePartition();
		for (int p = 0; p < n; p++) {
			if (free[p] && !keep.contains(p)) labels[p] = alpha;
		}
		return true;
	}
}
