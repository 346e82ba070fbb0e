package gui.components;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A panel holding a group of buttons
 */
public class ButtonGrp extends JPanel {
	private static final long serialVersionUID = 1L;

	// two buttons side by side
	public void hSetup(JButton left, JButton right) {
		setLayout(new MigLayout("", "[grow, fill][grow, fill]"));
		add(left);
		add(right);
	}

	// two buttons one above the other
	public void vSetup(JButton top, JButton bottom) {
		setLayout(new MigLayout("wrap 1", "[grow, fill]"));
		add(top);
		add(bottom);
	}
}
