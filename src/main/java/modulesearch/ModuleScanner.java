package modulesearch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Scans one module over a whole table of genes and tells where the genes of a data set land in
 * that scan.
 */
public class ModuleScanner {

	/**
	 * Returns one line per Ensembl id of gl: the id, its rank among the scanned ids (after the
	 * last one when the scan did not meet it) and its score.
	 */
	public String run(String host, String user, String pass, String table, Module mod, GenLijst gl) throws Exception {
		Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		Connection conn = DriverManager.getConnection(host + "modulescanner", user, pass);
		String queryString = "select * from " + table + "__hits where matrix in (";
		for (int i = 0; i < mod.size(); i++) queryString += (i == 0 ? "?" : ",?");
		PreparedStatement ps = conn.prepareStatement(queryString + ") order by gene");
		for (int i = 0; i < mod.size(); i++) ps.setString(i + 1, mod.get(i).getTF());
		GenLijst PGL = new GenLijst();
		PGL.setMinimal(true);
		PGL.addHits(ps.executeQuery());
		conn.close();

		// the best score of each id
		TreeMap genMap = new TreeMap();
		Iterator it = PGL.scoreModule(mod, mod.$size, mod.$penalize, mod.$overlap).moduleInstanceListIterator();
		while (it.hasNext()) {
			ModuleInstance mi = (ModuleInstance) it.next();
			String gen = mi.getGen().getEnsemblId();
			if (!genMap.containsKey(gen) || ((Double) genMap.get(gen)).doubleValue() < mi.getScore())
				genMap.put(gen, new Double(mi.getScore()));
		}
		ScoredGene[] geneList = new ScoredGene[genMap.size()];
		int k = 0;
		it = genMap.keySet().iterator();
		while (it.hasNext()) {
			String gen = (String) it.next();
			geneList[k++] = new ScoredGene(gen, ((Double) genMap.get(gen)).doubleValue(), gen);
		}
		Arrays.sort(geneList, new GeneComparator());
		TreeMap rank = new TreeMap();
		for (k = 0; k < geneList.length; k++) rank.put(geneList[k].getName(), new Integer(k + 1));

		String uit = "";
		TreeMap gehad = new TreeMap();
		it = gl.listIterator();
		while (it.hasNext()) {
			String gen = ((Gen) it.next()).getEnsemblId();
			if (!gehad.containsKey(gen)) {
				gehad.put(gen, gen);
				if (rank.containsKey(gen)) uit += gen + "\t" + rank.get(gen) + "\t" + genMap.get(gen) + "\n";
				else uit += gen + "\t" + (geneList.length + 1) + "\t0.0\n";
			}
		}
		return uit;
	}
}
