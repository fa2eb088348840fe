package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * SortedModuleElementSet is een Set van ScoredModuleElements die gesorteerd zijn
 * volgens ModuleElementComparator
 *
 */
public class SortedModuleElementSet extends TreeSet {
    
    //heuristische score wordt gemaakt op basis van deze GenLijst
    private GenLijst genLijst;
    
    public GenLijst getGenLijst() {
        return genLijst;
    }
    
    /**
     Initialiseert deze SortedModuleElementSet met de ModuleElements van alle genen
     in gl, elk met hun gemiddelde score, en bij nrOfOccurences > 1 ook met hun
     2de, 3de, ... gemiddelde score.
     */
    public SortedModuleElementSet(GenLijst gl, int nrOfOccurences) {
        // TreeSet.add keeps only one of several elements the comparator rates equal, so an element
        // met in many genes may be stored once.
        super(new ModuleElementComparator());
        genLijst = gl;
        
        //voeg meanScoreOfModuleElement toe aan factorSet
        
        //initialiseer de factorSet
        Iterator gen_it = gl.listIterator();
        while (gen_it.hasNext()) {
            Gen testGen = (Gen)gen_it.next();
            //overloop alle ModuleElements van elk gen
            Iterator it = testGen.listIterator();
            while (it.hasNext()) {
                ModuleElement el = (ModuleElement)it.next();
                add (new ScoredModuleElement(el.getTF(), gl.meanScoreOfModuleElement(el)));
                
                if (nrOfOccurences > 1) {
                    for (int i = 2; i <= nrOfOccurences; i++) { //voeg 2de, 3de, ... beste score toe
                        // Extra entries get a "#i" suffix: with nrOfOccurences 3, element X yields
                        // X, X#2 and X#3, each scored by its i-th mean. Values of 1 or less add
                        // only the plain entry.
                        add (new ScoredModuleElement(el.getTF() + "#" + i, gl.nthMeanScoreOfModuleElement(el, i)));
                    }
                }
            }
        }
    }
    
    /**
     * Verwijder alle notAllowedModuleElements uit deze SortedModuleElementSet.
     */
    public void removeNotAllowedModuleElements(Module notAllowedModuleElements) {
        // The loop iterates over a copy, so removing from this set does not disturb the running
        // iterator.
        TreeSet factorSetKloon = (TreeSet)clone();
        ListIterator itM = notAllowedModuleElements.listIterator();
        while (itM.hasNext()) {
            ModuleElement m = (ModuleElement)itM.next();
            Iterator itT = factorSetKloon.iterator();
            while (itT.hasNext()) {
                ScoredModuleElement sME = (ScoredModuleElement)itT.next();
                // The TF must match exactly, so suffixed entries such as X#2 are kept.
                if (sME.getTF().equals(m.getTF())) { this.remove(sME); }
            }
        }
}
    
    /**
     Maakt een SortedModuleElement set aan met heuristische score
     die correspondeert aan de gegeven boolean
     */
    public SortedModuleElementSet createHeuristicFactorSet(int nrOfElements, boolean multipleInstancesOfSameModuleElement, Module notAllowedModuleElements) {
        SortedModuleElementSet heuristicFactorSet;
        if (!multipleInstancesOfSameModuleElement) {
            // This returns this set itself, not a copy, and notAllowedModuleElements is not
            // applied on this path.
            heuristicFactorSet = this;
        }
        else {
            // This set is rebuilt from the gene list with nrOfElements occurrences per element, so
            // removals made earlier on this set are not carried over.
            heuristicFactorSet = new SortedModuleElementSet(this.getGenLijst(), nrOfElements);
            
            //verwijder de notAllowedModuleElements uit heuristicFactorSet
            if (notAllowedModuleElements != null) {
                TreeSet heuristicFactorSetKloon = (TreeSet)heuristicFactorSet.clone();
                ListIterator itM = notAllowedModuleElements.listIterator();
                while (itM.hasNext()) {
                    ModuleElement m = (ModuleElement)itM.next();
                    Iterator itT = heuristicFactorSetKloon.iterator();
                    while (itT.hasNext()) {
                        ScoredModuleElement sME = (ScoredModuleElement)itT.next();
                        //vergelijk zonder het #-achtervoegsel
                        String fTF;
                        if (sME.getTF().indexOf("#") != -1) {
                            // Only the text before the first '#' is kept: X#2 becomes X, so every
                            // occurrence of a forbidden element is removed.
                            fTF = sME.getTF().substring(0, sME.getTF().indexOf("#"));
                        }
                        else { fTF = sME.getTF(); }
                        if (fTF.equals(m.getTF())) { heuristicFactorSet.remove(sME); }
                    }
                }
            }
        }
        return heuristicFactorSet;
    }
    
    public ArrayList toArrayList() {
        ArrayList al = new ArrayList();
        Iterator it = this.iterator();
        while(it.hasNext()) {
            // Elements come out in comparator order.
            al.add(it.next());
        }
        return al;
    }
}
