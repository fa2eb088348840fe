package modulesearch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

import org.biojava.bio.BioException;
import org.biojava.bio.program.gff.GFFDocumentHandler;
import org.biojava.bio.program.gff.GFFParser;
import org.biojava.bio.program.gff.GFFRecord;
import org.biojava.utils.ParserException;

/**
 * A list of genes (Gen), read from a GFF file or from the hits table of a database, on which
 * modules are scored and searched.
 */
public class GenLijst {

	private ArrayList list;

	/**
	 * On a minimal list the module instances keep only their gene and score, not their features.
	 */
	private boolean minimal = false;

	public GenLijst() {
		list = new ArrayList();
	}

	public ListIterator listIterator() {
		return list.listIterator();
	}

	public void add(Gen g) {
		list.add(g);
	}

	public int size() {
		return list.size();
	}

	public void setMinimal(boolean minimal) {
		this.minimal = minimal;
	}

	/**
	 * One Gen per sequence name, in the order first met; one Feature per record, with the value of
	 * its "site" attribute as TF and the natural logarithm of its score, or the score itself with
	 * noLog.
	 */
	public void readFromGff(String path, final boolean noLog) throws IOException, ParserException, BioException {
		final TreeMap genMap = new TreeMap();
		BufferedReader in = new BufferedReader(new FileReader(path));
		new GFFParser().parse(in, new GFFDocumentHandler() {
			public void startDocument(String locator) {}
			public void endDocument() {}
			public void commentLine(String comment) {}
			public void recordLine(GFFRecord record) {
				Gen g = (Gen) genMap.get(record.getSeqName());
				if (g == null) {
					g = new Gen(record.getSeqName());
					genMap.put(record.getSeqName(), g);
					add(g);
				}
				double score = record.getScore();
				if (!noLog) score = Math.log(score);
				String tf = (String) ((List) record.getGroupAttributes().get("site")).get(0);
				// the feature adds itself to the gene
				new Feature(tf, record.getStart(), record.getEnd(), score, record.getStrand().getToken(), g);
			}
		});
		in.close();
	}

