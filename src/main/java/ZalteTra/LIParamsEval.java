package ZalteTra;

import ij.ImagePlus;
import ij.measure.ResultsTable;

import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

/**
 * Computes per-particle ellipse and equivalent-sphere sizes from the filtered particles, their
 * sums, and diameter histograms. evaluateIEQ reads hDiam, hLAvg and the volume arrays, so it must
 * run after the constructor.
 */
public class LIParamsEval {
	/************************************************************************/
	double VolumeSp150 = (4.0f/3.0f)*Math.pow((150.0f/2), 3)*Math.PI;   // Volume di una pancreatic sphere di diametro 150 micron
	double[] areaEllip,lAvg,volumeEllip,volumeEllip_uL,aScale,bScale,areaMikro,eqRadius,
	eqDiameter,volumeSph,volumeSph_uL,ieqPerRangeEll,ieqPerRangeSph;
	int[] hDiam,hLAvg;
	double sumVolumeEll,sumVolumeSph,sumAreaPixel,sumAreaEll,totIEQEll;
	/************************************************************************/

	public LIParamsEval(ImagePlus img, float thrDiam, float dXpixNorm, float optMagnif) {
		ParticleFilter filter = new ParticleFilter(thrDiam,dXpixNorm,optMagnif);
		ResultsTable table = filter.filterParticles(img);
		float[] aVec = table.getColumn(table.getColumnIndex("Major"));
		float[] bVec = table.getColumn(table.getColumnIndex("Minor"));
		float[] angle = table.getColumn(table.getColumnIndex("Angle"));
		float[] area = table.getColumn(table.getColumnIndex("Area"));
		// Worked example: dXpixNorm 0.6 and optMagnif 1 give 0.36 µm² per pixel. Only the area
		// values use optMagnif; lengths and volumes scale by dXpixNorm alone.
		double sPixNorm = Math.pow((dXpixNorm /optMagnif), 2);                   // area per pixel normalized at 10X compatible with Area (results table of Analyze Particle)
		/************************************************************************/
		// Analisi Immagine Binaria
		int n = area.length;
		areaEllip = new double[n];volumeEllip = new double[n]; volumeEllip_uL = new double[n];lAvg = new double[n];
		aScale = new double[n]; bScale = new double[n]; areaMikro = new double[n];
		eqRadius = new double[n]; eqDiameter = new double[n];volumeSph = new double[n];volumeSph_uL = new double[n];
		// aVec and bVec must hold at least as many rows as area. With no particles, every array is
		// empty and every sum is 0.
		for (int i=0;i<area.length;i++){

			double a = aVec[i];
			double b = bVec[i];
			// Major and Minor are full axis lengths, so they are halved to semi-axes before π·a·b.
			areaEllip[i] = a/2*(b/2)*Math.PI*sPixNorm;                       // Derivato da a,b è scalata ad area normalizzata (c.a.r. di 0,3688 [µm2]) (eq. 6)
			lAvg[i] = dXpixNorm*(a+b)/2;                              // Lunghezza media dei diametri della elissi (in micron) (rispetto alla featureLabel dimensione della pixel array dell' immagine label_Resized) eq.7
			// Spheroid turned about the major axis, so the minor semi-axis appears twice. For
			// a=10, b=6 and dXpixNorm=1, this gives 4/3·π·5·3·3 ≈ 188.5 µm³.
			volumeEllip[i] = (4.0f/3.0f)*Math.pow(dXpixNorm,3)*(a/2)* (b/2)*(b/2)*(Math.PI);      //eq.8/
			// Dividing µm by 1000 gives mm, and mm³ equals µL, so this is the same volume in µL.
			volumeEllip_uL[i] = (4.0f/3.0f)*Math.pow(dXpixNorm/1000,3)*(a/2)* (b/2)*(b/2)*(Math.PI);      //eq.8/
			aScale[i] = a*dXpixNorm;                                       // a ridimensionato in micron@Label (rispetto alla featureLabel dimensione della pixel array dell' immagine label_Resized)
			bScale[i] = b*dXpixNorm;                                       // b ridimensionato in micron@Label (rispetto alla featureLabel dimensione della pixel array dell' immagine label_Resized)
			areaMikro[i] = area[i]*sPixNorm;                             // analisi di particell con area scalata ad area normalizzata (c.a.r. di 0,3688) (eq. 9)
			// Radius of the circle with the same area. For example, 314.16 gives 10.
			eqRadius[i] = Math.sqrt((areaMikro[i] / Math.PI));                // Equivalent Radius of Circle con Area tta
			eqDiameter[i] = 2*eqRadius[i];
			volumeSph[i] = (4.0f/3.0f)*Math.PI*(Math.pow(eqRadius[i],3));            //eq.8/
			volumeSph_uL[i] = (4.0f/3.0f)*Math.PI*(Math.pow(eqRadius[i]/1000,3));            //eq.8/
		}
		/************************************************************************/
		//evaluation of somes parameters ////////////////////////////////////***********************************
		sumVolumeEll = DoubleStream .of(volumeEllip_uL).sum();
		sumVolumeSph = DoubleStream .of(volumeSph_uL).sum();
		sumAreaPixel = DoubleStream .of(areaMikro).sum();
		sumAreaEll = DoubleStream .of(areaEllip).sum();
		/***********************************************************************/
		RicordiHistogram h = new RicordiHistogram();
		hDiam = h.getHistogram(eqDiameter);                                // Array con il numero di isole nella i-esima classe hDiam dell′istogramma 
		hLAvg = h.getHistogram(lAvg);
	}	
	/***********************************************************************/	
	public void evaluateIEQ()
	{
		// conversion factors from hDiam to hIEQ : 
		double[] ieqConvFact = new double[] {0,0.167,0.648,1.685,3.5,6.315,10.352,15.833,23,32,43,57,73,92,113};                 
		// IEQ score totale di tutte le isole ottenuto moltiplicando hDiam  (numero di isole per classe di diametro)con ieqConvFact
		double[] ieqPerRange = IntStream.range(0, hDiam.length).mapToDouble(i -> hDiam[i] * ieqConvFact[i]).toArray();     
		// Indexes hLAvg by hDiam's length, so both histograms must have the same length. That
		// length must not exceed the 15 conversion factors.
		double[] ieqPerRangeLAvg = IntStream.range(0, hDiam.length).mapToDouble(i -> hLAvg[i] * ieqConvFact[i]).toArray(); 
		double sumIEQ = DoubleStream .of(ieqPerRange).sum();   //IEQ score totale di tutte le isole analizzate dall'immagine
		double sumIEQLAvg = DoubleStream .of(ieqPerRangeLAvg).sum();   //IEQ score totale di tutte le isole analizzate dall'immagine
		// volumeEllip and volumeSph stay in µm³ to match VolumeSp150. Using the _uL arrays here
		// would shrink every score by 10⁹.
		ieqPerRangeEll = DoubleStream .of(volumeEllip).map(x-> x/VolumeSp150).toArray();   //IEQ score per range  ========== eq.10 makeans
		ieqPerRangeSph = DoubleStream .of(volumeSph).map(x-> x/VolumeSp150).toArray();   //IEQ score per range  ========== eq.10 makeans
		totIEQEll = DoubleStream .of(ieqPerRangeEll).sum();
	}
	/*************************************************************************/
	public double[] getEqDiameter() {
        // Returns the internal array, so changes made by the caller alter this object.
        return eqDiameter;
    }

}
