/*
 * Searches gene data read from a GFF file for the best-scoring modules of motifs, or scores one
 * given module. main parses options with jargs, requires input, classes and output, fills
 * defaults, and then either calls run or reads the GFF and calls scoreModule itself. run reads the
 * motif comparison classes, builds or reuses a GenLijst, turns the exclude string into a Module,
 * runs a genetic-algorithm or A* search, and writes each returned module list as GFF numbered from
 * 1. The first list of the search result is printed and returned.
 */
package modulesearch;

import jargs.gnu.CmdLineParser;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.biojava.bio.BioException;
import org.biojava.utils.ParserException;

public class ModuleSearcher
{
	/**
	 * Pass gl to reuse an already loaded gene list; inputFile and noLog are then unused. Checked
	 * exceptions from reading, searching or writing propagate to the caller.
	 */
	public ModuleInstanceList run (String classesFile, String inputFile, String excludePWMs, boolean genalgs,
						int nrOfElements, int size, boolean penalize, boolean multipleInstances, boolean overlap,
						int populationSize, int nrOfSurvivors, int nrOfGenerations, double mutationProbability,
						double heuristic, boolean stopFirst, int maxIter, boolean startSimple, String outputFile,
						GenLijst gl, boolean noLog, int nrOfModulesReturned)
						throws FileNotFoundException, IOException, ParserException, BioException
	{
		// Motif classes are read first because both search methods take PWMK.
		PWMKlassen PWMK=new PWMKlassen();
		// print followed by println keeps "done" on the same line as the progress message.
		System.out.print("Reading Motif Comparison file...");
		//Read motif comparison file
		PWMK.readFromMotifComparisonFile(classesFile);
		System.out.println("done");

		GenLijst PGL;
		//Read gff file, if GenLijst not specified (otherwise read from GenLijst)
		if (gl==null)
		{
			PGL=new GenLijst();
			System.out.print("Reading GFF file...");
			PGL.readFromGff(inputFile,noLog);
			System.out.println("done, read " + PGL.size() + " genes.");
		} else
		{
			PGL=gl;
		}

		//Read in the factors that need to be excluded
		Module exclMod=null;
		// A null or empty string leaves exclMod null, which both searches receive as is; otherwise
		// each comma-separated name is trimmed, e.g. "A, B" gives elements A and B, though the
		// echoed names are untrimmed.
		if (excludePWMs!=null && !excludePWMs.equals(""))
		{
			String[] exclArr=excludePWMs.split(",");
			exclMod=new Module();
			System.out.println("We are excluding the following factors:");
			for(int i=0;i<exclArr.length;i++)
			{
				System.out.println(exclArr[i]);
				exclMod.add(new ModuleElement(exclArr[i].trim()));
			}
		}

		TreeList ModList;
		ModuleInstanceList Mod1;
		// If we are doing a genetic algorithm search
		if (genalgs)
		{
			//Do a genetic algorithm search
			ModList=PGL.geneticAlgorithmSearch(PWMK,nrOfElements,size,penalize,multipleInstances,overlap,exclMod,
										populationSize,nrOfSurvivors,nrOfGenerations,mutationProbability,
										nrOfModulesReturned,false);
			// The first entry of the returned TreeList is taken as the module list printed and
			// returned.
			Mod1=(ModuleInstanceList) ModList.first();

		} else
		{
			// Do an A* search
			ModList=PGL.ASterSearch(PWMK,nrOfElements,size,penalize,multipleInstances,heuristic,stopFirst,
										maxIter,overlap,startSimple,exclMod,nrOfModulesReturned);
			// Same selection for the A* result; nrOfModulesReturned is handed to both searches.
			Mod1=(ModuleInstanceList) ModList.first();
		}


		// Write the list of modules to a gff-file
		System.out.println(Mod1);
		// Every module list is appended to one string with its 1-based number passed to toGFF,
		// then written in a single write.
		String gffString="";
		int nr=0;
		// The loop walks the whole TreeList, so the file holds all returned lists, not only Mod1.
		Iterator it=ModList.listIterator();
		while (it.hasNext())
		{
			ModuleInstanceList Mod=(ModuleInstanceList)it.next();
			nr++;
			gffString+=Mod.toGFF(nr);
		}
		// FileWriter without append replaces any existing output file.
		BufferedWriter uit=new BufferedWriter(new FileWriter(outputFile));
		uit.write(gffString);
		uit.close();



		// Only the first list is returned; the others exist only in the written file.
		return (Mod1);
	}


