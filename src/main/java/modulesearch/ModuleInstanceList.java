package modulesearch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * class <code>ModuleInstanceList</code> is an subclass extension of
 * <code>ScoredModule</code>. A <code>ModuleInstanceList</code> is a scored module that is
 * linked to a set of instances. It corresponds to a cluster of instances of the same model.
 */
public class ModuleInstanceList extends ScoredModule {

    private ArrayList moduleInstances;
    private double scoreEstimate = 0.0;

    private GenLijst geneList;

    /**
     * These bounds limit the number of factors in a module; mutateParameterless only removes above
     * MINLENGTH and only adds below MAXLENGTH.
     */
    public static int MINLENGTH = 3; // smallest possible module size
    public static int MAXLENGTH = 6; // largest possible module size
    public static double MINSIZE = 100.0; // smallest possible cluster size
    /**
     * Every computed cluster size is snapped to the nearest of these values, so $size always ends
     * up as one of them.
     */
    public static double[] ALLSIZES = {100.0, 150.0, 200.0, 300.0, 400.0, 700.0, 1000.0}; // all allowed cluster sizes
    public static double MAXSIZE = 1000.0; // largest possible cluster size

    private TreeMap sortedGeneList = null;

    /**
     * Setter for field <code>sortedGeneList</code>
     *
     * @param sortedGeneList of type <code>TreeMap</code>
     */
    public void setSortedGeneList(TreeMap sortedGeneList) {
        this.sortedGeneList = sortedGeneList;
    }

    /**
     * Returns field <code>sortedGeneList</code>
     *
     * @return a <code>TreeMap</code>
     */
    public TreeMap getSortedGeneList() {
        return sortedGeneList;
    }

    /**
     * Sets the scoreEstimate field.
     *
     * @param scoreSchatting a <code>double</code>
     */
    public void setScoreSchatting(double scoreSchatting) {
        scoreEstimate = scoreSchatting;
    }

    /**
     * Returns the scoreEstimate field.
     *
     * @return a <code>double</code>
     */
    public double getScoreSchatting() {
        return scoreEstimate;
    }

    /**
     * Returns field <code>geneList</code>
     *
     * @return the <code>GenLijst</code> object
     */
    public GenLijst getGenLijst() {
        return geneList;
    }

    /**
     * Implements <code>clone()</code> method
     */
    public Object clone() {
        // Only elements, instances, score and score estimate are carried over; $size, $overlap,
        // $penalize and sortedGeneList are not set on the copy. The same element and instance
        // objects are added, so both lists share them.
        ModuleInstanceList mod = new ModuleInstanceList(geneList);
        ListIterator it = listIterator();

        while (it.hasNext()) {
            mod.add((ModuleElement) it.next());
        }

        ListIterator it1 = moduleInstanceListIterator();

        while (it1.hasNext()) {
            mod.addModuleInstance((ModuleInstance) it1.next());
        }

        mod.setScore(getScore());
        mod.setScoreSchatting(getScoreSchatting());
        return mod;
    }

    /**
     * Returns <code>ListIterator</code> object of module instance list
     */
    public ListIterator moduleInstanceListIterator() {
        // moduleInstances is created in the constructor, so this never sees a null list.
        return moduleInstances.listIterator();
    }

    /**
     * Adds a module instance.
     *
     * @param mod a <code>modulesearch.ModuleInstance</code> object
     */
    public void addModuleInstance(ModuleInstance mod) {
        moduleInstances.add(mod);
    }

    /**
     * Creates a new <code>ModuleInstanceList</code> instance.
     */
    public ModuleInstanceList(GenLijst geneList) {
        super();
        moduleInstances = new ArrayList();
        this.geneList = geneList;
    }

    /**
     * Returns the first module instance whose gene has the name
     * <code>geneName</code>, or null if there is none.
     */
    public ModuleInstance getModuleInstanceByGeneName(String geneName) {
        Iterator it = moduleInstanceListIterator();
        while (it.hasNext()) {
            ModuleInstance mi = (ModuleInstance) it.next();
            // The search is linear and returns the first match, so with duplicate gene names later
            // instances are never returned.
            if (mi.getGen().getName().equals(geneName))
                return mi;
        }
        return null;
    }

    /**
     * Returns all instances in GFF format.
     */
    public String toGFF() {
        // An empty instance list yields the empty string.
        String uit = "";
        Iterator it = moduleInstanceListIterator();
        while (it.hasNext()) {
            ModuleInstance mi = (ModuleInstance) it.next();
            uit = uit + mi.toGFF();
        }
        return uit;
    }

    /**
     * Returns all instances in GFF format, passing <code>nr</code>
     * to each instance's GFF conversion.
     */
    public String toGFF(int nr) {
        String uit = "";
        Iterator it = moduleInstanceListIterator();
        while (it.hasNext()) {
            ModuleInstance mi = (ModuleInstance) it.next();
            uit = uit + mi.toGFF(nr);
        }
        return uit;
    }

