package modulesearch;

import java.util.Iterator;

/** an instance of a module tells where a module hit is located in a gene.
* This can be printed in GFF format to view the distribution of hits.*/
public class ModuleInstance extends ScoredModule {

	private Gen gen;
	
	public Gen getGen() { return gen; }
	
	public ModuleInstance(Gen gen) {
		this.gen = gen;
	}

	/**
	 * Elements must be Feature objects; these casts throw ClassCastException for a plain
	 * ModuleElement.
	 */
	public ModuleElement get(int nr) { return (Feature) $list.get(nr); }
	public void add(ModuleElement el) { $list.add((Feature) el); }
	/**
	 * ArrayList.contains goes through equals(Object), so the TF-only overload in ModuleElement is
	 * not used here.
	 */
	public boolean contains(ModuleElement el) { return $list.contains((Feature) el); }
	public void set(int nr, ModuleElement el) { $list.set(nr, (Feature) el); }
	
	public Object clone() {
		// The copy shares gen and the Feature objects and carries over both scores.
		ModuleInstance mod = new ModuleInstance(gen);
		Iterator it = listIterator();
		while (it.hasNext()) mod.add((Feature) it.next());
		mod.setScore(getScore());
		mod.setNotPenalizedScore(getNotPenalizedScore());
		return mod;
	}
	
	/** determines if a Feature feat is more than length apart from a Feature in the ModuleInstance.
	 * @param feat Feature to be added
	 * @param length length of the Module
	 * @return true if some Feature starts more than length away from the start of feat
	 */
	public boolean teLang(Feature feat, int length) {
		boolean teLang = false;
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature f = (Feature) it.next();
			// Compares start positions only; an empty instance gives false.
			if (Math.abs(f.getStart() - feat.getStart())>length) teLang = true;
		}
		return teLang;
	}
	
	// returns true if feat overlaps with a Feature in the ModuleInstance
	public boolean valtSamen(Feature feat) {
		boolean samen = false;
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature f = (Feature) it.next();
			// Ends are inclusive, so features sharing one position, e.g. 10-20 and 20-30, overlap.
			if ((feat.getStart()>=f.getStart() && feat.getStart()<=f.getEnd()) ||
					(feat.getEnd()<=f.getEnd() && feat.getEnd()>=f.getStart()) ||
					(f.getStart()>=feat.getStart() && f.getStart()<=feat.getEnd()) ||
					(f.getEnd()<=feat.getEnd() && f.getEnd()>=feat.getStart())) samen = true;
		}
		return samen;
	}
	
	/** prints the ModuleInstance in GFF format.*/
	public String toGFF() {
		String modInGFF = "";
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature feat = (Feature) it.next();
			// One tab-separated GFF line per Feature: sequence, source, type, start, end, score,
			// strand, frame "." and an id built from the TF.
			modInGFF += getGen().getName() + "	ModuleSearcher	misc_feature	" + feat.getStart() + "	" + feat.getEnd() + "	" + feat.getScore() + "	" + feat.getStrand() + "	" + "." + "	id \"Mod" + feat.getTF() + "\"" + ";\n";
		}
		return modInGFF;
	}

	public String toGFF(int nr) {
		String modInGFF = "";
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature feat = (Feature) it.next();
			// nr is placed before the TF so features of different instances get distinct ids, e.g.
			// nr 3 and TF SP1 give "Mod3SP1".
			modInGFF += getGen().getName() + "	ModuleSearcher	misc_feature	" + feat.getStart() + "	" + feat.getEnd() + "	" + feat.getScore() + "	" + feat.getStrand() + "	" + "." + "	id \"Mod" + nr + feat.getTF() + "\"" + ";\n";
		}
		return modInGFF;
	}

	
	
	public String toString() {
		String uit = "";
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature feat = (Feature) it.next();
			uit += feat.getTF() + ": " + feat.getStart();
			if (it.hasNext()) uit += "\n";
		}
		return uit;
	}
	
}