	/**
	 * Shown by main on an option parse error and when input, output or classes is missing.
	 */
	private static void printUsage()
	{
		System.out.println("usage: java modulesearch.ModuleSearcher");
		System.out.println("[{-f,--input} GFF formatted input file]");
		System.out.println("[{-c,--classes} MotifComparison output file]");
		System.out.println("[{-o,--output} GFF formatted output file]");
		System.out.println("[{-n,--nrofelements} number of motifs in a module (default = 5)]");
		System.out.println("[{-s,--size} maximum size in basepairs (default = 200bp)]");
		System.out.println("[{-h,--heuristic} which heuristic (h = -1: real, default; h = 0; h > 0; -1 < h < 0)]");
		System.out.println("[{-v,--overlap} overlap allowed]");
		System.out.println("[{-m,--multiple} multiple copies of the same motif allowed]");
		System.out.println("[{-e,--exclude} comma separated string of motifs to exclude, e.g. \"M00173-V$AP1_Q2,M00158-V$COUP_01\"]");
		System.out.println("[{-p,--penalizeshort} penalize 'incomplete' cis-regulatory modules]");
		System.out.println("[{-g,--geneticalgorithms} use a genetic algorithm search (default: use A*search)]");
		System.out.println("[{-t,--stopfirst} stop at the first solution found (by an A*search algorithm)]");
		System.out.println("[{-i,--maxiter} maximum number of iterations (only in A*search algorithm) (default = 0, no maximum)]");
		System.out.println("[{-q,--startsimple} start with a SimpleSearch solution (only in A*search algorithm)]");
		System.out.println("[{-x,--mutationprobability} probability of mutation (only in genetic algorithm search) (default = 0.10)]");
		System.out.println("[{-z,--nrofgenerations} number of generations (in genetic algorithm search) (default = 50)]");
		System.out.println("[{-a,--populationsize} population size (in genetic algorithm search) (default = 1000)]");
		System.out.println("[{-b,--nrofsurvivors} number of survivors in each generation (in genetic algorithm search) (default = 500)]");
		System.out.println("[{-S,--scoremodule} instead of searching for the best module, score the given module]");
		System.out.println("[{-L,--nolog} do not take the logarithm of the scores in the GFF formated input file " +
		"(i.e. consider the logarithm as allready taken)]");
		System.out.println("[{-y,--nrmods} number of top scoring modules to return]");
	}

