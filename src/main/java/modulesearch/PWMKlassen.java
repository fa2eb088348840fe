package modulesearch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 *
 * Stelt een PWM compare file voor.
 * Die file is een lijst van motifpaartjes die behoren tot dezelfde groep.
 *
 */
public class PWMKlassen {

    /**
     * Holds PWMGroep objects; after readFromMotifComparisonFile no two groups share a
     * ModuleElement, so each element has at most one group.
     */
    private ArrayList list;
    
    public PWMKlassen() {
        list = new ArrayList();
    }
    
    public ListIterator listIterator() {
        return list.listIterator();
    }
    
    public void add(PWMGroep g) {
        list.add(g);
    }
    
    public int size() {
        return list.size();
    }

    public PWMGroep get(int nr) {
        return (PWMGroep)list.get(nr);
    }

    public void remove(int nr) {
        list.remove(nr);
    }
    
    /**
     * Each non-comment line needs at least three tabs; its first and third tab-separated fields
     * become a two-element group. Example: "A\tx\tB\t0.7" gives the group A, B. An empty line or
     * one with fewer tabs raises StringIndexOutOfBoundsException.
     */
    public void readFromMotifComparisonFile(String path) throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            String inString = "";
            while (inString != null) {
                inString = in.readLine();
                // At end of file readLine returns null and charAt throws NullPointerException; the
                // catch below treats that as the normal end of reading.
                while (inString.charAt(0) == '#') { //skip comment lines
                    inString = in.readLine();
                }
                //haal eerste motifnaam en derde tab-gescheiden veld op en maak groep aan
                int posi = 0;
                boolean found1 = false;
                while (!found1) {
                    if(inString.charAt(posi) == '\t') {
                        String fac1 = inString.substring(0, posi);
                        found1 = true;
                        boolean found2 = false;
                        int posj = posi + 1;
                        while (!found2) {
                            if(inString.charAt(posj) == '\t') {
                                found2 = true;
                                boolean found3 = false;
                                int posk = posj + 1;
                                while (!found3) {
                                    if(inString.charAt(posk) == '\t') {
                                        found3 = true;
                                        String fac2 = inString.substring(posj + 1, posk);
                                        //create PWMGroep de ModuleElements fac1, fac2
                                        PWMGroep g = new PWMGroep();
                                        g.add(new ModuleElement(fac1));
                                        g.add(new ModuleElement(fac2));
                                        this.add(g);
                                    }
                                    posk++;
                                }
                            }
                            posj++;
                        }
                    }
                    posi++;
                }
            }
        }
        catch (NullPointerException NPExc) {} //einde van de file bereikt (readLine gaf null)
        // The file is also closed when a short line stops the reading.
        finally {in.close();}
        // Self-pairs go first; otherwise compactList would keep a group holding the same element
        // twice.
        deleteSelfEqualElements();
        compactList();
    }
    
    /**
    Schrijft deze PWMKlassen weg in de file met de naam path
     */
    public void writeToMotifComparisonFile(String path) throws IOException {
        // Each group is written as a chain of consecutive pairs in the field layout the reader
        // parses. A group A, B, C gives "A\t\tB\t\t0" and "B\t\tC\t\t0", which read back into one
        // group. A one-element group writes no line.
        BufferedWriter uit = new BufferedWriter(new FileWriter(path));
        
        Iterator it = listIterator();
        while(it.hasNext()) {
            PWMGroep g = (PWMGroep)it.next();
            Iterator it_g = g.listIterator();
            ModuleElement el1 = (ModuleElement)it_g.next();
            while (it_g.hasNext()) {
                ModuleElement el2 = (ModuleElement)it_g.next();
                //schrijf opeenvolgende paren tab-gescheiden weg, met score 0
                uit.write(el1.getTF() + "\t" + "\t" + el2.getTF() + "\t" + "\t" + "0" + "\n");
                el1 = el2;
            }
        }
        
        uit.close();
    }
    
    //verwijder alle PWMGroepen met de grootte 2 die elk enkel dezelfde ModuleElement
    //bevatten
    //zo'n PWMGroepen kunnen ontstaan bij het lezen
    //volgens readFromMotifComparisonFile
    private void deleteSelfEqualElements() {
        // The loop ends when get runs past the last group and throws IndexOutOfBoundsException.
        int it = 0;
        boolean atEind = false;
        while (!atEind) {
            try {
                PWMGroep g = this.get(it);
                boolean gevonden = false;
                if (g.size() == 2) {
                    ModuleElement el1 = g.get(0);
                    ModuleElement el2 = g.get(1);
                    if (el1.equals(el2)) {
                        this.remove(it);
                        gevonden = true;
                    }
                }
                // After a removal the index stays put, because the next group has shifted into it.
                if (!gevonden) {it ++;}
            }
            catch (IndexOutOfBoundsException Exc) {
                atEind = true;
            }
        }
    }
    
    //compact alle groepen, verwijder dubbele groepen, maak alle groepen zo groot mogelijk
    private void compactList() {
        // Once group itG1 is done, no later group shares an element with it, so in the end all
        // groups are disjoint.
        int itG1 = 0;
        boolean atEindG1 = false;
        while (!atEindG1) {
            try {
                PWMGroep g1 = this.get(itG1);
                
                boolean atEindEl = false;
                int itEl = 0;
                while (!atEindEl) {
                    try {
                        ModuleElement el = g1.get(itEl);
                        
                        //heb een el
                        //overloop alle volgende groepen g2 en kijk of g2 el bevat
                        //indien wel, voeg alle elementen die g2 bevat maar g1 niet in in g1
                        //en verwijder g2
                        int itG2 = itG1 + 1;
                        // Only groups after g1 are scanned; earlier ones already absorbed every
                        // group sharing an element with them.
                        boolean atEindG2 = false;
                        while (!atEindG2) {
                            try {
                                PWMGroep g2 = this.get(itG2);
                                if (g2.containsModuleElement(el)) {
                                    //voeg modelementen toe die enkel in g2 voorkomen
                                    Iterator it = g2.listIterator();
                                    while (it.hasNext()) {
                                        ModuleElement modEl = (ModuleElement)it.next();
                                        // g1.add appends, so elements taken from g2 are visited
                                        // later in this same element loop; chains like A-B, B-C,
                                        // C-D end in one group.
                                        if (!g1.containsModuleElement(modEl)) {g1.add(modEl);}
                                    }
                                    // itG2 is not advanced, because the next group moves into this
                                    // index.
                                    this.remove(itG2);
                                }
                                else { //werk verder met itG2
                                    itG2 ++;
                                }
                            }
                            catch (IndexOutOfBoundsException Exc) {
                                atEindG2 = true;
                            }
                        }
                        itEl ++;
                    }
                    catch (IndexOutOfBoundsException Exc) {
                        atEindEl = true;
                    }
                }
                itG1 ++;
            }
            catch (IndexOutOfBoundsException Exc) {
                atEindG1 = true;
            }
        }
    }
    
    public String toString() {
        String eind = "";
        int groepNr = 1;
        Iterator it = this.listIterator();
        while(it.hasNext()) {
            // Groups are numbered from 1.
            eind += "Groep " + groepNr + ":\n";
            groepNr ++;
            PWMGroep g = (PWMGroep)it.next();
            eind += g.toString();
        }
        return eind;
    }
    
    /**
    @return de index van de PWMGroep die de ModuleElement el bevat,
           of -1 indien deze niet voorkomt
     */
    public int indexOfGroupOfModuleElement(ModuleElement el) throws IndexOutOfBoundsException {
        // The first matching group is returned; after reading, groups are disjoint, so it is the
        // only one.
        boolean found = false;
        int index = 0;

        while(!found && index < this.size()) {
            if (this.get(index).containsModuleElement(el)) {
                found = true;
            }
            else { index ++; }
        }
        
        if (found) { return index; }
        else { return -1; }
    }
    
    /**
    Retourneert true als module mod een ModuleElement bevat
          die samen met el voorkomt in een PWMGroep.
     */
    public boolean containsModuleElementOfSameGroup(Module mod, ModuleElement el) {
        // Matching goes through areInSameGroup, so an element equal to el also counts.
        Iterator it = mod.listIterator();
        while(it.hasNext()) {
            ModuleElement testEl = (ModuleElement)it.next();
            if (areInSameGroup(testEl, el)) {
                return true;
            }
        }
        return false;
    }
    
    /**
    Retourneert true als el1 en el2 gelijk zijn of voorkomen in dezelfde PWMGroep
     */
    public boolean areInSameGroup(ModuleElement el1, ModuleElement el2) {
        // Equal elements count as the same group even when neither is in any group.
        if (el1.equals(el2)) { return true; }
        
        try {
            int index = indexOfGroupOfModuleElement(el1);
            // When el1 is in no group the index is -1, get throws IndexOutOfBoundsException, and
            // the catch turns that into false.
            PWMGroep g = get(index);
            return g.containsModuleElement(el2);
        }
        catch (IndexOutOfBoundsException Exc) {
            return false;
        }
    }
}
