/*
 * Holds an ordered group of ModuleElement objects with positional access, membership testing
 * through equals, a newline-separated text form and a lookup of the element whose TF name sorts
 * first.
 */
package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class PWMGroep
{
	// This class is for handling a group of PWMs

	private ArrayList list;

	public PWMGroep()
	{
		list= new ArrayList();
	}

	public ListIterator listIterator()
	{
		return list.listIterator();
	}

	public void add(ModuleElement el)
	{
		list.add(el);
	}

	public int size()
	{
		return list.size();
	}

	public ModuleElement get (int nr)
	{
		return ((ModuleElement) list.get(nr));
	}

	public String toString()
	{
		String eind="";
		Iterator it=listIterator();
		while (it.hasNext())
		{
			eind+=((ModuleElement)it.next()).toString()+"\n";
		}
		return (eind);
	}
	/**
	 * Stops at the first equal element; an empty group gives false.
	 */
	public boolean containsModuleElement(ModuleElement mod)
	{
		boolean found=false;
		Iterator it=listIterator();
		ModuleElement testMod;
		while (it.hasNext() && !found)
		{
			testMod=(ModuleElement)it.next();
			found|=testMod.equals(mod);
		}
		return found;
	}

	// Returns the element whose TF name sorts first, or null if the group is empty
	public ModuleElement firstModuleElement()
	{
		if (size()==0)
			return(null);
		ModuleElement mod=get(0);
		Iterator it=listIterator();
		ModuleElement testMod;
		while (it.hasNext())
		{
			testMod=(ModuleElement)it.next();
			// Strict less-than keeps the earliest of tied names, e.g. TFs B, A, A return the first
			// A.
			if (testMod.getTF().compareTo(mod.getTF())<0)
			{
				mod=testMod;
			}
		}
		return(mod);
	}
}
