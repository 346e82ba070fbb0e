/*
 * Builds a window where the user picks analysis or training mode, the input folder, the classifier
 * path, and either a label folder or an output folder. Pressing Run then starts a Processor. In
 * training mode, the label image is checked first, and a confirm dialog asks whether to use the
 * data before the training set is built and trained. In analysis mode, the analyzer runs right
 * away. The radio-button listeners set the shared mode field and the static
 * Parameters.resizeOnRead flag. The confirm dialog's callbacks work on whichever processor the
 * last Run created.
 */
package gui;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import gui.components.ButtonGrp;
import gui.components.PathSelectionPane;

import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;

import inputprocessor.Processor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import weka.core.Instances;

/**
 * Registered only as the Run button's listener; the visible controls sit in a separate JDialog
 * built in the constructor.
 */
public class DialogTraining extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Parameters params;
	private JTextField patternLab = new JTextField();
	private boolean processData = true;

	private ImagePlus gt;
	private ImagePlus img;
	private ImageStack[] imgResult;

	/**
	 * A new Processor replaces this on every Run, and the confirm dialog's buttons read the field
	 * when clicked.
	 */
	private Processor processor;
	
	private ButtonGrp startinfo;
	
	//TODO: pull out into separate class
	private JButton startBtn = new JButton("Run");
	private JButton saveBtn = new JButton("Save");
	private JButton loadBtn = new JButton("Load");
	private JButton infoBtn = new JButton("About");

	private JRadioButton btnTraining = new JRadioButton(StrDefs.TRAINING);
	private JRadioButton btnAnalysis = new JRadioButton(StrDefs.ANALYSIS, true);
	
	/**
	 * Starts as ANALYSIS to match the preselected analysis radio button, and is changed only by
	 * the radio listeners.
	 */
	private RunningMode mode = RunningMode.ANALYSIS;

	// TODO: move this to its own class
	private boolean verifyLabelFile(Parameters parameters) {
		boolean result = true;
		String labelPath = parameters.getPath(Key.GT_DIR);
		String labelPattern = parameters.getPattern(Key.GT_DIR);
		ImageReader lblReader = new FileImgReader(new DataAccess(labelPath, labelPattern), true);
		ImagePlus img = lblReader.getImage();
		if (img.getType() != ImagePlus.GRAY8) {
			JOptionPane.showMessageDialog(null, StrDefs.RGB_LABEL_WARN, StrDefs.WARNING, JOptionPane.WARNING_MESSAGE);
			result = false;
		}
		return result;
	}
	
	/**
	 * Brings the current ImageJ image window forward. If there is none, it uses the old title
	 * stored in the training input data, and does nothing when that title is empty.
	 */
	private void windowToFront(Parameters params) {
		/**
		 * Show original image in foreground
		 */
		String oldTitle = params.getData(Key.IN_TRAINING).getOldTitle();
		ImagePlus cur = WindowManager.getCurrentImage();
		if (cur != null) {
			String t = cur.getTitle();
			WindowManager.toFront((Frame) WindowManager.getWindow(t));
		}
		else if (!oldTitle.isEmpty()) {
			WindowManager.toFront((Frame) WindowManager.getWindow(oldTitle));
		}
	}
	
	//TODO: split to separate class
	private void confirm(JButton startBtn) {
		// The dialog has no owner and is non-modal, so the Run handler returns at once and the
		// choice is handled only in the callbacks below.
		Frame f = null;
		JDialog dialog = new JDialog(f, "Confirm data", false);
		// Closing the window counts as a cancel: Run is enabled again and the processor is
		// cancelled.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				startBtn.setEnabled(true);
				processor.cancel();
				super.windowClosing(e);
			}
		});
		Container cp = dialog.getContentPane();
		cp.setLayout(new BorderLayout());
		JLabel l = new JLabel(StrDefs.CONFIRM_DATA_SEL);
		cp.add(l, BorderLayout.NORTH);

		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		JButton yes = new JButton(StrDefs.USE_DATA);
		yes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The mode is read when Yes is clicked, so a mode switch made while the dialog is
				// open changes what happens.
				dialog.dispose();
				if (mode == RunningMode.TRAINING) {
					// Run stays disabled on this path; the button is handed to wekaTrainer
					// together with the built dataset.
					Instances set = processor.datasetForTraining();
					processor.wekaTrainer(set, startBtn);
				}
			}
		});
		p.add(yes);
		JButton no = new JButton(StrDefs.CANCEL_SEL);
		no.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancelling restores Run, which was disabled when the processor was created.
				startBtn.setEnabled(true);
				processor.cancel();
				dialog.dispose();
			}
		});
		p.add(no);
		cp.add(p, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.toFront();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == startBtn) {
			// The short-circuit skips the label check in analysis mode, which has no label folder.
			if (mode == RunningMode.ANALYSIS || verifyLabelFile(params)) {
				windowToFront(params);
				processor = new Processor(params, mode);
				// Disabling stops a second Run while a confirm dialog or job is pending.
				startBtn.setEnabled(false);
				img = processor.getImg();
				if (mode == RunningMode.TRAINING) {
					// The ground truth is fetched for the image just loaded, before the user
					// confirms.
					gt = processor.getGT(img);
					confirm(startBtn);
				}
				else {
					processor.analyzer();
				}
			}

		}
	}
	
	public DialogTraining(Parameters params, RunningMode defaultMode) {
		this.params = params;
		
		String classifier = StrDefs.CLASSIFIER_READ;
		
		// GUI
		JDialog trainingPane = new JDialog();
		// One wrapping column, so each added component takes its own row and fills the width.
		trainingPane.setLayout(new MigLayout("wrap 1", "grow, fill, push", ""));

		// Panel
		ButtonGroup modeSelRadio = new ButtonGroup();
		modeSelRadio.add(btnAnalysis);
		modeSelRadio.add(btnTraining);
		ButtonGrp modeSel = new ButtonGrp();
		modeSel.add(btnAnalysis);
		modeSel.add(btnTraining);
		trainingPane.add(modeSel);
		
		// The input selector starts on the key for the default mode; the radio listeners switch it
		// later with setKey.
		Key key = (defaultMode == RunningMode.ANALYSIS) ? Key.IN_ANALYSIS : Key.IN_TRAINING;
		final PathSelectionPane fileDirSel = new PathSelectionPane(params, StrDefs.INPUT_FOLDER, key, "", false);
		trainingPane.add(fileDirSel);
		
		final PathSelectionPane classifierSel = new PathSelectionPane(params, classifier, Key.CLASSIFIER_NAME, StrDefs.CLASSIFIER_SEL_TOOLTIP, true);
		trainingPane.add(classifierSel);

		// The first card is the label folder, used for training; the last card is the output
		// folder, used for analysis.
		final CardLayout cards = new CardLayout();
		final JPanel panels = new JPanel(cards);
		PathSelectionPane labelDirSel = new PathSelectionPane(params, StrDefs.LABEL_FOLDER, Key.GT_DIR, StrDefs.LABEL_PATH_TOOLTIP, false);
		panels.add(labelDirSel);
		PathSelectionPane resultDirSel = new PathSelectionPane(params, StrDefs.OUTPUT_FOLDER, Key.OUTPUT, "File prefix", StrDefs.OUTPUT_PATH_TIP, false);
		panels.add(resultDirSel);
		trainingPane.add(panels);
		if (defaultMode == RunningMode.ANALYSIS)
			cards.last(panels);
		else
			cards.first(panels);
				
		ButtonGrp saveload = new ButtonGrp();
		saveload.hSetup(saveBtn, loadBtn);
		trainingPane.add(saveload);
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		startBtn.setBackground(Color.GREEN);
		startinfo = new ButtonGrp();
		// Only the Run button sends events to this dialog's actionPerformed.
		startBtn.addActionListener(this);
		startinfo.vSetup(startBtn, infoBtn);
		trainingPane.add(startinfo);
		trainingPane.pack();
		trainingPane.setVisible(true);
		
		btnAnalysis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mode = RunningMode.ANALYSIS;
				// resizeOnRead is static, so this setting reaches every reader, not just this
				// dialog's.
				Parameters.resizeOnRead = false;
				classifierSel.setTitle(StrDefs.CLASSIFIER_READ);
				fileDirSel.setKey(Key.IN_ANALYSIS);
				cards.last(panels);
			}

		});

		btnTraining.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mode = RunningMode.TRAINING;
				Parameters.resizeOnRead = true;
				// setKey reloads both the path and the pattern text for the training input key.
				fileDirSel.setKey(Key.IN_TRAINING);
				classifierSel.setTitle(StrDefs.CLASSIFIER_WRITE);
				cards.first(panels);
			}
		});
		// The fields above already hold the analysis state, so only a training default needs this
		// click to run the training listener.
		if (defaultMode == RunningMode.TRAINING)
			btnTraining.doClick();
	}
}
