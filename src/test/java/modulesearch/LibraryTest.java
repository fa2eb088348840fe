/*
 * Checks the file formats and helpers that need no database: motif comparison files merged into
 * disjoint groups and written back, super model files with their weights, TreeList.addUnique, and
 * sequence generation from a background model. Each test writes its input with write() and reads
 * it through the library code, comparing sizes, names and scores.
 */
package modulesearch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LibraryTest {

	static File write(String name, String text) throws Exception {
		// Each call makes a new temporary directory, so equal file names never overwrite each
		// other.
		File f = new File(Files.createTempDirectory("lib").toFile(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void motifComparisonFileMergesPairsIntoDisjointGroups() throws Exception {
		PWMKlassen PWMK = new PWMKlassen();
		// A-B and C-D become two groups until B-C joins them into one of four; F-G is the second
		// group, and E paired with itself gives none; the comment line adds nothing.
		PWMK.readFromMotifComparisonFile(write("c.txt", "#A B C D are one group\nA\t-\tB\t1\nC\t-\tD\t1\nE\t-\tE\t1\nB\t-\tC\t1\nF\t-\tG\t1\n").getPath());
		assertEquals(2, PWMK.size());
		assertEquals(4, PWMK.get(0).size());
		assertTrue(PWMK.areInSameGroup(new ModuleElement("A"), new ModuleElement("D")));
		assertFalse(PWMK.areInSameGroup(new ModuleElement("A"), new ModuleElement("F")));
		assertEquals(-1, PWMK.indexOfGroupOfModuleElement(new ModuleElement("E")));

		File f = write("w.txt", "");
		PWMK.writeToMotifComparisonFile(f.getPath());
		PWMKlassen terug = new PWMKlassen();
		terug.readFromMotifComparisonFile(f.getPath());
		// Reading the written file back must give the same groups.
		assertEquals(PWMK.toString(), terug.toString());
	}

	@Test
	public void superModelFileAndWeights() throws Exception {
		CRMSuperModel sm = new CRMSuperModel();
		// The module added before reading is gone afterwards, since the file's two modules are all
		// that is left.
		sm.add(new Module());
		// The second line checks that spaces around "||" and the case of true and false do not
		// matter.
		String path = write("sm.txt", "[A, B || 200, true, false]\n[A, C, C||100,false,TRUE]\n").getPath();
		sm.readFromFile(path);
		assertEquals(2, sm.size());
		Module m = sm.get(1);
		assertEquals("[A, C, C]", m.toString());
		assertEquals(100, m.$size);
		assertFalse(m.$overlap);
		assertTrue(m.$penalize);
		assertEquals("[A, B || 200, true, false]\n[A, C, C || 100, false, true]\n", sm.toString());
		// the file is closed after every read, also after one that stops at a line without "||"
		String bad = write("bad.txt", "[A, B]\n").getPath();
		// Counts the open descriptors of this process, which needs /proc; fifty failed reads may
		// leave at most a few more open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			try {
				sm.readFromFile(bad);
			} catch (ArrayIndexOutOfBoundsException e) {
				sm.readFromFile(path);
			}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		// A in both modules, C twice in one, B once
		TreeList w = sm.getPWMWeights();
		assertEquals(3, w.size());
		assertEquals("A", ((ScoredModuleElement) w.get(0)).getTF());
		assertEquals(1.0, ((ScoredModuleElement) w.get(0)).getScore(), 0);
		assertEquals("C", ((ScoredModuleElement) w.get(1)).getTF());
		assertEquals(0.5, ((ScoredModuleElement) w.get(2)).getScore(), 0);

		PWMKlassen PWMK = new PWMKlassen();
		PWMK.readFromMotifComparisonFile(write("c.txt", "B\t-\tC\t1\n").getPath());
		w = sm.getPWMclusterWeights(PWMK);
		assertEquals(2, w.size());
		assertEquals("B,C", ((ScoredModuleElement) w.get(0)).getTF());
		assertEquals(1.5, ((ScoredModuleElement) w.get(0)).getScore(), 0);
	}

	@Test
	public void addUniqueKeepsOneOfEqualValues() {
		// With case ignored, b and B, and a and A, are equal, so three values remain.
		TreeList t = new TreeList(String.CASE_INSENSITIVE_ORDER);
		t.addUnique("b");
		t.addUnique("B");
		t.addUnique("a");
		t.addUnique("c");
		t.addUnique("A");
		assertEquals(3, t.size());
	}

	@Test
	public void generatesSequencesFromTheBackgroundModel() throws Exception {
		// after C every next nucleotide is A
		String bg = "#Order = 1\n#oligo frequency\n0\n1\n0\n0\n#transition matrix\n"
				+ "1\t0\t0\t0\n1\t0\t0\t0\n1\t0\t0\t0\n1\t0\t0\t0\n";
		String path = write("bg.txt", bg).getPath();
		String out = ModuleSearcherTest.capture(() -> GenerateSequence.main(new String[] { path, "6", "2" }));
		// Each sequence starts with C, the only nucleotide with a nonzero frequency, then stays on
		// A.
		assertEquals("> seq1\nCAAAAA\n> seq2\nCAAAAA\n", out);
	}
}
