/*
 * Runs the module searcher on a small GFF of two genes and a class file that puts B and C in one
 * motif group, both written once in files(). capture swaps System.out for a buffer and restores
 * it, exitStatus runs a program's main in a JVM of its own to read its exit code, and search adds
 * the fixed options before a test's own and returns the GFF written. Expected modules follow from
 * the scores in files(): A is the strongest factor, C beats B, and B with C is never a valid pair.
 */
package modulesearch;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModuleSearcherTest {

	static File dir;
	static String gff, classes;

	// the output of r on System.out
	static String capture(Runnable r) {
		// System.out is restored in finally, so output after a failing run is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	// the exit status of a program run in a JVM of its own
	static int exitStatus(String... args) throws Exception {
		// args[0] is the class name without package; the rest follow it, and the child's output is
		// merged and discarded since only the status counts.
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "modulesearch." + args[0];
		System.arraycopy(args, 1, cmd, 4, args.length - 1);
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}

	static String line(String gene, int start, double score, String tf) {
		// Each site spans ten bases on the plus strand, and its site attribute is what readFromGff
		// takes as the factor.
		return gene + "\tt\tmisc_feature\t" + start + "\t" + (start + 9) + "\t" + score + "\t+\t.\tsite \"" + tf + "\"\n";
	}

	@BeforeClass
	public static void files() throws Exception {
		dir = Files.createTempDirectory("ms").toFile();
		// per gene, taken as they stand: A 3 twice, B 2, C 2.5, D 1; B and C are one motif group
		String s = "";
		for (int g = 1; g <= 2; g++)
			s += line("g" + g, 10, 3, "A") + line("g" + g, 50, 3, "A") + line("g" + g, 100, 2, "B") + line("g" + g, 150, 2.5, "C");
		// not sorted by sequence
		s += line("g1", 200, 1, "D") + line("g2", 200, 1, "D");
		gff = new File(dir, "genes.gff").getPath();
		Files.write(new File(gff).toPath(), s.getBytes());
		classes = new File(dir, "classes.txt").getPath();
		Files.write(new File(classes).toPath(), "# groups\nB\t-\tC\t0.9\n".getBytes());
	}

	static String search(String... options) throws Exception {
		String[] args = new String[options.length + 9];
		// The nine fixed arguments: input, classes, output file, scores without logarithm and size
		// 300.
		String[] vast = { "-f", gff, "-c", classes, "-o", new File(dir, "out.gff").getPath(), "-L", "-s", "300" };
		System.arraycopy(vast, 0, args, 0, 9);
		System.arraycopy(options, 0, args, 9, options.length);
		capture(() -> ModuleSearcher.main(args));
		return new String(Files.readAllBytes(new File(dir, "out.gff").toPath()));
	}

	@Test
	public void scoresTheGivenModule() throws Exception {
		String out = search("-S", "[A, C]");
		// [A, C] yields one A and one C site per gene, four lines, with the scores as written in
		// the input.
		assertEquals(4, out.split("\n").length);
		assertTrue(out.contains("g1\tModuleSearcher\tmisc_feature\t150\t159\t2.5\t+\t.\tid \"ModC\";"));
		assertTrue(out.contains("g2\tModuleSearcher\tmisc_feature\t10\t19\t3.0\t+"));
		// without -L the logarithm of the scores is taken
		String[] args = { "-f", gff, "-c", classes, "-o", new File(dir, "log.gff").getPath(), "-S", "[C]" };
		capture(() -> ModuleSearcher.main(args));
		String log = new String(Files.readAllBytes(new File(dir, "log.gff").toPath()));
		// Without -L, C's 2.5 is written as its natural logarithm.
		assertTrue(log.contains("\t150\t159\t" + Math.log(2.5) + "\t"));
	}

	@Test
	public void usageWithoutInputOrWithUnknownOption() throws Exception {
		// A missing -f, or an unknown option, ends the program with status 2.
		assertEquals(2, exitStatus("ModuleSearcher", "-c", classes, "-o", "x.gff"));
		assertEquals(2, exitStatus("ModuleSearcher", "-f", gff, "-c", classes, "-o", "x.gff", "-k"));
	}

	@Test
	public void aStarFindsTheBestModuleOfAll() throws Exception {
		GenLijst gl = new GenLijst();
		gl.readFromGff(gff, true);
		PWMKlassen PWMK = new PWMKlassen();
		PWMK.readFromMotifComparisonFile(classes);
		String[] tf = { "A", "B", "C", "D" };
		double best = 0.0;
		// Scoring every valid pair gives the best score A* must reach; B with C is skipped as one
		// group.
		for (int i = 0; i < 4; i++)
			for (int j = i + 1; j < 4; j++) {
				Module m = new Module();
				m.add(new ModuleElement(tf[i]));
				m.add(new ModuleElement(tf[j]));
				if (m.isValid(PWMK, false)) best = Math.max(best, gl.scoreModule(m, 300, false, false).getScore());
			}
		ModuleInstanceList[] mod = new ModuleInstanceList[1];
		capture(() -> {
			try {
				mod[0] = new ModuleSearcher().run(classes, gff, null, false, 2, 300, false, false, false, 0, 0, 0, 0.0,
						-1.0, false, 0, false, new File(dir, "a.gff").getPath(), null, true, 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(best, mod[0].getScore(), 1e-9);
		assertEquals("[A, C]", mod[0].toString());
		// Two sites for each of the two genes.
		assertEquals(4, Files.readAllLines(new File(dir, "a.gff").toPath()).size());
	}

	@Test
	public void aStarOptions() throws Exception {
		// -m: the same factor twice; B and C, though best apart, are one group
		String out = search("-n", "2", "-m");
		// With -m, A's two sites in each gene make the module, four lines in all.
		assertEquals(4, out.split("Mod1A").length - 1);
		assertEquals(4, out.split("\n").length);
		out = search("-n", "3");
		// Three factors: A, then C rather than B, since the group allows only one, and D.
		assertTrue(out.contains("Mod1C") && !out.contains("Mod1B"));
		// -e
		out = search("-n", "2", "-e", "A", "--penalizeshort");
		// Without A and with B and C barred together, C with D is the best pair.
		assertTrue(out.contains("Mod1C") && out.contains("Mod1D") && !out.contains("Mod1A"));
		// -i 1 takes only the empty module; -q starts from the greedy solution
		assertEquals("", search("-n", "2", "-i", "1"));
		// -q adds the greedy solution before the loop, so one iteration still returns it.
		assertTrue(search("-n", "2", "-i", "1", "-q").contains("Mod1A"));
	}

	@Test
	public void geneticAlgorithmFindsTheBestModule() throws Exception {
		// repeated, since a generation that stops filling early misses the best modules only now and then
		for (int i = 0; i < 20; i++) {
			String out = search("-g", "-n", "2", "-a", "50", "-b", "20", "-z", "10", "-x", "0.1", "-y", "2");
			// the best module [A, C], then [A, B]
			assertTrue(out.contains("Mod1A") && out.contains("Mod1C") && !out.contains("Mod1B"));
			// [A, B] is second: B cannot join C, and D scores below B.
			assertTrue(out.contains("Mod2A") && out.contains("Mod2B"));
		}
	}
}
