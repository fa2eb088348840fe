package modulesearch;

import java.util.Comparator;

/**
 *
 * Compares GOterms according to their p-value
 *
 * @see GOterm
 *
 */


public class GOtermComparator implements Comparator <java.lang.Object>{

/**<pre>
 *	This method compares two GOterms according to their p-value.
 * Return values greater/equal/less than 0 indicate that the first element is
 * greater/equal/less than the second element
 */

public int compare (Object el1, Object el2) {
	// Ascending by p-value, so sorting puts the lowest p-value first. A NaN compares as equal to
	// every value.
	if (((GOterm) el1).getPval()<((GOterm) el2).getPval()) {return -1;}
	else if (((GOterm) el1).getPval()>((GOterm) el2).getPval()) {return 1;}
else {return 0;}
}
}
