/*
 * Reads a list of gene ids, plus an optional list of negative genes, and loads their data from a
 * database into GenLijst objects. It then builds a starting population by running
 * geneticAlgorithmSearch once for each combination of element count, cluster size, overlap and
 * penalisation, keeping only results that are far enough from those already kept. That population
 * is handed to parameterlessGeneticAlgorithmSearch. main parses the command line and calls run.
 */
package modulesearch;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class <code>ModuleMiner</code>
 */
public class ModuleMiner {
    public ModuleMiner() {
    }

    // reads in Ensembl gene ids from text file (one id per line)
    public static ArrayList readGenesFromFile(String path) throws FileNotFoundException, IOException {
        // Each line becomes one list entry, untrimmed and in file order, so a blank line adds an
        // empty string; an empty file gives an empty list.
        BufferedReader in = new BufferedReader(new FileReader(path));
        ArrayList l = new ArrayList();
        String inString = in.readLine();

        while (inString != null) {
            l.add(inString);
            inString = in.readLine();
        }
        in.close();

        return l;
    }

    /**
     * Always returns null; the real output comes from parameterlessGeneticAlgorithmSearch, which
     * receives outputPrefix and writes per-generation files from it.
     */
    public ModuleInstanceList run(String inputFile, String excludePWMs, String database,
                                  String outputPrefix, String negativeFile)
            throws FileNotFoundException, IOException {
        // MySQL connection parameters; the host is the system property modulesearch.host
        String host = System.getProperty("modulesearch.host", "jdbc:mysql://203.0.113.10/");
        String user = "DB_USER";
        String pass = "DB_PASSWORD";
        String db = "modulescanner";

        PWMKlassen PWMK = new PWMKlassen();
        GenLijst PGL = new GenLijst();
        System.out.println("Reading gene data...");
        ArrayList genes = readGenesFromFile(inputFile);
        // The connection URL is host followed directly by the database name, so a host given
        // through the system property must end with its own separator, as the default does.
        PGL.readFromSQLDatabase(host + db, database, user, pass, genes, false);
        // When no negative file is given this stays an empty GenLijst, and it is still passed to
        // the final search.
        GenLijst negativeGenes = new GenLijst();
        if (negativeFile != null) {
            System.out.println("Reading negative gene data...");
            ArrayList nGenes = readGenesFromFile(negativeFile);
            negativeGenes.readFromSQLDatabase(host + db, database, user, pass, nGenes, false);
        }

        Module exclMod = null;
        // A null or empty exclude string leaves exclMod null; otherwise the string is split on
        // commas and each part trimmed, so "A, B" yields the two elements A and B.
        if (excludePWMs != null && !excludePWMs.equals("")) {
            String[] exclArr = excludePWMs.split(",");
            exclMod = new Module();
            System.out.println("We are excluding the following factors:");
            for (int i = 0; i < exclArr.length; i++) {
                System.out.println(exclArr[i]);
                exclMod.add(new ModuleElement(exclArr[i].trim()));
            }
        }

        // These four arrays give 4 * 4 * 2 * 2 = 64 parameter combinations, and each combination
        // runs one full genetic search.
        int[] nrOfElements = {3, 4, 5, 6};
        int[] size = {100, 200, 400, 1000};
        boolean[] overlap = {false, true};
        boolean[] penalisation = {false, true};
        TreeList modules = new TreeList(new ModuleComparator());

        for (int i = 0; i < nrOfElements.length; i++) {
            for (int j = 0; j < size.length; j++) {
                for (int k = 0; k < overlap.length; k++) {
                    for (int l = 0; l < penalisation.length; l++) {
                        System.out.println("Executing geneticAlgorithmSearch with parameters [" + nrOfElements[i] + ", " + size[j] + ", " + overlap[k] + ", " + penalisation[l] + "]");
                        TreeList res = PGL.geneticAlgorithmSearch(PWMK, nrOfElements[i], size[j], penalisation[l], true, overlap[k], exclMod, 400, 200, 100, 0.1, 200, true);
                        for (Iterator it = res.listIterator(); it.hasNext(); ) {
                            ModuleInstanceList m = (ModuleInstanceList) it.next();
                            // The parameters of this run are stamped onto each result before
                            // copying, so they travel into the final search with the module.
                            m.$size = size[j];
                            m.$overlap = overlap[k];
                            m.$penalize = penalisation[l];
                            // The copy is tied to PGL and holds new elements built only from each
                            // factor name, so the starting population shares no element objects
                            // with the search results.
                            ModuleInstanceList mnew = new ModuleInstanceList(PGL);
                            for (Iterator itm = m.listIterator(); itm.hasNext(); ) {
                                ModuleElement mel = (ModuleElement) itm.next();
                                mnew.add(new ModuleElement(mel.getTF()));
                            }
                            mnew.setScore(m.getScore());
                            mnew.$size = m.$size;
                            mnew.$overlap = m.$overlap;
                            mnew.$penalize = m.$penalize;

                            // The new module is kept only if its distance to every module already
                            // kept is at least 2; one close match rejects it, and the loop still
                            // scans the rest without effect.
                            boolean insert = true;
                            for (Iterator it2 = modules.listIterator(); it2.hasNext(); ) {
                                Module m2 = (Module) it2.next();
                                if (mnew.distance(m2) < 2)
                                    insert = false;
                            }
                            if (insert)
                                modules.add(mnew);
                        }
                    }
                }
            }

        }

        System.out.println("total nr of modules in starting population: " + modules.size());
        System.out.println();
        System.out.println("Executing ModuleMiner genetic algorithm search");
        // The deduplicated population built above is the starting population for this search,
        // together with the exclusions and the negative genes.
        PGL.parameterlessGeneticAlgorithmSearch(PWMK, exclMod, 400, 200, 0.1,
                100, modules, host, user, pass, database,
                outputPrefix, negativeGenes);

        return null;
    }