	/**
	 * Exits with status 2 on a parse error or a missing required option; any later exception is
	 * printed and main returns normally.
	 */
	public static void main(String args[])
	{
		// Each option has a short and a long flag; getOptionValue gives null for one not given,
		// which the default block below replaces.
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option input = parser.addStringOption('f', "input");
		CmdLineParser.Option classes = parser.addStringOption('c', "classes");
		CmdLineParser.Option output = parser.addStringOption('o', "output");
		CmdLineParser.Option nrOfElements = parser.addIntegerOption('n', "nrofelements");
		CmdLineParser.Option size = parser.addIntegerOption('s', "size");
		CmdLineParser.Option heuristic = parser.addDoubleOption('h', "heuristic");
		CmdLineParser.Option overlap = parser.addBooleanOption('v', "overlap");
		CmdLineParser.Option multiple = parser.addBooleanOption('m', "multiple");
		CmdLineParser.Option penalize = parser.addBooleanOption('p', "penalizeshort");
		CmdLineParser.Option genalgs = parser.addBooleanOption('g', "geneticalgorithms");
		CmdLineParser.Option exclude = parser.addStringOption('e', "exclude");
		CmdLineParser.Option stopfirst = parser.addBooleanOption('t', "stopfirst");
		CmdLineParser.Option maxiter = parser.addIntegerOption('i', "maxiter");
		CmdLineParser.Option startsimple = parser.addBooleanOption('q', "startsimple");
		CmdLineParser.Option mutationprob = parser.addDoubleOption('x', "mutationprobability");
		CmdLineParser.Option nrofgen = parser.addIntegerOption('z', "nrofgenerations");
		CmdLineParser.Option popsize = parser.addIntegerOption('a', "populationsize");
		CmdLineParser.Option nrofsurv = parser.addIntegerOption('b', "nrofsurvivors");
		CmdLineParser.Option scoremodule = parser.addStringOption('S', "scoremodule");
		CmdLineParser.Option noLog = parser.addBooleanOption('L', "nolog");
		CmdLineParser.Option nrOfModulesReturned = parser.addIntegerOption('y', "nrmods");


		try  {
			parser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			// The parser's message is shown before the usage text.
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		// Extract the values entered for the various options..
		String inputValue = (String)parser.getOptionValue(input);
		// The casts match each option's declared type; a malformed number already fails in parse
		// and takes the exit-2 path.
		String outputValue = (String)parser.getOptionValue(output);
		String classesValue = (String)parser.getOptionValue(classes);
		Integer nrOfElementsValue = (Integer)parser.getOptionValue(nrOfElements);
		Integer sizeValue = (Integer)parser.getOptionValue(size);
		Double heurValue = (Double)parser.getOptionValue(heuristic);
		Boolean overlapValue = (Boolean)parser.getOptionValue(overlap);
		Boolean multipleValue = (Boolean)parser.getOptionValue(multiple);
		String excludeValue = (String)parser.getOptionValue(exclude);
		Boolean penalizeValue = (Boolean)parser.getOptionValue(penalize);
		Boolean genalgsValue = (Boolean)parser.getOptionValue(genalgs);
		Boolean stopfirstValue = (Boolean)parser.getOptionValue(stopfirst);
		Integer maxiterValue = (Integer)parser.getOptionValue(maxiter);
		Boolean startsimpleValue = (Boolean)parser.getOptionValue(startsimple);
		Double mutprobValue = (Double)parser.getOptionValue(mutationprob);
		Integer nrofgenValue = (Integer)parser.getOptionValue(nrofgen);
		Integer popsizeValue = (Integer)parser.getOptionValue(popsize);
		Integer nrofsurvValue = (Integer)parser.getOptionValue(nrofsurv);
		String scoremoduleValue = (String)parser.getOptionValue(scoremodule);
		Boolean nologValue = (Boolean)parser.getOptionValue(noLog);
		Integer nrOfModulesValue = (Integer)parser.getOptionValue(nrOfModulesReturned);


		// All three are required even with -S, where the classes file is never read.
		if (inputValue==null || outputValue==null || classesValue==null)
		{
			printUsage();
			System.exit(2);
		}

		//set defaults of options that have not been given real values now.
		if (sizeValue == null) { sizeValue = new Integer("200"); }
		// Defaults for omitted options: size 200, 5 elements, heuristic -1, 500 generations,
		// population 200, 100 survivors, mutation 0.1, maxiter 0, one module returned, and every
		// boolean false.
		if (nrOfElementsValue == null) { nrOfElementsValue = new Integer("5"); }
		if (heurValue == null) { heurValue = new Double("-1d"); }
		if (overlapValue == null) { overlapValue = new Boolean("false"); }
		if (multipleValue == null) { multipleValue = new Boolean("false"); }
		if (penalizeValue == null) { penalizeValue = new Boolean("false"); }
		if (genalgsValue == null) { genalgsValue = new Boolean("false"); }
		if (stopfirstValue == null) { stopfirstValue = new Boolean("false"); }
		if (maxiterValue == null) { maxiterValue = new Integer("0"); }
		if (startsimpleValue == null) { startsimpleValue = new Boolean("false"); }
		if (mutprobValue == null) { mutprobValue = new Double("0.1"); }
		if (nrofgenValue == null) { nrofgenValue = new Integer("500"); }
		if (popsizeValue == null) { popsizeValue = new Integer("200"); }
		if (nrofsurvValue == null) { nrofsurvValue = new Integer("100"); }
		if (nologValue == null) { nologValue = new Boolean("false"); }
		if (nrOfModulesValue == null) { nrOfModulesValue = new Integer("1"); }

		try
		{
			// Search for the best module, unless a module to score is given
			if (scoremoduleValue==null)
			{
				// gl is passed as null so run reads the GFF itself; the returned list is discarded
				// since results go to the output file.
				ModuleSearcher ms=new ModuleSearcher();
				ms.run(classesValue,inputValue,excludeValue,genalgsValue,nrOfElementsValue.intValue(),sizeValue.intValue(),
										penalizeValue.booleanValue(),multipleValue.booleanValue(),overlapValue.booleanValue(),
										popsizeValue.intValue(),nrofsurvValue.intValue(),nrofgenValue.intValue(),
										mutprobValue.doubleValue(),heurValue.doubleValue(),stopfirstValue.booleanValue(),
										maxiterValue.intValue(),startsimpleValue.booleanValue(),outputValue,null,
										nologValue.booleanValue(),nrOfModulesValue.intValue());
			} else
			{
				// Scoring mode reads the GFF here because run is not called.
				GenLijst PGL=new GenLijst();
				System.out.print("Reading GFF file...");
				PGL.readFromGff(inputValue,nologValue.booleanValue());
				System.out.println("done, read " + PGL.size() + " genes.");

				Module mod= new Module();
				// One character is stripped from each end and the rest split on commas, e.g.
				// "[A,B]" gives A and B; each trimmed name is echoed.
				String[] modA=scoremoduleValue.substring(1,scoremoduleValue.length()-1).split(",");
				for(int i=0;i<modA.length;i++)
				{
					System.out.println(modA[i].trim());
					mod.add(new ModuleElement(modA[i].trim()));
				}
				// Only size, penalize and overlap affect scoring; search and exclude options are
				// ignored in this mode.
				ModuleInstanceList ml=PGL.scoreModule(mod, sizeValue.intValue(), penalizeValue.booleanValue(),
																										overlapValue.booleanValue());
				ml.writeToGFF(outputValue);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