	/**
	 * Reads, for each Ensembl id of genes, the hits of the regions whose name starts with that id
	 * from table__hits.
	 */
	public void readFromSQLDatabase(String database, String table, String user, String pass, ArrayList genes, boolean silent) {
		try {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			Connection conn = DriverManager.getConnection(database, user, pass);
			PreparedStatement ps = conn.prepareStatement("select * from " + table + "__hits where gene like ? order by gene");
			Iterator it = genes.iterator();
			while (it.hasNext()) {
				String gen = (String) it.next();
				int voor = size();
				ps.setString(1, gen + "%");
				addHits(ps.executeQuery());
				if (!silent) System.out.println(gen + ": " + (size() - voor) + " regions");
			}
			conn.close();
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	/**
	 * Adds one Gen per region, with a Feature per row; the rows must be ordered by gene.
	 */
	void addHits(ResultSet rs) throws SQLException {
		String prevgene = "";
		Gen g = null;
		while (rs.next()) {
			String gene = rs.getString("gene");
			if (!gene.equalsIgnoreCase(prevgene)) {
				g = new Gen(gene);
				add(g);
			}
			new Feature(Integer.toString(rs.getInt("matrix")), rs.getInt("startpos"), rs.getInt("endpos"),
					rs.getFloat("score"), rs.getString("strand").charAt(0), g);
			prevgene = gene;
		}
	}

	/**
	 * Scores mod on every gene; the score of the list is the sum of the instances' scores.
	 */
	public ModuleInstanceList scoreModule(Module mod, int size, boolean penalize, boolean overlap) {
		ModuleInstanceList mil = new ModuleInstanceList(this);
		Iterator it = mod.listIterator();
		while (it.hasNext()) mil.add((ModuleElement) it.next());
		mil.$size = size;
		mil.$overlap = overlap;
		mil.$penalize = penalize;
		double score = 0.0;
		it = listIterator();
		while (it.hasNext()) {
			Gen g = (Gen) it.next();
			ModuleInstance mi = g.scoreModule(mod, size, penalize, overlap);
			if (minimal) {
				ModuleInstance kaal = new ModuleInstance(g);
				kaal.setScore(mi.getScore());
				mi = kaal;
			}
			mil.addModuleInstance(mi);
			score += mi.getScore();
		}
		mil.setScore(score);
		return mil;
	}

	/**
	 * One instance per gene, in list order, scored by the sum of the gene's scores for the modules
	 * of sm, each with its own size, penalisation and overlap.
	 */
	public ModuleInstanceList scoreCRMSuperModel(CRMSuperModel sm) {
		ModuleInstanceList mil = new ModuleInstanceList(this);
		double totaal = 0.0;
		Iterator it = listIterator();
		while (it.hasNext()) {
			Gen g = (Gen) it.next();
			ModuleInstance mi = new ModuleInstance(g);
			Iterator itSM = sm.listIterator();
			while (itSM.hasNext()) {
				Module m = (Module) itSM.next();
				mi.setScore(mi.getScore() + g.scoreModule(m, m.$size, m.$penalize, m.$overlap).getScore());
			}
			mil.addModuleInstance(mi);
			totaal += mi.getScore();
		}
		mil.setScore(totaal);
		return mil;
	}

	public double meanScoreOfModuleElement(ModuleElement el) {
		double score = 0.0;
		Iterator it = listIterator();
		while (it.hasNext()) score += ((Gen) it.next()).highestScoreOfModuleElement(el);
		return score / size();
	}

	public double nthMeanScoreOfModuleElement(ModuleElement el, int n) {
		double score = 0.0;
		Iterator it = listIterator();
		while (it.hasNext()) score += ((Gen) it.next()).nthHighestScoreOfModuleElement(el, n);
		return score / size();
	}

	// the factors of the genes, each with its mean best score, less the excluded ones
	private SortedModuleElementSet factorSet(Module exclMod) {
		SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
		if (exclMod != null) factorSet.removeNotAllowedModuleElements(exclMod);
		return factorSet;
	}

	/**
	 * A* search for the nrOfModulesReturned best modules of nrOfElements factors, best first.
	 */
	public TreeList ASterSearch(PWMKlassen PWMK, int nrOfElements, int size, boolean penalize, boolean multipleInstances,
			double heuristic, boolean stopFirst, int maxIter, boolean overlap, boolean startSimple, Module exclMod,
			int nrOfModulesReturned) {
		SortedModuleElementSet factorSet = factorSet(exclMod);
		SortedModuleElementSet heuristicFactorSet = factorSet.createHeuristicFactorSet(nrOfElements, multipleInstances, exclMod);
		TreeList solutions = new TreeList(new ModuleComparator());
		// the open nodes, best estimate first
		TreeList open = new TreeList(new Comparator() {
			public int compare(Object m1, Object m2) {
				return Double.compare(((ModuleInstanceList) m2).getScoreSchatting(), ((ModuleInstanceList) m1).getScoreSchatting());
			}
		});
		ModuleInstanceList root = new ModuleInstanceList(this);
		if (startSimple) {
			// SimpleSearch: each time the valid factor that gives the highest score is added
			ModuleInstanceList simple = root;
			while (simple != null && simple.size() < nrOfElements) {
				ModuleInstanceList best = null;
				Iterator it = factorSet.iterator();
				while (it.hasNext()) {
					Module m = (Module) simple.clone();
					m.add((ModuleElement) it.next());
					if (m.isValid(PWMK, multipleInstances)) {
						ModuleInstanceList mil = scoreModule(m, size, penalize, overlap);
						if (best == null || mil.getScore() > best.getScore()) best = mil;
					}
				}
				simple = best;
			}
			if (simple != null) {
				simple.setScoreSchatting(simple.getScore());
				solutions.add(simple);
			}
		}
		open.add(root);
		int iter = 0;
		while (!open.isEmpty() && (maxIter <= 0 || iter < maxIter)) {
			ModuleInstanceList node = (ModuleInstanceList) open.first();
			open.remove(0);
			iter++;
			if (node.size() == nrOfElements) {
				if (!node.containsSameModuleElementsAsOneInList(solutions)) {
					solutions.add(node);
					solutions.selectTop(nrOfModulesReturned);
				}
				if (stopFirst) break;
			} else {
				// factors are added in alphabetic order, so each set of factors is met once
				Iterator it = factorSet.iterator();
				while (it.hasNext()) {
					ModuleElement el = (ModuleElement) it.next();
					if (node.staysAlphabetic(el)) {
						Module m = (Module) node.clone();
						m.add(el);
						if (m.isValid(PWMK, multipleInstances)) {
							ModuleInstanceList child = scoreModule(m, size, penalize, overlap);
							child.setScoreSchatting(child.getScore()
									+ child.calculateHeuristiek(PWMK, heuristicFactorSet, nrOfElements, heuristic, multipleInstances));
							open.add(child);
						}
					}
				}
			}
			// a solution's estimate is its score: nodes that cannot beat the worst solution kept are cut
			if (solutions.size() == nrOfModulesReturned) open.deleteAllAfter(solutions.get(solutions.size() - 1));
		}
		return solutions;
	}

	/**
	 * Genetic algorithm search for the nrOfModulesReturned best modules of nrOfElements factors,
	 * best first.
	 */
	public TreeList geneticAlgorithmSearch(PWMKlassen PWMK, int nrOfElements, int size, boolean penalize,
			boolean multipleInstances, boolean overlap, Module exclMod, int populationSize, int nrOfSurvivors,
			int nrOfGenerations, double mutationProbability, int nrOfModulesReturned, boolean silent) {
		ArrayList factorList = factorSet(exclMod).toArrayList();
		TreeList population = new TreeList(new ModuleComparator());
		TreeList survivors = null;
		// generation 0 is made of random modules, every next one of the survivors and their children
		for (int g = 0; g <= nrOfGenerations; g++) {
			if (g > 0) {
				population.selectTop(nrOfSurvivors);
				survivors = (TreeList) population.clone();
			}
			// where fewer distinct valid modules exist, more misses in a row than populationSize end the filling
			int missers = 0;
			while (population.size() < populationSize && missers <= populationSize) {
				Module mod;
				if (g == 0) {
					mod = new Module();
					for (int i = 0; i < nrOfElements; i++) mod.addRandomElement(factorList, PWMK, multipleInstances);
				} else {
					Module ouder = (Module) survivors.get((int) (Math.random() * survivors.size()));
					mod = ouder.pair((Module) survivors.get((int) (Math.random() * survivors.size())));
					mod.mutate(mutationProbability, factorList);
				}
				if (!mod.isValid(PWMK, multipleInstances) || mod.containsSameModuleElementsAsOneInList(population)) {
					missers++;
				} else {
					population.add(scoreModule(mod, size, penalize, overlap));
					missers = 0;
				}
			}
			if (!silent) System.out.println("Generation " + g + ": " + population.first() + " "
					+ ((ScoredModule) population.first()).getScore());
		}
		population.selectTop(nrOfModulesReturned);
		return population;
	}

	// a module's score with its own size, penalisation and overlap, less its scaled score on the negative genes
	private ModuleInstanceList scoreParameterless(Module mod, GenLijst negativeGenes) {
		ModuleInstanceList mil = scoreModule(mod, mod.$size, mod.$penalize, mod.$overlap);
		if (negativeGenes.size() > 0)
			mil.setScore(mil.getScore() - negativeGenes.scoreModule(mod, mod.$size, mod.$penalize, mod.$overlap).getScore()
					* size() / negativeGenes.size());
		return mil;
	}

	/**
	 * Genetic algorithm search in which each module also carries its own length, size, overlap
	 * and penalisation. After each generation g the population is written to outputPrefix + g +
	 * ".txt", best first, one module a line.
	 */
	public void parameterlessGeneticAlgorithmSearch(PWMKlassen PWMK, Module exclMod, int populationSize,
			int nrOfSurvivors, double mutationProbability, int nrOfGenerations, TreeList modules, String host,
			String user, String pass, String database, String outputPrefix, GenLijst negativeGenes) throws IOException {
		ArrayList factorList = factorSet(exclMod).toArrayList();
		TreeList population = new TreeList(new ModuleComparator());
		Iterator it = modules.listIterator();
		while (it.hasNext()) population.add(scoreParameterless((Module) it.next(), negativeGenes));
		for (int g = 1; g <= nrOfGenerations; g++) {
			population.selectTop(nrOfSurvivors);
			TreeList survivors = (TreeList) population.clone();
			int missers = 0;
			while (population.size() < populationSize && missers <= populationSize) {
				ModuleInstanceList ouder = (ModuleInstanceList) survivors.get((int) (Math.random() * survivors.size()));
				ModuleInstanceList kind = ouder.pairParameterless((ModuleInstanceList) survivors.get((int) (Math.random() * survivors.size())));
				kind.mutateParameterless(mutationProbability, factorList);
				boolean nieuw = kind.isValid(PWMK, true);
				it = population.listIterator();
				while (nieuw && it.hasNext()) nieuw = kind.distance((Module) it.next()) != 0;
				if (nieuw) {
					ModuleInstanceList mil = scoreParameterless(kind, negativeGenes);
					mil.$generation = g;
					population.add(mil);
					missers = 0;
				} else {
					missers++;
				}
			}
			BufferedWriter uit = new BufferedWriter(new FileWriter(outputPrefix + g + ".txt"));
			it = population.listIterator();
			while (it.hasNext()) uit.write(((Module) it.next()).toStringAlphabeticWithProperties() + "\n");
			uit.close();
			ScoredModule best = (ScoredModule) population.first();
			System.out.println("Generation " + g + ": " + best.toStringWithFullName(host + "modulescanner", database, user, pass)
					+ " " + best.getScore());
		}
	}
}
