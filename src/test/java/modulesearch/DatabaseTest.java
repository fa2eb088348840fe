/*
 * Builds the tables of prefix t once in the local modulescanner database, then runs the programs
 * that read it with their console output captured, and compares what they print or write with
 * values traced from the inserted hits. All tests share the temporary directory dir and the host
 * property set in tables(), so tables() must run before any of them. Inputs are written into dir
 * with write(), and outputs are read back from files named after the prefix passed in. The last
 * test also changes rows in two humanmouse26 tables, which it expects to exist already.
 */
package modulesearch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the programs that read the database on the tables of prefix t, in MariaDB on this machine
 * (as .ci/run sets it up).
 */
public class DatabaseTest {

	/**
	 * The same address serves sql() below and is passed to the programs as their database
	 * argument.
	 */
	static final String URL = "jdbc:mysql://localhost/modulescanner";
	static File dir;

	/**
	 * Runs the statements in the given order on one connection as root, so a drop comes before the
	 * create it makes room for.
	 */
	static void sql(String... statements) throws Exception {
		Connection conn = DriverManager.getConnection(URL, "root", "");
		Statement s = conn.createStatement();
		for (int i = 0; i < statements.length; i++) s.execute(statements[i]);
		conn.close();
	}

	/**
	 * These are the columns addHits reads; matrix is an int here, and the programs turn it into
	 * the factor's name.
	 */
	static String hits(String table) {
		return "create table " + table + " (gene varchar(255), startpos int, endpos int, score float, strand char(1), matrix int)";
	}

	@BeforeClass
	public static void tables() throws Exception {
		// Every file the tests write or read goes here, shared through the static field.
		dir = Files.createTempDirectory("db").toFile();
		// The host property points the programs that take it from their settings at this same
		// server.
		System.setProperty("modulesearch.host", "jdbc:mysql://localhost/");
		// with module [1, 2]: region 1_1 5.0, 2_1 1.0, 2_2 5.5, 3_1 0; with [3]: 2_2 2.5, 3_1 4.5
		sql("drop table if exists t__hits, t__matrix, t__seq", hits("t__hits"),
				"create table t__matrix (code int, name varchar(255))",
				"create table t__seq (gene varchar(255), sequence text)",
				"insert into t__matrix values (1, 'M1'), (2, 'M2'), (3, 'M3')",
				"insert into t__hits values ('ENSG00000000001_1', 10, 19, 2, '+', 1), ('ENSG00000000001_1', 40, 49, 3, '-', 2),"
						+ " ('ENSG00000000002_1', 100, 109, 1, '+', 1), ('ENSG00000000002_2', 5, 14, 4, '+', 1),"
						+ " ('ENSG00000000002_2', 30, 39, 1.5, '+', 2), ('ENSG00000000002_2', 60, 69, 2.5, '-', 3),"
						+ " ('ENSG00000000003_1', 20, 29, 4.5, '+', 3)",
				"insert into t__seq values ('ENSG00000000001_1', 'AAAA'), ('ENSG00000000002_1', 'CCCC'),"
						+ " ('ENSG00000000002_2', 'GGGG'), ('ENSG00000000003_1', 'TTTT'), ('ENSG00000000004_1', 'ACGT')");
	}

	static File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void scansAModuleOverEverySequence() {
		// Region scores for [1, 2] are 1_1 2+3=5.0, 2_1 1.0 and 2_2 4+1.5=5.5, so each id gets its
		// best region: 5.0, 5.5, and 0.0 for 3, which has no hit of 1 or 2; id 4 is only in t__seq
		// and still gets a line with 0.0.
		String uit = "ENSG00000000001\t5.0\nENSG00000000002\t5.5\nENSG00000000003\t0.0\nENSG00000000004\t0.0\n";
		assertEquals(uit, ModuleSearcherTest.capture(() -> ModuleScannerEndeavour.main(new String[] { "[1, 2]", "200", URL, "t", "root", "" })));
		// names are looked up as codes
		assertEquals(uit, ModuleSearcherTest.capture(() -> ModuleScannerEndeavour.main(new String[] { "[M1, M2]", "200", URL, "t", "root", "" })));
	}

	@Test
	public void superModelRanksTheGenes() throws Exception {
		// The data set is ids 1 and 3, ranked among all three ids of the table.
		write("set.txt", "ENSG00000000001\nENSG00000000003\n");
		// the model scores a region by the sum of its modules' scores: 2_2 8.0, 1_1 5.0, 3_1 4.5, 2_1 1.0
		String model = "[1, 2 || 200, false, false]\n[3 || 100, false, false]\n";
		// Both numbered model files hold the same model, and the ranks checked are those of model
		// 1.
		write("set1.sm.txt", model);
		write("set2.sm.txt", model);
		String prefix = new File(dir, "set").getPath();
		ModuleSearcherTest.capture(() -> CRMSuperModel.main(new String[] { prefix, "sm", "false", "t__hits" }));
		// Best regions give id 2 8.0, id 1 5.0 and id 3 4.5, so the set's ids land at ranks 2 and
		// 3; lines end with CRLF.
		assertEquals("ENSG00000000001\t2\r\nENSG00000000003\t3\r\n", new String(Files.readAllBytes(new File(prefix + "smAUC.txt").toPath())));
		assertEquals("ENSG00000000002\r\nENSG00000000001\r\nENSG00000000003\r\n", new String(Files.readAllBytes(new File(prefix + "1smlist.txt").toPath())));
	}

