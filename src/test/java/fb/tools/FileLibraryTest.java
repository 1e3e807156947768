/*
 * Tests FileLibrary against a throwaway directory. Before each test, the system property user.dir
 * is pointed at a fresh temporary folder, and it is put back afterwards. saveAsXML writes into a
 * folder under tmp/src derived from the package name, and getLibraryReader finds files by base
 * name anywhere below tmp/src. The read helpers turn the results into strings, and write lays out
 * files for the lookups.
 */
package fb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileLibrary works in the src folder of the directory user.dir. */
public class FileLibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userDir;

	private final FileLibrary lib = new FileLibrary();

	@Before
	public void setUserDir() {
		userDir = System.getProperty("user.dir");
		// FileLibrary reads user.dir, so changing the property is enough to redirect it. The old
		// value must be kept, because it is global to the JVM.
		System.setProperty("user.dir", tmp.getRoot().getPath());
	}

	@After
	public void restoreUserDir() {
		System.setProperty("user.dir", userDir);
	}

	static String read(Reader r) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Try-with-resources closes the reader even when reading fails. Reading stops at -1, the
		// end of stream.
		try (Reader in = r) {
			for (int c = in.read(); c >= 0; c = in.read())
				sb.append((char) c);
		}
		return sb.toString();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private File write(String path, String text) throws IOException {
		File f = new File(tmp.getRoot(), path);
		// Creates missing folders such as src/a/b/c before writing, so nested lookups can be
		// tested.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void savedFileIsFoundAndTheOldOneKeptAsBackup() throws IOException {
		File dir = new File(tmp.getRoot(), "src/demo");
		// Package "fb.rt.demo" maps to folder src/demo.
		File f = lib.saveAsXML("fb.rt.demo", "T1.fbt", "one");
		assertEquals(new File(dir, "T1.fbt"), f);
		assertEquals("one", read(lib.getLibraryReader("T1")));
		// Each overwrite keeps the previous content as a numbered backup. After three saves,
		// T1.fbt holds "three", T1.bak01 holds "one" and T1.bak02 holds "two".
		lib.saveAsXML("fb.rt.demo", "T1.fbt", "two");
		lib.saveAsXML("fb.rt.demo", "T1.fbt", "three");
		assertEquals("three", read(lib.getLibraryReader("T1")));
		assertEquals("one", read(new File(dir, "T1.bak01")));
		assertEquals("two", read(new File(dir, "T1.bak02")));
	}

	@Test
	public void searchesEachSuffixThroughTheSrcTree() throws IOException {
		// With no src folder at all, the lookup gives null and does not throw.
		assertNull(lib.getLibraryReader("DT")); // no src folder
		write("src/a/b/c/DT.dtp", "deep");
		write("src/x/BOTH.xml", "xml");
		write("src/x/BOTH.fbt", "fbt");
		assertEquals("deep", read(lib.getLibraryReader("DT")));
		// The lookup tries suffixes in a fixed order, and a file found anywhere in the tree under
		// an earlier suffix wins. A file directly in src is also found.
		assertEquals("fbt", read(lib.getLibraryReader("BOTH"))); // .fbt before .xml
		assertNull(lib.getLibraryReader("NONE"));
		write("src/SYS.sys", "top");
		assertEquals("top", read(lib.getLibraryReader("SYS")));
	}
}
