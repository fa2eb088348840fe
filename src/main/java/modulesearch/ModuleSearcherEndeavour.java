/*
 * Runs a genetic-algorithm module search over genes loaded from an SQL database and prints the
 * best module with full names. readGenesFromFile supplies the gene list, one per line, passed to
 * readFromSQLDatabase. The search settings are fixed: no penalizing, multiple instances allowed,
 * no overlap, no exclusions, population 1000, 500 survivors, 100 generations, mutation 0.1, one
 * module returned.
 */
package modulesearch;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.biojava.bio.BioException;
import org.biojava.utils.ParserException;

public class ModuleSearcherEndeavour
{

	public ModuleInstanceList run (String classesFile, String inputFile,
				int nrFactors, int bpWindow, String database, String table, String user, String pass)
						throws FileNotFoundException, IOException, ParserException, BioException
	{
		PWMKlassen PWMK=new PWMKlassen();
		//Read motif comparison file
		PWMK.readFromMotifComparisonFile(classesFile);

		GenLijst PGL=new GenLijst();
		ArrayList genes=readGenesFromFile(inputFile);
		PGL.readFromSQLDatabase(database,table,user,pass,genes, true);

		//Do a genetic algorithm search
		TreeList ModList=PGL.geneticAlgorithmSearch(PWMK,nrFactors,bpWindow,false,true,false,null,1000,500,100,0.1,1,true);
		ModuleInstanceList Mod=(ModuleInstanceList)ModList.first();

		return(Mod);
	}


	private static void printUsage()
	{
		System.out.println("usage: java modulesearch.ModuleSearcherEndeavour inputgenesFile MotifComparisonFile " +
			"nrFactors bpWindow database table user password");
	}

	/**
	 * Argument order differs from run's: genes file, motif comparison file, factor count, window,
	 * then database, table, user, password, which are passed again for the full-name output.
	 */
	public static void main(String args[])
	{
		try
		{
				ModuleSearcherEndeavour ms=new ModuleSearcherEndeavour();
			System.out.println(ms.run(args[1],args[0],new Integer(args[2]).intValue(),new Integer(args[3]).intValue(),args[4],args[5],args[6],args[7]).
																toStringWithFullName(args[4],args[5],args[6],args[7]));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Each line, empty ones included, becomes one list entry in file order.
	 */
	public static ArrayList readGenesFromFile(String path) throws FileNotFoundException, IOException
	{
		BufferedReader in= new BufferedReader (new FileReader(path));
		ArrayList l=new ArrayList();
		String inString;
		inString = in.readLine();
		while (inString!=null)
		{
				l.add(inString);
				inString=in.readLine();
		}
		in.close();
		return(l);
	}
}
