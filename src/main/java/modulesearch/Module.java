package modulesearch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class Module {
	/**
	 * Holds ModuleElement objects in order; duplicates are allowed, and the order matters for
	 * staysAlphabetic, pair and valtSamen.
	 */
	protected ArrayList $list;
	/**
	 * $size is a setting, separate from size(), the element count; $size, $overlap and $penalize
	 * are compared by distance and getLongerModulesInList.
	 */
	public int $size=0;
	public boolean $overlap = false;
	public boolean $penalize = false;
	public int $generation;
	public double $AUC;
	public double $AUCprime;
	public int $top100;
	

	public Module() {
		$list = new ArrayList();
	}
	
	public ListIterator listIterator() {
		return $list.listIterator();
	}
	public int size() {
		return $list.size();
	}
	public boolean isEmpty() {
		return $list.isEmpty();
	}
	public void remove(int nr) {
		$list.remove(nr);
	}
	public ModuleElement get(int nr) {
		return (ModuleElement) $list.get(nr);
	}
	public void add(ModuleElement el) {
		$list.add(el);
	}
	public boolean contains(ModuleElement el) {
		// Uses ModuleElement.equals(ModuleElement), so a match needs only the same TF; distance
		// and strand are ignored.
		Iterator it = listIterator();
		while (it.hasNext()) {
			ModuleElement mel = (ModuleElement) it.next();
			if (el.equals(mel)) return true;
		}
		return false;
	}
	public void set(int nr, ModuleElement el) {
		$list.set(nr, el);
	}

	// copies a module
	public Object clone() {
		// Only the elements are copied, and the copy shares the same element objects; $size,
		// $overlap, $penalize and the other fields keep their defaults.
		Module mod = new Module();
		ListIterator it = listIterator();
		while (it.hasNext()) mod.add((ModuleElement) it.next());
		return mod;
	}
	// counts the number of times a ModuleElement el occurs in a Module
	public int nrOfOccurencesOf(ModuleElement el) {
		int occurences = 0;
		ListIterator it = listIterator();
		while (it.hasNext()) {
			ModuleElement elem = (ModuleElement) it.next();
			if (elem.equals(el)) occurences++;
		}	
		return occurences;
	}
	//	 returns false if a transcription factor occurs a different numbers of times in the two Modules
	public boolean containsSameModuleElements(Module other) {
		// Checking this module's elements and then the other's covers TFs present in only one of
		// them; counts go by TF only, so "SP1: 6" and "SP1" count as the same.
		ListIterator it = listIterator();
		while (it.hasNext()) {
			ModuleElement el = (ModuleElement) it.next();
			if (nrOfOccurencesOf(el) != other.nrOfOccurencesOf(el)) return false;
		}
		it = other.listIterator();
		while (it.hasNext()) {
			ModuleElement el = (ModuleElement) it.next();
			if (nrOfOccurencesOf(el) != other.nrOfOccurencesOf(el)) return false;
		}
		return true;
	}
	// returns true if a Module contains the same ModuleElements as another Module in a TreeList of Modules
	public boolean containsSameModuleElementsAsOneInList(TreeList others) {
		ListIterator it = others.listIterator();
		while (it.hasNext()) {
			Module other = (Module) it.next();
			if (containsSameModuleElements(other)) return true;
		}
		return false;
	}
	
	
	// prints a module
	public String toString() {
		String uit = "[";
		Iterator it = listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += "]";
		return uit;
	}
	// gets full names of TFs from MySQL database
	public String toStringWithFullName(String database, String table, String user, String pass) {
		try {
			// Loads the MySQL driver so DriverManager can resolve the connection URL.
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			Connection conn = DriverManager.getConnection(database, user, pass);
			// One placeholder per element, e.g. three elements give "in (?,?,?)".
			String queryString = "select code, name from " + table + "__matrix where code in (";
			Iterator it = listIterator();
			while (it.hasNext()) {
				it.next();
				queryString += "?";
				if (it.hasNext()) queryString += ",";
			}
			queryString += ")";
			// the codes are bound as parameters instead of being pasted into the query
			PreparedStatement s = conn.prepareStatement(queryString);
			// Each element's TF is bound, without the ": distance" that its toString carries.
			for (int i = 0; i < size(); i++) s.setString(i + 1, get(i).getTF());
			ResultSet rs = s.executeQuery();
			rs.beforeFirst();
			TreeMap transMap = new TreeMap();
			while (rs.next()) {
				String code = rs.getString("code");
				String name = rs.getString("name");
				transMap.put(code, name);
			}
			conn.close();
			
			String uit = "[";
			it = listIterator();
			while (it.hasNext()) {
				// A code with no row in the table prints as null.
				uit += transMap.get(((ModuleElement) it.next()).getTF());
				if (it.hasNext()) uit += ", ";
			}
			uit += "]";
			return uit;
		} catch (Exception exc) { exc.printStackTrace(); }
		// Any exception, from the driver or from SQL, falls back to the plain toString.
		return toString();
	}
	
	// prints a module in alphabetical order of TFs
	public String toStringAlphabetic() {
		String uit = "[";
		// Collator ordering follows the default locale.
		TreeList sortedModuleElements = new TreeList(Collator.getInstance());
		Iterator it = listIterator();
		while (it.hasNext()) {
			String factor = it.next().toString();
			sortedModuleElements.add(factor);
		}
		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += "]";
		return uit;
	}


	// prints a module in alphabetic order of TFs
	public String toStringAlphabeticWithProperties() {
		String uit = "[";
		TreeList sortedModuleElements = new TreeList(Collator.getInstance());
		Iterator it = listIterator();
		while (it.hasNext()) {
			String factor = it.next().toString();
			sortedModuleElements.add(factor);
		}
		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += " || " + $size + ", " + $overlap + ", " + $penalize;
		uit += "]";
		return uit;
	}

	// prints a module in alphabetic order of the families (as given by PWMK)
	public String toStringFamilyAlphabetic(PWMKlassen PWMK) {
		String uit = "[";
		TreeList sortedModuleElements = new TreeList(Collator.getInstance());
		Iterator it = listIterator();
		while (it.hasNext()) {
			ModuleElement m = (ModuleElement) it.next();
			String factor;
			// An element in a PWM group is shown as that group's first element, so members of one
			// family print the same; an element with index -1 prints as itself.
			int index = PWMK.indexOfGroupOfModuleElement(m);
			if(index!=-1) {
				PWMGroep g = PWMK.get(index);
				factor = g.firstModuleElement().toString();
			} else {
				factor = m.toString();
			}
			sortedModuleElements.add(factor);
		}
		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += "]";
		return uit;
	}
		
	// returns true if a ModuleElement can be added at the end of the module
	// without conflicting with the alphabetic order
	public boolean staysAlphabetic(ModuleElement el) {
		if (isEmpty()) return true;
		ModuleElement mEl = get(size()-1);
		// String.compareTo orders by char values, unlike the Collator used for printing; a TF
		// equal to the last one may still be appended.
		return mEl.getTF().compareTo(el.getTF())<=0;
	}

	// return a TreeSet of the singular elements without distances
	public TreeSet createSingular() {
		// Duplicate TFs collapse into one entry, distances are dropped, and the set uses natural
		// String order.
		TreeSet s = new TreeSet();
		Iterator it = listIterator();
		while (it.hasNext()) s.add(((ModuleElement) it.next()).getTF());
		return s;
	}

	// get Module from a MySQL database
	public void readFromSQLDatabase(String database, String table, String user, String pass, String module) {
		try {
			ArrayList l = new ArrayList();
			// Expects the toString form: the first and last characters are dropped, then the rest
			// is split on commas and trimmed, e.g. "[SP1, AP2]" gives "SP1" and "AP2".
			String[] inB = module.substring(1, module.length()-1).split(",");
			for (int i = 0; i < inB.length; i++) l.add(inB[i].trim());
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			Connection conn = DriverManager.getConnection(database, user, pass);
			String queryString = "select code, name from " + table + "__matrix where name in (";
			Iterator it = l.listIterator();
			while (it.hasNext()) {
				it.next();
				queryString += "?";
				if (it.hasNext()) queryString += ",";
			}
			queryString += ")";
			// the names are bound as parameters instead of being pasted into the query
			PreparedStatement s = conn.prepareStatement(queryString);
			for (int i = 0; i < l.size(); i++) s.setString(i + 1, l.get(i).toString());
			ResultSet rs = s.executeQuery();
			rs.beforeFirst();
			TreeMap transMap = new TreeMap();
			while (rs.next()) {
				String code = rs.getString("code");
				String name = rs.getString("name");
				// Keyed by name so the elements can be rebuilt in input order.
				transMap.put(name, code);
			}
			conn.close();
			// Elements are appended to the current list; a name with no row gives an element whose
			// TF is null.
			for (int i = 0; i < inB.length; i++) add(new ModuleElement((String) transMap.get(inB[i].trim())));
		} catch (Exception exc) { exc.printStackTrace(); }
	}
	// returns how close two modules are
	public int distance(Module other) {
		int distance = 0;
		// One point per differing setting, one per element of size difference, and one per element
		// of the smaller module whose TF is absent from the larger. Example: same settings, sizes
		// 3 and 5, two of three TFs shared gives 2 + 1 = 3.
		if ($size != other.$size) distance++; 
		if ($overlap != other.$overlap) distance++;
		if ($penalize != other.$penalize) distance++;
		// determine which module is larger
		Module large;
		Module small;
		// On equal sizes, other is taken as the larger one.
		if (size()>other.size()) {
			large = this;
			small = other;
		} else {
			large = other;
			small = this;
		}
		// add the size difference
		distance += large.size() - small.size();
		// add the TFs that are in small, but not in large
		Iterator it = small.listIterator();
		while (it.hasNext()) {
			ModuleElement mel = (ModuleElement) it.next();
			if (!large.contains(mel)) distance++;
		}
		return distance;
	}
	
	/** checks recursively, going back from the last element, whether the distances of the elements
	 * cancel out afstand; a module with a single element only fits afstand 0.*/
	public boolean valtSamen(int afstand) {
		// True when afstand plus the distances of a run of trailing elements, ending at the last,
		// sums to zero; the first element's distance never counts. Example: distances x, 4, -2
		// with afstand -2 give -2 + -2 + 4 = 0.
		if (isEmpty()) return false;
		if (size()==1) return afstand == 0;
		// The recursion works on a copy, so this module keeps all its elements.
		Module modNieuw = (Module) clone();
		modNieuw.remove(size()-1);
		return (afstand == -(get(size()-1).getDistance())) || modNieuw.valtSamen(afstand + get(size()-1).getDistance());
	}
	
	/** gives a String with the PWMGroups.*/
	public String toStringWithPWMGroups(PWMKlassen PWMK) {
		String uit = "";
		Iterator it = listIterator();
		int nrEl = 0;
		while (it.hasNext()) {
			ModuleElement el = (ModuleElement) it.next();
			nrEl++;
			try {
				// An element whose group lookup throws IndexOutOfBoundsException is printed on its
				// own instead.
				uit += "Element " + nrEl + ": \n" + PWMK.get(PWMK.indexOfGroupOfModuleElement(el));
			} catch (IndexOutOfBoundsException Exc) {
				uit += "Element " + nrEl + ": " + el + "\n";
			}
		}
		return uit;
	}

	/** returns true if the module is a valid one (conflictRules toegepast).
	 * Modules are only valid if no two ModuleElements occur in the same PWMGroup,
	 * unless multiple instances of the same ModuleElement are allowed and both are equal.*/
	public boolean isValid(PWMKlassen PWMK, boolean multipleInstancesOfSameModuleElement) {
		boolean valid = true;
		// Every pair is tested; two elements of one group pass only when the flag is set and they
		// have the same TF.
		for (int i = 0; i < size(); i++) for (int j = i + 1; j < size(); j++)
			if (PWMK.areInSameGroup(get(i), get(j)) && !(multipleInstancesOfSameModuleElement && get(i).equals(get(j))) ) valid = false;
		return valid;
	}

	/** adds a randomly chosen, valid element to an undersized module.
	 * @param factorList the complete list of factors to be considered for membership of the module */
	public void addRandomElement(ArrayList factorList, PWMKlassen PWMK, boolean multipleInstancesOfSameModuleElement) {
		ModuleElement el = null;
		// Draws repeat until an element passes, so factorList must hold at least one acceptable
		// element; an empty list fails on get(0).
		while (el == null || (PWMK.containsModuleElementOfSameGroup(this, el) && !(multipleInstancesOfSameModuleElement && contains(el))) ) {
			int nr = (int)(Math.random()*factorList.size());
			el = (ModuleElement) factorList.get(nr);
		}
		add(el);
	}
	/** returns a new module resulting from the... CROSSOVER of two modules with the same length.
	 * Each ModuleElement of the old modules is chosen with equal probability for the new module.*/
	public Module pair(Module other) {
		Module mod = new Module();
		// Length follows this module, so other must be at least as long; the child shares element
		// objects and gets default settings.
		for (int i = 0; i < size(); i++) {
			int whichMod = (int)(Math.random()*2);
			if(whichMod==0) {
				ModuleElement el = get(i);
				mod.add(el);
			} else {
				ModuleElement el = other.get(i);
				mod.add(el);
			}
		}

		return mod;
	}
	/** mutates the module.
	 * There is a possibility mutationProbability for each ModuleElement in the module of being replaced with a randomly chosen other element.
	 * @param factorList lijst van factoren die mag gekozen worden, inclusief volledig element met afstand (bv. SP1: 6)
	 * @param mutationProbability waarschijnlijkheid dat een element in een module vervangen wordt door een ander element
	 */
	public void mutate(double mutationProbability, ArrayList factorList) {
		for (int i = 0; i < size(); i++) {
			// Each position is tested independently; the new element may equal the old one, and
			// validity is not rechecked here.
			if(Math.random()<mutationProbability) {
				int nr = (int)(Math.random()*factorList.size());
				ModuleElement nieuwEl = (ModuleElement) factorList.get(nr);
				set(i, nieuwEl);
			}
		}
	}

	/** groups the hits per gene.
	 *  Consecutive hits whose first 15 characters are equal belong to the same gene.
	 *  Each entry of the resulting list is a list of hits (polymorphisms within the same gene).
	 */
	private ArrayList positiveHits = null;
	/**
	 * getNrOfHits and getClusters need this to have been called first.
	 */
	public void setPositiveHits(TreeList hits) {
		positiveHits = new ArrayList();
		for (int i = 0; i < hits.size(); i++) {
			String hit = (String) hits.get(i);
			// Each hit must be at least 15 characters long, or substring throws.
			String hitGeneName = hit.substring(0, 15); 
			ArrayList gene2 = new ArrayList();
			boolean containsGene = false;
			// Only the last group is compared, so hits of one gene must be adjacent in hits.
			if (positiveHits.size()>0) {
				ArrayList gene = (ArrayList) positiveHits.get(positiveHits.size()-1);
				String s = (String) gene.get(0);
				String geneName = s.substring(0, 15);
				if (hitGeneName.equals(geneName)) {
					containsGene = true;
					gene2 = gene;
				}
			}
			gene2.add(hit);
			if (!containsGene) positiveHits.add(gene2);
		}
	}
	
	/** return the number of genes (rather than number of SNPs) in which there is a positive hit.
	 */
	public int getNrOfHits() { return positiveHits.size(); }
	
	/** get all possible clusters of size nrOfGenes.
	 * Every combination of nrOfGenes genes with a positive hit is taken once, and
	 * for each such combination every choice of one hit per gene gives a cluster.
	 * @param nrOfGenes the number of genes in a cluster
	 * @return a list in which each element is a cluster, i.e. a list with one hit per gene
	 */
	public ArrayList getClusters(int nrOfGenes) {
		// getClustersHelp yields each subset once per removal order, e.g. 4 genes and nrOfGenes 2
		// give 12 lists but only 6 distinct; removal keeps gene order, so repeats have the same
		// string form and alreadySeen keeps the first.
		ArrayList l = getClustersHelp(positiveHits, nrOfGenes);
		ArrayList k = new ArrayList();
		TreeMap alreadySeen = new TreeMap(Collator.getInstance());
		Iterator it = l.listIterator();
		while(it.hasNext()) {
			ArrayList j = (ArrayList) it.next();
			if (!alreadySeen.containsKey(j.toString())) {
				ArrayList c = collapseCluster(j);
				k.addAll(c);
				alreadySeen.put(j.toString(), j.toString());
			}
		}
		return k;
	}
	
	/** help-procedure for getClusters
	 * @see #getClusters(int nrOfGenes)
	 */
	private ArrayList getClustersHelp(ArrayList l, int nrOfGenes) {
		// Drops one gene at a time until nrOfGenes remain; if nrOfGenes exceeds the gene count or
		// is negative, the result is empty.
		if (l.size()==nrOfGenes) {
			ArrayList k = new ArrayList();
			k.add(l);
			return k;
		}
		ArrayList clusters = new ArrayList();
		for (int i = 0; i < l.size(); i++) {
			ArrayList h = new ArrayList();
			for (int j = 0; j < l.size(); j++) if (i!=j) h.add(l.get(j));
			ArrayList k = getClustersHelp(h, nrOfGenes);
			clusters.addAll(k);
		}
		return clusters;
	}	

	/** see: getClusters(int) to understand this procedure.<br>
	 * Hence: gets the combinations of <first field> x <second field> x <third field> x ...
	 * through recursion.
	 * @param j a list of genes, each a list of hits
	 */
	private ArrayList collapseCluster(ArrayList j) {
		// Builds the product of the genes' hits; e.g. genes with 2, 1 and 3 hits give 6 clusters,
		// each a flat list with one hit per gene.
		boolean ok = true;
		Iterator it = j.listIterator();
		while (it.hasNext()) {
			ArrayList el = (ArrayList) it.next();
			if (el.size()>1) ok = false;
		}
		ArrayList output = new ArrayList();
		if (ok) { // the simplest case: only one hit per gene
			ArrayList cluster = new ArrayList();
			output.add(cluster);
			it = j.listIterator();
			while (it.hasNext()) {
				ArrayList el = (ArrayList) it.next();
				cluster.addAll(el);
			}
		} else { // more than one hit per gene: split the last such gene and call this procedure for each of the possible options 
			// The last gene with more than one hit is split; recursion ends once every gene holds
			// one hit.
			int index = -1;
			for (int i = 0; i < j.size(); i++) {
				ArrayList el = (ArrayList) j.get(i);
				if (el.size()>1) index = i;
			}
			int toSplit = ((ArrayList) j.get(index)).size();
			for (int i = 0; i < toSplit; i++) {
				ArrayList splitEl = new ArrayList();
				for (int k = 0; k < j.size(); k++) {
					if (k==index) {
						ArrayList el2 = new ArrayList();
						el2.add(((ArrayList) j.get(k)).get(i)); // takes the i-th element
						splitEl.add(el2);
					} else {
						splitEl.add(j.get(k));
					}
				}
				output.addAll(collapseCluster(splitEl));
			}
		}
		return output;
	}
	
	
	/** returns the modules from a list that contain the same TFs as this module, but also more.
	 */
	public ArrayList getLongerModulesInList(TreeList modules) {
		ArrayList l = new ArrayList();
		Iterator it = modules.listIterator();
		while(it.hasNext()) {
			Module m = (Module) it.next();
			// Only strictly longer modules with the same settings qualify, and each TF here must
			// occur at least as often in m, counted by TF only.
			if(m.size()>size()) {
				boolean same = true;
				ListIterator it2 = listIterator();
				while(it2.hasNext()) {
					ModuleElement el = (ModuleElement) it2.next();
					if (nrOfOccurencesOf(el) > m.nrOfOccurencesOf(el)) same = false;
				}
				if (m.$size != this.$size) same = false;
				if (m.$penalize != this.$penalize) same = false;
				if (m.$overlap != this.$overlap) same = false;
				if (same) l.add(m);
			}
	
		}
		return l;
	}

}
