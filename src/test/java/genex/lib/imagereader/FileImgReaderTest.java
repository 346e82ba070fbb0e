/*
 * Checks a folder reader: it keeps only image files matching the pattern, returns them in name
 * order, returns null after the last, and can fetch a file by name.
 */
package genex.lib.imagereader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ZalteTra.util.DataAccess;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileImgReaderTest {

	@Test
	void readsImagesSortedAndFilteredByPatternOrByName(@TempDir Path dir) throws Exception {
		// Files are written out of name order, so the sorted result b1, b2 cannot come from
		// creation order; a1 fails the pattern b.
		for (String name : new String[] { "b2", "a1", "b1" }) {
			IJ.saveAsTiff(new ImagePlus(name, new ByteProcessor(4, 4)), dir.resolve(name + ".tif").toString());
		}
		// This file matches the pattern b but has no image extension, so it must be left out.
		Files.writeString(dir.resolve("b3.txt"), "not an image");
		ImageReader reader = new FileImgReader(new DataAccess(dir.toString(), "b"), true);
		assertEquals(2, reader.getNImages());
		assertEquals("b1", reader.getImage().getTitle());
		assertEquals("b2", reader.getImage().getTitle());
		assertNull(reader.getImage());
		assertEquals("b2", reader.getImage("b2").getTitle());
		// Even when the data source reports no extensions, the reader must still count two images.
		DataAccess noExtensions = new DataAccess(dir.toString(), "b") {
			@Override
			public String[] getExtensions() {
				return null;
			}
		};
		assertEquals(2, new FileImgReader(noExtensions, true).getNImages());
	}
}