    private static void printUsage() {
        System.out.println("usage: java modulesearch.ModuleMiner");
        System.out.println("[{-f,--input} input file (list of ensembl ids) (mandatory)]");
        System.out.println("[{-d,--database} database (mandatory)]");
        System.out.println("[{-o,--output) output files directory and prefix (where files containing all clusters in population are stored for each generation) (mandatory)]");
        System.out.println("[{-e,--exclude} comma separated string of motifs to exclude, e.g. \"M00173-V$AP1_Q2,M00158-V$COUP_01\"]");
        System.out.println("[{-n,--negative} input file of genes that do not contain the CRM (list of ensembl ids)]");
    }

    /**
     * A parse error or a missing input, database or output option prints the usage text and exits
     * with status 2; the exclude and negative options may be absent and stay null.
     */
    public static void main(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option input = parser.addStringOption('f', "input");
        CmdLineParser.Option database = parser.addStringOption('d', "database");
        CmdLineParser.Option outputPref = parser.addStringOption('o', "output");
        CmdLineParser.Option exclude = parser.addStringOption('e', "exclude");
        CmdLineParser.Option negative = parser.addStringOption('n', "negative");
        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(2);
        }

        // Extract the values entered for the various options -- if the
        // options were not specified, the corresponding values will be
        // null.

        String inputValue = (String) parser.getOptionValue(input);
        String databaseValue = (String) parser.getOptionValue(database);
        String outputValue = (String) parser.getOptionValue(outputPref);
        String excludeValue = (String) parser.getOptionValue(exclude);
        String negativeValue = (String) parser.getOptionValue(negative);

        if (inputValue == null || databaseValue == null || outputValue == null) {
            printUsage();
            System.exit(2);
        }
        try {
            ModuleMiner ms = new ModuleMiner();
            ms.run(inputValue, excludeValue, databaseValue, outputValue, negativeValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
