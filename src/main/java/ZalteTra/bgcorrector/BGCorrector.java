package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

/**
 * Corrects an irregular background of an image
 */
public interface BGCorrector {
	LBR correct(LBR lbr);
}
