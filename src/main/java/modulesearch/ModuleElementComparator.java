package modulesearch;

import java.util.Comparator;

public class ModuleElementComparator implements Comparator {

	//sorts ScoredModuleElements from high to low score, equal scores by TF name
	public int compare(Object el1, Object el2) {
		if (((ScoredModuleElement) el1).getScore() > ((ScoredModuleElement) el2).getScore()) {
			return -1;
		} else {
			if (((ScoredModuleElement) el1).getScore() < ((ScoredModuleElement) el2).getScore()) {
				return 1;
			} else {
				return ((ScoredModuleElement) el1).getTF().compareTo(((ScoredModuleElement) el2).getTF());
			}
		}
	}

}
