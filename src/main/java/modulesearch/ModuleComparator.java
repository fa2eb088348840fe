/*
 * Orders scored modules best first for the sorted lists the searches keep; equal scores, and any
 * NaN score, compare as 0.
 */
package modulesearch;

import java.util.Comparator;

public class ModuleComparator implements Comparator {

	//sorts ScoredModules from high to low score
	public int compare(Object m1, Object m2) {
		if (((ScoredModule) m1).getScore() > ((ScoredModule) m2).getScore()) {
			return -1;
		} else {
			if (((ScoredModule) m1).getScore() < ((ScoredModule) m2).getScore()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
