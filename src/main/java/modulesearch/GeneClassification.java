/*
 * Keeps ScoredGene entries ordered by GeneComparator, highest score first; getGenePosition finds
 * the last entry with a name and returns getAddIndex for it, or -1.
 */
package modulesearch;

public class GeneClassification extends TreeList {

	public GeneClassification() {
		super(new GeneComparator());
	}

	public int getGenePosition(String gene) {
		boolean found = false;
		int index = -1;
		for (int i = 0; i < this.size(); i++) {
			ScoredGene sg = (ScoredGene) get(i);
			if (sg.getName().equals(gene)) {
				found = true;
				index = i;
			}
		}

		if (!found) {
			return -1;
		}

		ScoredGene sg = (ScoredGene) get(index);
		return getAddIndex(sg);

	}
}
