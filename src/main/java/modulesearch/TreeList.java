package modulesearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ListIterator;

/**
 *
 * TreeList is gelijkwaardig aan TreeSet, maar heeft expliciet opgehaalde index
 */
 public class TreeList implements Cloneable {
    
    private Comparator comparator;
    /**
     * Kept sorted by comparator; it changes only through add, addUnique and removals, and none of
     * these breaks the order.
     */
    private ArrayList list;
    
    public TreeList(Comparator comp) {
        comparator = comp;
        list = new ArrayList();
    }
    
    public void add(Object o) {
        // Inserting at getAddIndex keeps the list sorted.
        list.add(getAddIndex(o), o);
    }
    
    //wrkt enkel indien this gesorteerd blijft
    public void addUnique(Object o) {
        int index = getAddIndex(o);
        // o is added unless the element at its insertion index compares equal to it: getAddIndex
        // gives an equal element's own index.
        if ((index >= size() || index < 0) || (comparator.compare(list.get(index), o) != 0)) {
            //niet dubbel
            list.add(getAddIndex(o), o);
        }
    }
    
    public void remove(int index) {
        list.remove(index);
    }
    
    public ListIterator listIterator() {
        return list.listIterator();
    }
    
    public boolean isEmpty() {
        return list.isEmpty();
    }
    
    /**
     * Returns null on an empty list.
     */
    public Object first() {
        if (list.isEmpty()) { return null; }
        else { return list.get(0); }
    }
    
    public int size() {
        return list.size();
    }
    
    public Object get(int index) {
        return list.get(index);
    }
    
    //Find position to add the argument by binary search, using the comparator.
    
    protected int getAddIndex(Object o) {
        //invariant:
        //0 <= begin <= end <= size, begin < midden < end
        //orde(nummer_voor_begin_index) < o < orde(nummer_op_end_index) OFTEWEL:
        //er zijn begin=end dingen kleiner dan o
        //list.get(middle) is op dezelfde plaats als o of op een kleinere plaats
        //=> middle is mogelijke kandidaat voor begin
        int begin = 0;
        // Example: in [1, 3, 5], o = 4 gives 2, o = 0 gives 0 and o = 6 gives 3.
        int end = list.size();
        // (end - begin) / 2 + begin stays in int range where (begin + end) / 2 could overflow.
        int middle = (end - begin) / 2 + begin;
        
        // An empty list gives index 0.
        if (this.isEmpty()) {return 0;}
        else {
            //kies nieuw middle tussen begin en middle / end en middle
            while (Math.abs(begin - end) > 1) {
                if (comparator.compare(list.get(middle), o) <= 0) {
                    //list.get(middle) <= o => begin = middle, middle is nieuwe begin kandidaat
                    //{} <= o
                    begin = middle;
                    middle = (end - begin) / 2 + begin;
                }
                else { //list.get(middle) > o => end = middle, middle is nieuwe end kandidaat
                    //{} > o, begin = begin, end < end
                    end = middle;
                    middle = (end - begin) / 2 + begin;
                }
            }
        }
        
        //kies een van de resterende begin en end kandidaten
        if (comparator.compare(list.get(begin), o) < 0) {
            //list.get(begin) komt voor of na o
            //hier komt IMPLICIET het geval bij dat begin=end geldt #begin # o # end
            return end; //klopt zowel als end kandidast, als wanneer begin=end
        }
        else { //list.get(begin) komt op o
            return begin;
        }
    }
    
    /**
     * The copy shares the comparator and the element objects; only the list is new.
     */
    public Object clone() {
        TreeList tList = new TreeList(comparator);
        
        ListIterator it = listIterator();
        while(it.hasNext()) {
            tList.add(it.next());
        }
        
        return tList;
    }
    
    public void remove(Object o) {
        // Removes by equals, not by the comparator.
        list.remove(o);
    }
    
    public String toString() {
        String uit = "";
        
        ListIterator it = listIterator();
        while(it.hasNext()) {
            // Works only when every element is a ScoredModule; any other element raises
            // ClassCastException.
            ScoredModule mod = (ScoredModule)it.next();
            uit += mod.toString() + "\n";
        }
        
        return uit;
    }
    
    public void deleteAllAfter(Object o) {
        // Cuts from o's insertion index on: in [1, 3, 5], o = 4 leaves [1, 3] and o = 3 leaves
        // [1].
        int index = getAddIndex(o);
        while(size() > index) {
            remove(size() - 1);
        }
    }
    
    /**
     * Keeps the first index elements, the lowest in comparator order; a list no longer than index
     * is unchanged.
     */
    public void selectTop(int index) {
        while (size() > index) {
            remove(size() - 1);
        }
    }
}
