/*
 * Stores the features found on one gene and searches them for the best placement of a module. Each
 * feature is kept twice: in the order add received it, for iteration, and grouped by getTF() in a
 * sorted map, for lookups; add keeps the two in step. scoreModule starts a recursion that walks
 * the module's elements one at a time, either skipping each element or placing one of the gene's
 * features with that TF. It returns the ModuleInstance with the highest score.
 */
package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class Gen {
	private String geneName;

	/**
	 * Every added feature in the order add received it; listIterator,
	 * nthHighestScoreOfModuleElement and toString walk this list.
	 */
	private ArrayList features;

	/**
	 * Maps each getTF() value to the list of features with that value; a key exists only after at
	 * least one feature for it was added, which containsModuleElement relies on.
	 */
	private TreeMap featuresByTf;

	public String getName() {
		return geneName;
	}
	
	public String getEnsemblId() {
		// Returns the GENLEN characters starting at the first occurrence of GENPREFIX, or null
		// when the prefix is absent; a name that ends too soon after the prefix makes substring
		// throw.
		int ensg = geneName.indexOf(ModuleScannerEndeavour.GENPREFIX);
		if (ensg == -1)
			return null;
		return geneName.substring(ensg, ensg + ModuleScannerEndeavour.GENLEN);
	}

	public Gen(String name) {
		this.setName(name);
		this.features = new ArrayList();
		this.featuresByTf = new TreeMap();
	}

	public ListIterator listIterator() {
		return this.features.listIterator();
	}

	public void add(Feature f) {
		features.add(f);
		ArrayList l = (ArrayList) featuresByTf.get(f.getTF());
		// The first feature for a TF creates its list and later ones append to it, so lists in the
		// map are never empty.
		if (l == null) {
			l = new ArrayList();
			l.add(f);
			featuresByTf.put(f.getTF(), l);
		} else {
			l.add(f);
		}
	}

	private void setName(String name) {
		this.geneName = name;
	}

	public Gen selectElements(Module mod) {
		Gen g = new Gen(geneName);
		// A TreeSet of TF strings, each appearing once, so no TF's features are copied twice.
		TreeSet singularSet = mod.createSingular();
		Iterator setIterator = singularSet.iterator();
		// create genes only containing features that are elements of the module
		while (setIterator.hasNext()) {
			String tf = (String) setIterator.next();
			ArrayList l = (ArrayList) featuresByTf.get(tf);
			if (l != null) {
				Iterator featureIterator = l.listIterator();
				while (featureIterator.hasNext()) {
					Feature f = (Feature) featureIterator.next();
					// The copy is not kept here; it is given g as its last argument, and g starts
					// empty, so g's contents come only from these constructor calls.
					new Feature(f.getTF(), f.getStart(), f.getEnd(), f
							.getScore(), f.getStrand(), g);
				}
			}
		}
		return g;
	}

	public boolean containsModuleElement(ModuleElement el) {
		if (featuresByTf.get(el.getTF()) == null) {
			return false;
		} else {
			return true;
		}
	}

	public double highestScoreOfModuleElement(ModuleElement el) {
		// Starting at 0.0 means a gene with no matching feature, or only non-positive scores,
		// reports 0.0.
		double score = 0.0;
		ArrayList l = (ArrayList) featuresByTf.get(el.getTF());
		if (l == null) {
			return score;
		} else {
			Iterator it = l.listIterator();
			while (it.hasNext()) {
				Feature feat = (Feature) it.next();

				if (feat.getScore() > score) {
					score = feat.getScore();
				}
			}
		}
		return score;
	}

	public double nthHighestScoreOfModuleElement(ModuleElement el, int n) {
		double score = 0.0;
		double maxScore = Double.MAX_VALUE;
		Feature bestFeature = null;
		Feature lastBestFeature = null;
		// Each pass picks the highest score not above the previous pass's result, skipping a
		// feature that starts where the previous pick started. For example, scores 5 at start 10
		// and 3 at start 20 give 5 for n=1 and 3 for n=2. A pass with no candidate yields 0.0,
		// which caps later passes at 0.0, and n of 0 or less returns 0.0.
		for (int i = 1; i <= n; i++) {
			score = 0.0;
			Iterator it = listIterator();
			while (it.hasNext()) {
				Feature feat = (Feature) it.next();
				if (feat.equals(el)
						&& feat.getScore() <= maxScore
						&& (lastBestFeature == null || feat.getStart() != lastBestFeature
								.getStart()) && feat.getScore() > score) {
					score = feat.getScore();
					bestFeature = feat;
				}
			}
			maxScore = score;
			lastBestFeature = bestFeature;
		}
		return score;
	}

	// /**************************************
	// * The actual scoring and the like *
	// **************************************/

	public ModuleInstance scoreModule(Module mod, int maxLength,
			boolean penalizeShortModuleInstances, boolean allowOverlap) {
		// An all-zero position and window mark the search as unanchored, so the first element may
		// match a feature anywhere; the empty instance collects the features placed so far.
		return computeBestTarget(mod, mod, 0, 0, 0, new ModuleInstance(this),
				maxLength, penalizeShortModuleInstances, allowOverlap);
	}

	// recurrence
	private ModuleInstance computeBestTarget(Module originalMod, Module mod,
			int positie, int min, int max, ModuleInstance foundTarget,
			int maxLength, boolean penalizeShortModuleInstances,
			boolean allowOverlap) {
		// base
		if (mod.isEmpty()) {
			// Nothing is left to place, so this empty instance is what callers add their feature's
			// score to.
			return new ModuleInstance(this);
		}
		// Base 2
		if (positie == 0 && min == 0 && max == 0) {
			ModuleInstance bestTarget = new ModuleInstance(this);
			double score = 0.0;
			double notPenalizedScore = 0.0;
			Module modKorter = (Module) (mod.clone());
			modKorter.remove(0);

			// Skipping this element is the default answer; a placement below replaces it only with
			// a strictly higher score.
			bestTarget = computeBestTarget(originalMod, modKorter, 0, 0, 0,
					foundTarget, maxLength, penalizeShortModuleInstances,
					allowOverlap);
			ArrayList l = (ArrayList) featuresByTf.get(mod.get(0).getTF());
			if (l != null) {
				Iterator it = l.listIterator();
				while (it.hasNext()) {
					Feature feat = (Feature) it.next();
					// By precedence this reads as (allowOverlap and the feature not yet in the
					// instance) or valtSamen false; teLang with maxLength rejects additions that
					// fail the length check.
					if ((allowOverlap && !foundTarget.contains(feat) || !foundTarget.valtSamen(feat))
							&& !foundTarget.teLang(feat, maxLength)) {
						ModuleInstance newFoundTarget = (ModuleInstance) foundTarget
								.clone();
						newFoundTarget.add(feat);
						ModuleInstance target;
						// A next element with DOES_NOT_MATTER distance is searched unanchored;
						// otherwise it must start between -9 and +10 from this feature's start
						// plus its distance.
						if (!modKorter.isEmpty()
								&& modKorter.get(0).getDistance() == ModuleElement.DOES_NOT_MATTER) {
							target = computeBestTarget(originalMod, modKorter,
									0, 0, 0, newFoundTarget, maxLength,
									penalizeShortModuleInstances, allowOverlap);
						} else {
							target = computeBestTarget(originalMod, modKorter,
									feat.getStart(), -9, 10, newFoundTarget,
									maxLength, penalizeShortModuleInstances,
									allowOverlap);
						}
						notPenalizedScore = feat.getScore()
								+ target.getNotPenalizedScore();

						if (!penalizeShortModuleInstances) {
							score = notPenalizedScore;
						} else {
							// The penalized score scales by the share of module elements placed:
							// with module size 4, unpenalized score 6, two features in
							// newFoundTarget and one in target, the result is 6 / 4 * 3 = 4.5.
							score = notPenalizedScore
									/ originalMod.size()
									* (newFoundTarget.size() + target.size());
						}
						if (score > bestTarget.getScore()) {
							// target is an instance newly returned by the recursion, so adding
							// feat to it does not touch foundTarget or other candidates.
							bestTarget = target;
							bestTarget.add(feat);
							bestTarget.setNotPenalizedScore(notPenalizedScore);
							bestTarget.setScore(score);
						}
					}
				}
			}
			return bestTarget;
		} else {
			ModuleInstance bestTarget = new ModuleInstance(this);

			double score = 0.0;
			double notPenalizedScore = 0.0;
			Module modKorter = (Module) (mod.clone());
			modKorter.remove(0);
			// not aligned responsibility
			if (mod.get(0).getDistance() != ModuleElement.DOES_NOT_MATTER) {
				// Skipping an anchored element moves the anchor by its distance and widens the
				// window by 9 below and 10 above, so the next element's offset is measured from
				// where this one would have been.
				bestTarget = computeBestTarget(originalMod, modKorter, positie
						+ mod.get(0).getDistance(), min - 9, max + 10,
						foundTarget, maxLength, penalizeShortModuleInstances,
						allowOverlap);
			} else {
				bestTarget = computeBestTarget(originalMod, modKorter, 0, 0, 0,
						foundTarget, maxLength, penalizeShortModuleInstances,
						allowOverlap);
			}
			// alignment responsibility
			ArrayList l = (ArrayList) featuresByTf.get(mod.get(0).getTF());
			if (l != null) {
				Iterator it = l.listIterator();
				while (it.hasNext()) {
					Feature feat = (Feature) it.next();
					// Example: positie 100, distance 20, min -9 and max 10 accept starts 111
					// through 130.
					if (
					// respecting min and max
							feat.getStart() >= positie + mod.get(0).getDistance()
									+ min && feat.getStart()
									<= positie + mod.get(0).getDistance() + max
							// not single
							&& (allowOverlap && !foundTarget.contains(feat) || !foundTarget.valtSamen(feat))
							// not too long
							&& !foundTarget.teLang(feat, maxLength)) {

						ModuleInstance newFoundTarget = (ModuleInstance) foundTarget
								.clone();
						newFoundTarget.add(feat);

						// Unlike the unanchored branch, the next element is always anchored at
						// this feature's start with the window -9 to 10.
						ModuleInstance target = computeBestTarget(originalMod,
								modKorter, feat.getStart(), -9, 10,
								newFoundTarget, maxLength,
								penalizeShortModuleInstances, allowOverlap);

						notPenalizedScore = feat.getScore()
								+ target.getNotPenalizedScore();

						if (!penalizeShortModuleInstances) {
							score = notPenalizedScore;
						} else {
							score = notPenalizedScore
									/ originalMod.size()
									* (newFoundTarget.size() + target.size());
						}
						if (score > bestTarget.getScore()) {
							bestTarget = target;
							bestTarget.add(feat);
							bestTarget.setNotPenalizedScore(notPenalizedScore);
							bestTarget.setScore(score);
						}
					}
				}
			}
			return bestTarget;
		}
	}

	/**
	 * Lists the gene name followed by its features, one per line.
	 */
	public String toString() {
		String uit = "";
		uit += getName() + ":\n";
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature p = (Feature) it.next();
			uit += " " + p.toString() + "\n";
		}
		return uit;
	}
}
