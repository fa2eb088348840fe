/*
 * Orders ScoredGene objects by score from highest to lowest; equal scores, and comparisons
 * involving NaN, return 0.
 */
package modulesearch;

import java.util.Comparator;

public class GeneComparator implements Comparator {
	
	//sorts from high to low
	public int compare(Object g1, Object g2) {
		if (((ScoredGene) g1).getScore() > ((ScoredGene) g2).getScore()) {
			return -1;
		} else {
			if (((ScoredGene) g1).getScore() < ((ScoredGene) g2).getScore()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
