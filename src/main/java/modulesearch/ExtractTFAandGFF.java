/*
 * Builds FASTA and GFF output for a chosen set of genes from binding-site hits stored in a MySQL
 * database. The program reads all hits for the table prefix given as the first argument and groups
 * them into genes. It scores a module supermodel read from "<base>.sm.txt" against them, ranks the
 * scored regions, and keeps the first region listed for each gene id. For every id in "<base>.txt"
 * it writes that region's sequence to "<base>.tfa" and per-module instances to "<base>.gff".
 * Matrix codes in the GFF are then replaced by the matrix names.
 */
package modulesearch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

public class ExtractTFAandGFF {
  public ExtractTFAandGFF() {
  }

  public static void main(String[] args) {
          new ExtractTFAandGFF();
          try {
          // The first argument is the table prefix; the second is the base path that the input and
          // output file names are built from.
          String dir = args[1];
          String db = args[0];
          boolean onlyBestRegion=true;
          boolean removeLaganData=true;
          // Sorting by gene matters: the loop below only starts a new Gen when the name changes,
          // so unsorted rows would split one gene into several Gen objects.
          String queryString = "select * from " + db + "__hits"+" order by gene";
          GenLijst PGL = new GenLijst();
          PGL.setMinimal(true);
          Class.forName("org.gjt.mm.mysql.Driver").newInstance();
          Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/modulescanner", System.getProperty("modulesearch.user", "root"), System.getProperty("modulesearch.password", ""));
          Statement s = conn.createStatement ();
          System.out.println("Executing query");
          ResultSet rs = s.executeQuery (queryString);
          int teller=0;
          rs.beforeFirst();
          String gene = "";
          String prevgene = "";

          System.out.println("Making gene list");

          // Placeholder so that g is never null; the first row whose gene differs from the empty
          // prevgene replaces it.
          Gen g = new Gen("");
          while (rs.next()) {
                  teller++;
                  gene = rs.getString("gene");
                  int startpos = rs.getInt("startpos");
                  int endpos = rs.getInt("endpos");
                  double score = rs.getFloat("score");
                  String strand = rs.getString("strand");
                  int matrix = rs.getInt("matrix");

                  // Names are compared without case, so rows differing only in case join the same
                  // Gen.
                  if (!gene.equalsIgnoreCase(prevgene)) {
                          g = new Gen(gene);
                          PGL.add(g);
                  }
                  // the feature adds itself to the gene
                  new Feature(Integer.toString(matrix),startpos, endpos, score, strand.charAt(0), g);
                  prevgene = gene;
          }

          ArrayList geneNameList= arrayListFromFile(dir+".txt");
          String outGFF = dir+".gff";
          String outTFA = dir+".tfa";
          String inSM = dir + ".sm.txt";

          CRMSuperModel sm = new CRMSuperModel();
          sm.readFromFile(inSM);

          System.out.println("Scoring supermodel");
          ModuleInstanceList mil = PGL.scoreCRMSuperModel(sm);

          // Each slot takes one module instance; the short id is the GENLEN characters starting at
          // the first GENPREFIX in the full region name.
          ScoredGene[] geneList = new ScoredGene[PGL.size()];
          int k=0;
          Iterator it = mil.moduleInstanceListIterator();
          while (it.hasNext()) {
            ModuleInstance mi = (ModuleInstance) it.next();

            String name = mi.getGen().getName();
            int ensg = name.indexOf(ModuleScannerEndeavour.GENPREFIX);
            geneList[k] = new ScoredGene(name.substring(ensg,ensg+ModuleScannerEndeavour.GENLEN), mi.getScore(), name);
            k++;
          }
          // After sorting, a slot index k is the region's rank, printed later as "r" plus k+1.
          Arrays.sort(geneList, new GeneComparator());

          GeneClassification uniqueGeneList = new GeneClassification();
          // The TreeMap serves as a set of short ids. Only the first region seen for each id in
          // the sorted order enters uniqueGeneList.
          TreeMap allReadyIn = new TreeMap();
          int l=0;
          for (l=0; l<PGL.size(); l++) {
                  if (allReadyIn.containsKey(geneList[l].getName())==false) {
            uniqueGeneList.add(geneList[l]);
            allReadyIn.put(geneList[l].getName(), geneList[l].getName());
          }
          }
          String fastaString = "";
          String gffString = "";
          queryString="select code, name from "+db+"__matrix";
          ResultSet rsMatrix = s.executeQuery (queryString);
          TreeMap matrixMap = new TreeMap();
          rsMatrix.beforeFirst();
          while (rsMatrix.next()) {
            matrixMap.put(rsMatrix.getString("code"),rsMatrix.getString("name"));
          }


          Iterator it1 = geneNameList.listIterator();
          while (it1.hasNext()) {
            String genNaam = (String) it1.next();
            for (k=0; k<PGL.size(); k++) {
              boolean bestHit = false;
              ScoredGene sg = geneList[k];
              if (sg.getName().equals(genNaam)) {
                System.out.println(sg.getCompleteName() + ": " + k);
                // Starting from getGenePosition, the loop steps back until the entry's id matches
                // or position 0 is reached.
                int kpos = uniqueGeneList.getGenePosition(genNaam);
                while (!((ScoredGene) uniqueGeneList.get(kpos)).getName().equals(sg.getName())&&kpos>0) {
                  kpos--;
                }
                ScoredGene sgu = (ScoredGene) uniqueGeneList.get(kpos);
                // Marks the region as the best hit when it is the one kept in uniqueGeneList for
                // its id.
                if (sgu.getCompleteName().equals(sg.getCompleteName())) bestHit=true;
                PreparedStatement seqStatement = conn.prepareStatement("select sequence from "+db+"__seq"+" where gene = ?");
                seqStatement.setString(1, sg.getCompleteName());
                rs = seqStatement.executeQuery();
                rs.first();
                String seq = rs.getString("sequence");
                seqStatement.close();

                // Because onlyBestRegion is true, only best hits are written. For example, rank
                // index 4 with unique position 1 gives the header ">name  r5 g2".
                if (!onlyBestRegion||(onlyBestRegion&&bestHit)) {
                  fastaString+=">"+sg.getCompleteName() + "  r"+(k+1);
                  if (bestHit) fastaString+= " g"+(kpos+1);
                  fastaString+= "\n"+seq+"\n";
                }
              }
            }
            // Gathers every region whose short id equals the requested id, so the GFF covers all
            // of that gene's regions, not only the best one.
            GenLijst gl = new GenLijst();
            Iterator itGL = PGL.listIterator();
            while (itGL.hasNext()) {
              Gen gg = (Gen) itGL.next();
              String name = gg.getName();
              int ensg = name.indexOf(ModuleScannerEndeavour.GENPREFIX);
              if (name.substring(ensg,ensg+ModuleScannerEndeavour.GENLEN).equals(genNaam)) gl.add(gg);
            }

            Iterator itSM = sm.listIterator();
            while (itSM.hasNext()) {
              Module m = (Module) itSM.next();
              // Each module in the supermodel is scored on its own, using its own size, penalty
              // and overlap settings.
              ModuleInstanceList mi2 = gl.scoreModule(m,m.$size,m.$penalize,m.$overlap);
              gffString+= mi2.toGFF().replaceAll("ModuleSearcher","ModuleScanner");
            }

          }

          Iterator it2 = matrixMap.keySet().iterator();
          while (it2.hasNext()) {
            String code = (String) it2.next();
            String exp1 = "Mod"+code+"\"";
            String exp2 = matrixMap.get(code)+"\"";
            // replaceAll treats "$" in a replacement as a group reference, so each "$" in a matrix
            // name is escaped. For example, "A$B" becomes "A\$B".
            exp2=exp2.replaceAll("\\$","\\\\\\$");
            gffString = gffString.replaceAll(exp1,exp2);
          }

          if (removeLaganData) {
            // Strips alignment suffixes such as "_lagan-ensmusg12-ensg34_5" from region names in
            // both outputs.
            gffString=gffString.replaceAll("_lagan-ensmusg[0-9]+-ensg[0-9]+_[0-9]+","");
            fastaString=fastaString.replaceAll("_lagan-ensmusg[0-9]+-ensg[0-9]+_[0-9]+","");
          }

          BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outTFA));
          outputWriter.write(fastaString);
          outputWriter.close();
          outputWriter = new BufferedWriter(new FileWriter(outGFF));
          outputWriter.write(gffString);

          outputWriter.close();
        }
        catch(Exception exc){
                exc.printStackTrace();
        }
  }


  /**
   * Returns the trimmed, non-empty lines of the file in order. On a read error it prints the trace
   * and returns the lines read so far.
   */
  private static ArrayList arrayListFromFile(String path) {
          ArrayList uit = new ArrayList();

          try {
            String line;

            BufferedReader in = new BufferedReader(new FileReader(path));
            line = in.readLine();
            while (line != null) {
              line = line.trim();
              if (!line.equalsIgnoreCase("")) uit.add(line);
              line = in.readLine();
            }
            in.close();
            }
            catch (Exception e) {
              System.err.println("File input error");
              e.printStackTrace();
            }

           return uit;
  }

}
