package gui.components;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import ij.io.OpenDialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class PathSelectionPane extends JPanel {
	/**
	 * This class defines a GUI object used for selecting an input or output path. The path selection is performed by 
	 * clicking the text field, and then navigating to the desired folder. A
	 * GUI event listener is used to determine when the mouse has clicked the text field. Upon determining that this text 
	 * field was pushed, it calls a file navigation GUI where the user may navigate to the selected folder.
	 */
	private static final long serialVersionUID = 1L;
	
	private final int dirFieldWidth = 30;
	
	private Parameters params;	
	private JTextField pathField;
	private JTextField patternField;
	private String titleStr;
	private JLabel title;
	private Key key;
	
	//TODO: pull to another class
	/**
	 * Set image file filters to the supported input image types
	 * 
	 * @param chooser file chooser to add the filters to
	 */
	private void setImageFileFilter(JFileChooser chooser) {
		FileFilter filter = new FileNameExtensionFilter("Tiff file", "tif", "tiff");
		chooser.addChoosableFileFilter(filter);
		filter = new FileNameExtensionFilter("JPEG file", "jpg", "jpeg");
		chooser.addChoosableFileFilter(filter);
		filter = new FileNameExtensionFilter("PNG file", "png");
		chooser.addChoosableFileFilter(filter);
	}
	
	/**
	 * Uses "Pattern" as the label of the pattern field.
	 */
	public PathSelectionPane(Parameters params, String titleStr, Key key, String pathToolTip, boolean fileSel) {
		this(params, titleStr, key, "Pattern", pathToolTip, fileSel);
	}
	
	public PathSelectionPane(Parameters params, String titleStr, Key key, String pattern, String pathTiptext, boolean fileSel) {
		this.params = params;
		this.titleStr = titleStr;
		this.key = key;
		this.setLayout(new MigLayout("", "[][grow, fill]"));
		
		pathField = new JTextField(dirFieldWidth);

		pathField.setToolTipText(pathTiptext);
		// pathListener is an instance field, so it is already set here even though it is declared
		// further down.
		pathField.addMouseListener(PathSelectionPane.this.pathListener);
		fileSelectSetup(pathField, key);
			
		title = new JLabel(titleStr);
		this.add(title, "growx, span 2, push, wrap");
		this.add(pathField, "span 2, growx, push, wrap");
				
		// Only folder panes get a pattern field. File panes leave patternField null.
		if (fileSel == false) {
			JLabel patternLabel = new JLabel(pattern);
			this.add(patternLabel, "");
			patternField = new JTextField();
			patternField.setText(params.getPattern(key));
			patternField.setToolTipText(StrDefs.PATTERN_TIP_TEXT);
			textFocusSetup(patternField, patternListener, key);
			this.add(patternField, "growx, span, push, wrap");
		}
	}
	
	/**
	 * Reloads path and pattern stored under the new key. This needs the pattern field, so call it
	 * only on panes built with fileSel false.
	 */
	public void setKey(Key key) {
		this.key = key;
		fileSelectSetup(pathField, key);
		String text = params.getPattern(key);
		patternField.setText(text);
	}
	
	public void setTitle(String titleStr) {
		this.titleStr = titleStr;
		title.setText(titleStr);
	}
	
	// Asks before overwriting an existing classifier file; folders are rejected
	private boolean fileSelectCheck(File file) {
		boolean acceptFile = false;
		// A path that does not exist yet is always accepted as a new file.
		if (file.exists() == true) {
			if ((Parameters.CLASSIFIER_OWRITE_CHECK) && (file.isFile() == true)) {
				int optionType = JOptionPane.YES_NO_OPTION;
				int confirmResult = JOptionPane.showConfirmDialog(null, StrDefs.WARN_OWRITE_CLASSIFIER, 
						StrDefs.WARNING, optionType);
				acceptFile = (confirmResult == JOptionPane.YES_OPTION);
				
			} else if (file.isDirectory() == true) {
				JOptionPane.showMessageDialog(null, StrDefs.WARN_FOLDER_SEL, StrDefs.WARNING, 
				JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			acceptFile = true;
		}
		return acceptFile;
	}
	
	// Returns the accepted path, or an empty string if the selection was rejected
	private String classifierCheckFile(File file) {
		String result = "";

		boolean accept = false;
		String path = file.toString();
		if (!StrDefs.CLASSIFIER_WRITE.equals(titleStr)) {
			accept = true;
			if (file.isFile() == true && !StrDefs.CLASSIFIER_READ.equals(titleStr)) {
				path = file.getParent();
			}	
		}
		else {
			accept = fileSelectCheck(file);
		}
		
		if (accept == true) {
			result = path;
		}
		return result;
	}
	
	private void click(MouseEvent e, boolean getPath) {
		boolean cancelled = false;
		
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(pathField.getText()));
		chooser.setDialogTitle(titleStr);
		setImageFileFilter(chooser);
		chooser.setAcceptAllFileFilterUsed(true);
		// All files is preselected, so folders and every extension are visible. The image filters
		// remain optional choices.
		chooser.setFileFilter(chooser.getAcceptAllFileFilter());
		if (getPath) {
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		else {
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		JTextField src = (JTextField) e.getSource();

		String path = "";
		// The chooser reopens after a rejected selection and stops only on an accepted path or
		// Cancel.
		while (path.isEmpty() && !cancelled) {
			int chooserOutput = chooser.showOpenDialog(chooser);
			if (chooserOutput == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				path = classifierCheckFile(file);
				if ( path.isEmpty() == false) {
					src.setText(path);
					// The path is stored under the current key, so after setKey it goes to the new
					// key.
					params.setPath(key, path);
					// Also makes the chosen path ImageJ's default directory for later open
					// dialogs.
					OpenDialog.setDefaultDirectory(path);
				}
			}
			else if (chooserOutput == JFileChooser.CANCEL_OPTION) {
				cancelled = true;
			}
		}
	}
	
	public MouseInputAdapter pathListener = new MouseInputAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			click(e, true);
		}
	};

	/**
	 * The pattern reaches the parameters only when the field loses focus.
	 */
	public FocusAdapter patternListener = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			JTextField src = (JTextField) e.getSource();
			String text = src.getText();
			params.setPattern(key, text);
		}
	};
	
	private void textFocusSetup(JTextField obj, FocusListener listener, Key key) {
		obj.addFocusListener(listener);
	}
	
	public MouseInputAdapter fileListener = new MouseInputAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			click(e, false);
		}
	};
	
	private void fileSelectSetup(JTextField obj, Key key) {
		obj.setText(params.getPath(key));
	}
}