    /**
     * Writes all instances in GFF format to a file <code>path</code>.
     */
    public void writeToGFF(String path) throws IOException {
        // FileWriter overwrites any existing file at this path.
        BufferedWriter uit = new BufferedWriter(new FileWriter(path));
        Iterator it = moduleInstanceListIterator();
        while (it.hasNext()) {
            ModuleInstance mi = (ModuleInstance) it.next();
            uit.write(mi.toGFF());
        }
        uit.close();
    }

    /**
     * @param heuristicFactorSet SortedModuleElementSet object
     * @return heuristic value
     */

    public double calculateHeuristiek(PWMKlassen PWMK, SortedModuleElementSet heuristicFactorSet,
                                      int nrOfElements, double whichHeuristic,
                                      boolean multipleInstancesOfSameModuleElement) {
        double heuristiek = 0.0;

        // A negative whichHeuristic estimates the missing score from the best remaining factors. A
        // non-negative one charges a flat amount per missing element, e.g. nrOfElements 5, size 3,
        // weight 0.5 gives 1.0.
        if (whichHeuristic < 0.0) {
            // When the module already has nrOfElements or more elements, both loops are skipped
            // and this branch returns 0.
            int nogTeDoen = nrOfElements - size();
            Iterator itT = heuristicFactorSet.iterator();

            if (!multipleInstancesOfSameModuleElement) {
                while (nogTeDoen > 0 && itT.hasNext()) {
                    ScoredModuleElement testEl = (ScoredModuleElement) itT.next();
                    if (!PWMK.containsModuleElementOfSameGroup(this, testEl)) // te toetsen factor is nog niet aanwezig in het cluster en hoort geen factor van dezelfde familie
                        if (staysAlphabetic(testEl)) { // te toetsen factor houdt de volgorde van het cluster in stand
                            nogTeDoen--;
                            // Each accepted factor adds its score weighted by the number of genes.
                            // At most nogTeDoen factors count, taken in the set's iteration order.
                            heuristiek += getGenLijst().size() * testEl.getScore();
                        }
                }
            } else {
                while (nogTeDoen > 0 && itT.hasNext()) {
                    ScoredModuleElement testEl = (ScoredModuleElement) itT.next();
                    String newTF;
                    String nrOfOccurences;
                    // A factor name such as "X#2" means factor X may occur twice. A name without
                    // "#" counts as one occurrence.
                    if (testEl.getTF().indexOf("#") != -1) {
                        newTF = testEl.getTF().substring(0, testEl.getTF().indexOf("#"));
                        nrOfOccurences = testEl.getTF().substring(testEl.getTF().indexOf("#") + 1);
                    } else {
                        newTF = testEl.getTF();
                        nrOfOccurences = "1";
                    }

                    // Replaced by an element with the bare name so that group and order checks see
                    // "X", not "X#2"; the score is kept.
                    testEl = new ScoredModuleElement(newTF, testEl.getScore());

                    // The factor is also accepted when it is already present but its allowed count
                    // is higher than the present count. The counts are compared as numbers, so
                    // "10" is higher than "2".
                    if (!PWMK.containsModuleElementOfSameGroup(this, testEl)
                            || (nrOfOccurencesOf(testEl) >= 1 && new Integer(nrOfOccurences).intValue() > nrOfOccurencesOf(testEl)))
                        if (staysAlphabetic(testEl)) {
                            nogTeDoen--;
                            heuristiek += getGenLijst().size() * testEl.getScore();
                        }
                }
            }
            // Negating the negative weight makes the scale positive, e.g. -2.0 doubles the summed
            // estimate.
            heuristiek = -whichHeuristic * heuristiek;
        } else {
            heuristiek = (nrOfElements - size()) * whichHeuristic;
        }

        return heuristiek;
    }

