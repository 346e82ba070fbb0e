/*
 * Checks how a path pane turns a chosen file into the stored path, depending on the pane's last
 * constructor flag.
 */
package gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathSelectionPaneTest {

	@Test
	void classifierToReadIsStoredAsFileOtherPanesAsFolder(@TempDir Path dir) throws Exception {
		File file = Files.createFile(dir.resolve("model.gz")).toFile();
		Parameters params = new Parameters();
		// The checking method is private and is reached through reflection.
		Method check = PathSelectionPane.class.getDeclaredMethod("classifierCheckFile", File.class);
		check.setAccessible(true);
		// With the flag true, as for the classifier to read, the file path itself is returned.
		PathSelectionPane classifier = new PathSelectionPane(params, StrDefs.CLASSIFIER_READ, Key.CLASSIFIER_NAME, "", true);
		assertEquals(file.getPath(), check.invoke(classifier, file));
		// With the flag false, the chosen file stands for its folder, so the temporary directory
		// comes back.
		PathSelectionPane input = new PathSelectionPane(params, StrDefs.INPUT_FOLDER, Key.IN_ANALYSIS, "", false);
		assertEquals(dir.toString(), check.invoke(input, file));
	}
}
