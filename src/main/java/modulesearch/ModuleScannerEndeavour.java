/*
 * Scores one given module against transcription-factor hits stored in a database and prints one
 * best score per gene id. run reads the hits for the module's matrices from the table's __hits
 * table into a GenLijst, with one Gen per gene and a Feature built for each hit row. It then seeds
 * a TreeMap with each gene id from the __seq table at score 0, so genes without a module instance
 * are printed too. Scores from scoreModule replace a gene's entry only when higher, and the map is
 * printed sorted by id. main parses the bracketed module string and the window size from the
 * command line.
 */
package modulesearch;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.TreeMap;

public class ModuleScannerEndeavour
{

	/**
	 * Marker looked for in each scored gene name; the gene id is the GENLEN characters starting at
	 * its first occurrence.
	 */
	public static final String GENPREFIX="ENSG";
	/**
	 * Also the substring length used when reading ids from __seq, so ids from both sources have
	 * equal length and meet as the same genMap keys.
	 */
	public static final int GENLEN=15;

	/**
	 * Any exception inside is caught and its stack trace printed, so the method returns normally
	 * even when the database or scoring fails.
	 */
	public void run(String database, String table, String user, String password, Module mod, int size, boolean penalize, boolean overlap)
																							throws FileNotFoundException
	{
			GenLijst PGL=new GenLijst();
			PGL.setMinimal(true);
			// Gene id to best score so far, kept sorted by id for the final printout.
			TreeMap genMap=new TreeMap();
			try
			{
				// Loading the driver class by name registers it with DriverManager before the
				// connection is opened.
				Class.forName ("org.gjt.mm.mysql.Driver").newInstance ();
				Connection conn= DriverManager.getConnection(database,user,password);
				Statement s = conn.createStatement ();

				// If the module elements are not numeric codes, look up their codes by name
				try{
					// Probe pass: the first TF that does not parse as an integer throws, and the
					// whole module is then rebuilt from looked-up codes, not just that element.
					Iterator it2=mod.listIterator();
					while(it2.hasNext())
					{
						ModuleElement me=(ModuleElement)it2.next();
						new Integer(me.getTF());
					}
				} catch (NumberFormatException exc)
				{
					// execute the preparedstatement
					Module m=new Module();
					// The table name is joined into the SQL text because placeholders only bind
					// values; each element's name is bound to the placeholder in turn.
					PreparedStatement ps=conn.prepareStatement("select code from "+table+"__matrix where name = ?");
					Iterator it2=mod.listIterator();
					while(it2.hasNext())
					{
						ModuleElement me=(ModuleElement)it2.next();
						ps.setString(1,me.getTF());
						ResultSet rs=ps.executeQuery();
						// Only the code of the first matching row is used for each name.
						rs.first();
						String tf=rs.getString("code");
						m.add(new ModuleElement(tf));
					}
					// The module of codes replaces the parameter, so the hit query and the scoring
					// both see codes.
					mod=m;
				}

				// The two replace calls turn a list such as [12, 34] from mod.toString() into (12,
				// 34) for the IN clause; ordering by gene keeps each gene's hits contiguous for
				// the grouping loop.
				String queryString="select * from "+table+"__hits where matrix in "+mod.toString()+" order by gene";
				queryString=queryString.replace('[','(');
				queryString=queryString.replace(']',')');
				ResultSet rs=s.executeQuery(queryString);

				int startpos;
				int endpos;
				double score;
				int teller=0;
				rs.beforeFirst();
				String gene="";
				String strand;
				int matrix;
				String prevgene="";
				// Placeholder so g is never null; the first row replaces it unless that row's gene
				// name is empty.
				Gen g=new Gen("");
				while (rs.next ())
				{
					teller++;
					gene=rs.getString ("gene");
					startpos=rs.getInt("startpos");
					endpos=rs.getInt("endpos");
					score=rs.getFloat("score");
					strand=rs.getString("strand");
					matrix=rs.getInt("matrix");
					// A new Gen is created and added only when the name differs, ignoring case,
					// from the previous row's.
					if(!(gene.equalsIgnoreCase(prevgene)))
					{
						g=new Gen(gene);
						PGL.add(g);
					}
					// The matrix code becomes the feature's string id and only the first character
					// of the strand column is kept.
					new Feature(Integer.toString(matrix),startpos,endpos,score,strand.charAt(0),g);
					prevgene=gene;
				}


				// Each sequence's gene id, cut to its first GENLEN characters, starts at score 0.
				queryString="select substring(gene,1,"+GENLEN+") g from "+table+"__seq";
				rs=s.executeQuery(queryString);

				rs.beforeFirst();
				while (rs.next ())
					genMap.put(rs.getString ("g"),new Double(0));
				// Scoring below works on the in-memory PGL only, so the connection is closed
				// first.
				conn.close();

				ModuleInstanceList mil=PGL.scoreModule(mod,size,penalize,overlap);
				Iterator it=mil.moduleInstanceListIterator();
				while(it.hasNext())
				{
					ModuleInstance mi=(ModuleInstance)(it.next());
					// The id taken here, GENLEN characters from the first GENPREFIX, matches the
					// form of the keys read from __seq.
					int ensg=mi.getGen().getName().indexOf(GENPREFIX);
					String gen=mi.getGen().getName().substring(ensg,ensg+GENLEN);
					double sc=mi.getScore();
					// keep the best score per gene
					if (!genMap.containsKey(gen) || ((Double)genMap.get(gen)).doubleValue()<sc)
						genMap.put(gen,new Double(sc));
				}
				Iterator it1=genMap.keySet().iterator();
				while(it1.hasNext())
				{
					String gen=(String)it1.next();
					// One tab-separated line per gene id, in sorted id order.
					System.out.println(gen+"\t"+genMap.get(gen));
				}

			} catch (Exception exc)
			{
				exc.printStackTrace();
			}
	}




	private static void printUsage()
	{
		System.out.println("usage: java modulesearch.ModuleScannerEndeavour " +
		"\"module\" bpWindow database table user password");
	}

	/**
	 * Arguments: the module with one character stripped from each end and split on commas (e.g.
	 * [12,34] gives 12 and 34), then window in bp, database URL, table, user, password; penalize
	 * and overlap are always false.
	 */
	public static void main(String args[])
	{
		try
		{
			Module mod=new Module();
			String[] modA=args[0].substring(1,args[0].length()-1).split(",");
			for(int i=0;i<modA.length;i++)
			{
				mod.add(new ModuleElement(modA[i].trim()));
			}
			ModuleScannerEndeavour ms=new ModuleScannerEndeavour();
			ms.run(args[2],args[3],args[4],args[5],mod,(new Integer(args[1])).intValue(),false,false);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