    /**
     * pair 2 objects from the mating pool by taking elements on a 50/50 basis
     *
     * @param other ModuleInstanceList object
     */
    public ModuleInstanceList pairParameterless(ModuleInstanceList other) {
        ModuleInstanceList mod = new ModuleInstanceList(getGenLijst());

        /*
        kies lengte van deze dochter
        */

        int sizeDiff = Math.abs(size() - other.size());
        int minSize = Math.min(size(), other.size());

        // The child length is uniform over the inclusive range of the parents' lengths, e.g.
        // parents of 3 and 5 give 3, 4 or 5.
        int size = minSize + (int) (Math.random() * (sizeDiff + 1));


        ModuleInstanceList other2 = new ModuleInstanceList(other.getGenLijst());

        for (int i = 0; i < other.size(); i++)
            other2.add(other.get(i));

        ModuleInstanceList other3 = new ModuleInstanceList(other.getGenLijst());

        for (int i = 0; i < other.size(); i++) {
            // other3 has other's length and is filled by drawing from other's elements with
            // replacement. It is a random reordering that may repeat or drop elements.
            other3.add(other2.get((int) (Math.random() * other2.size())));
        }

        for (int i = 0; i < size; i++) {
            int whichMod = (int) (Math.random() * 2.0);
            if (whichMod == 0) {
                ModuleElement el;
                // size is at most the longer parent's length, so whenever one parent has no
                // element at i the other does.
                if (i < size())
                    el = get(i);
                else
                    el = other3.get(i);
                mod.add(el);

            } else {
                ModuleElement el;
                if (i < other3.size())
                    el = other3.get(i);
                else
                    el = get(i);
                mod.add(el);
            }
        }

        // overlap parameter
        if (((int) (Math.random() * 2.0)) == 0) {
            mod.$overlap = this.$overlap;
        } else {
            mod.$overlap = other.$overlap;
        }

        // penalisation parameter
        if (((int) (Math.random() * 2.0)) == 0) {
            mod.$penalize = this.$penalize;
        } else {
            mod.$penalize = other.$penalize;
        }

        // size parameter
        int sizeRand = (int) (Math.random() * 3.0);
        if (sizeRand == 0) {
            mod.$size = this.$size;
        } else if (sizeRand == 1) {
            mod.$size = other.$size;
        } else {// calculate average size
            // Averaged sizes are snapped to the nearest allowed value. On a tie the strict
            // comparison keeps the earlier, smaller value, e.g. 100 and 400 average to 250, which
            // gives 200.
            double newSize = (this.$size + other.$size) / 2.0;
            // the selected size of the cluster
            double min = MAXSIZE;
            for (int i = 0; i < ALLSIZES.length; i++)
                if (Math.abs(ALLSIZES[i] - newSize) < min) {
                    min = Math.abs(ALLSIZES[i] - newSize);
                    mod.$size = (int) ALLSIZES[i];
                }
        }

        return mod;
    }

    /**
     * Method to mutate a <code>ModuleInstanceList</code>. Every factor in the cluster has a
     * probability <code>mutationProbability</code> of mutating.
     *
     * @param mutationProbability Probability of an arbitrary factor to mutate
     * @param factorList          List of all available factors
     */

    public void mutateParameterless(double mutationProbability, ArrayList factorList) {
        for (int i = 0; i < size(); i++) {
            if (Math.random() < mutationProbability) {
                // a possible replacing factor
                int nr = (int) (Math.random() * factorList.size());
                // The replacement is the factorList object itself and is shared with that list.
                ModuleElement nieuwEl = (ModuleElement) factorList.get(nr);
                this.set(i, nieuwEl);
            }
        }

        // a possible factor removal
        if (size() > MINLENGTH) {
            if (Math.random() < mutationProbability) {
                this.remove((int) (Math.random() * this.size()));
            }
        }

        if (size() < MAXLENGTH) {
            if (Math.random() < mutationProbability) {
                // a possible extra factor
                int nr = (int) (Math.random() * factorList.size());
                ModuleElement nieuwEl = (ModuleElement) factorList.get(nr);
                this.add(nieuwEl);
            }
        }


        if (Math.random() < mutationProbability) {
            // a possible size change
            // the new target size
            double newSize = Math.exp(Math.log(MINSIZE) + Math.random() * Math.log(MAXSIZE / MINSIZE));
            // the selected size of the cluster
            double min = MAXSIZE;
            for (int i = 0; i < ALLSIZES.length; i++)
                if (Math.abs(ALLSIZES[i] - newSize) < min) {
                    min = Math.abs(ALLSIZES[i] - newSize);
                    $size = (int) ALLSIZES[i];
                }
        }

        // penalisation parameter
        if (Math.random() < mutationProbability)
            $penalize = !$penalize;

        // overlap parameter
        if (Math.random() < mutationProbability)
            $overlap = !$overlap;

    }

    /**
     * Returns an <code>ArrayList</code> of shorter modules, each one a copy of
     * this module with a single factor deleted from the list.
     */

    public ArrayList getShorterModules() {
        ArrayList l = new ArrayList();
        // A module at or below MINLENGTH yields an empty list. Otherwise there are size() copies,
        // each one element shorter.
        if (size() > ModuleInstanceList.MINLENGTH) {
            for (int i = 0; i < size(); i++) {
                ModuleInstanceList m = new ModuleInstanceList(getGenLijst());
                for (int j = 0; j < size(); j++)
                    if (i != j) m.add(get(j));
                // The search parameters are copied but the score is not, so each shorter module
                // needs rescoring.
                m.$size = this.$size;
                m.$overlap = this.$overlap;
                m.$penalize = this.$penalize;
                l.add(m);
            }
        }
        return l;
    }
}