	@Test
	public void extractsTheBestRegionAndTheModuleSites() throws Exception {
		// For id 2, region 2_2 scores 5.5 against 1.0 for 2_1, so its sequence is the one written.
		write("x.txt", "ENSG00000000002\n");
		write("x.sm.txt", "[1, 2 || 200, false, false]\n");
		String prefix = new File(dir, "x").getPath();
		ModuleSearcherTest.capture(() -> ExtractTFAandGFF.main(new String[] { "t", prefix }));
		assertEquals(">ENSG00000000002_2  r1 g1\nGGGG\n", new String(Files.readAllBytes(new File(prefix + ".tfa").toPath())));
		List gff = Files.readAllLines(new File(prefix + ".gff").toPath());
		assertEquals(3, gff.size());
		// The site of matrix 2 in region 2_2 is named M2 through t__matrix.
		assertTrue(gff.contains("ENSG00000000002_2\tModuleScanner\tmisc_feature\t30\t39\t1.5\t+\t.\tid \"M2\";"));
		// the account comes from the settings: a wrong password is refused and nothing is written
		new File(prefix + ".tfa").delete();
		// The property is cleared in finally so the later tests connect with the default account
		// again.
		System.setProperty("modulesearch.password", "wrong");
		try {
			ModuleSearcherTest.capture(() -> ExtractTFAandGFF.main(new String[] { "t", prefix }));
		} finally {
			System.clearProperty("modulesearch.password");
		}
		// The .tfa file was deleted before this run, so its absence shows the refused run wrote
		// nothing.
		assertFalse(new File(prefix + ".tfa").exists());
	}

	@Test
	public void searcherEndeavourPrintsTheBestModuleByName() throws Exception {
		String genes = write("genes.txt", "ENSG00000000001\nENSG00000000002\n").getPath();
		// The one group, X with Y, holds no factor of the hits, so no pair is barred.
		String classes = write("classes.txt", "X\t-\tY\t1\n").getPath();
		// [1, 2] scores 11.5 on the three regions, more than any other two factors
		String out = ModuleSearcherTest.capture(() -> ModuleSearcherEndeavour.main(new String[] { genes, classes, "2", "200", URL, "t", "root", "" }));
		// [1, 3] gives 2+1+6.5=9.5 and [2, 3] 3+1.5+2.5=7.0, below 5.0+1.0+5.5 for [1, 2]; the two
		// names may come in either order.
		assertTrue(out, out.equals("[M1, M2]\n") || out.equals("[M2, M1]\n"));
		// an element with a distance is looked up by its factor alone
		Module m = new Module();
		m.add(new ModuleElement("1", 5));
		m.add(new ModuleElement("3"));
		// Codes 1 and 3 become M1 and M3 through t__matrix.
		assertEquals("[M1, M3]", m.toStringWithFullName(URL, "t", "root", ""));
	}

	@Test
	public void minerWritesAGenerationFileEachGeneration() throws Exception {
		String genes = write("genes.txt", "ENSG00000000001\nENSG00000000002\n").getPath();
		String negative = write("negative.txt", "ENSG00000000003\n").getPath();
		String prefix = new File(dir, "run").getPath();
		String out = ModuleSearcherTest.capture(() -> ModuleMiner.main(new String[] { "-f", genes, "-d", "t", "-o", prefix, "-n", negative, "-e", "3" }));
		assertEquals(65, out.split("Executing").length - 1);
		assertTrue(out.contains("Generation 100: ["));
		// Each of the 100 generation files must read back as a non-empty super model, and with -e
		// 3 no module in it may hold factor 3.
		for (int g = 1; g <= 100; g++) {
			CRMSuperModel sm = new CRMSuperModel();
			sm.readFromFile(prefix + g + ".txt");
			assertTrue(sm.size() > 0);
			for (int i = 0; i < sm.size(); i++) assertFalse(sm.get(i).contains(new ModuleElement("3")));
		}
		// Without -d the miner ends with status 2; it runs in its own JVM so that its exit does
		// not end this one.
		assertEquals(2, ModuleSearcherTest.exitStatus("ModuleMiner", "-f", genes, "-o", prefix));
	}

	@Test
	public void datasetGenesOfModulesRankInTheMaskedScan() throws Exception {
		// Rows of these ids are deleted first so that every run starts from the same hits.
		sql("delete from humanmouse26_human__hits where gene like 'ENSG00000006075%' or gene like 'ENSG00000043462%'",
				"delete from humanmouse26_human_masked__hits where gene like 'ENSG00000006075%' or gene like 'ENSG00000099999%'",
				"insert into humanmouse26_human__hits values ('ENSG00000006075_u2000_1', 10, 19, 2, '+', 1),"
						+ " ('ENSG00000043462_u2000_1', 10, 19, 2, '+', 2)",
				"insert into humanmouse26_human_masked__hits values ('ENSG00000006075_1', 10, 19, 2, '+', 1),"
						+ " ('ENSG00000006075_1', 40, 49, 3, '+', 2), ('ENSG00000099999_1', 10, 19, 6, '+', 1),"
						+ " ('ENSG00000099999_1', 30, 39, 1, '-', 2), ('ENSG00000006075_1', 80, 89, 9, '+', 3)");
		CRMSuperModel sm = new CRMSuperModel();
		sm.readFromFile(write("ds.sm.txt", "[1, 2 || 200, false, false]\n").getPath());
		String out = ModuleSearcherTest.capture(() -> sm.showDatasetGenesOfModules());
		// In the masked scan 99999 scores 6+1=7.0 and 6075 scores 2+3=5.0, matrix 3 not being in
		// the module, so 6075 ranks 2; 43462 has no masked hits and gets one past the last rank
		// with 0.0.
		assertTrue(out, out.contains("[1, 2 || 200, false, false]\nENSG00000006075\t2\t5.0\nENSG00000043462\t3\t0.0\n"));
	}
}
