/*
 * Reads a background model file, prints the model to standard error and writes nr generated
 * sequences of the given length to standard output. The file must give an order line before its
 * oligo frequency and transition matrix blocks, because the order sets how many lines each block
 * reads. Each sequence starts with a whole oligo drawn by frequency, then grows one base at a time
 * using the transition row of its last order bases.
 */
package modulesearch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.Collator;
import java.util.Iterator;
import java.util.TreeMap;

public class GenerateSequence {
	
	public GenerateSequence (String bgFile, int length, int nr) {
		try {
			BufferedReader bgIn = new BufferedReader(new FileReader(bgFile));
			String plusString = "";
			int order = 0;
			int nrlines = 0;
			TreeList nucleotide = new TreeList(Collator.getInstance());
			nucleotide.add("A");
			nucleotide.add("C");
			nucleotide.add("G");
			nucleotide.add("T");
			TreeList oligos = new TreeList(Collator.getInstance());
			TreeMap oligoFreq = new TreeMap();
			TreeMap transMat = new TreeMap();
			
			while (plusString != null) {
				if (plusString.indexOf("#Order = ") == 0) {
					// Only the single character at index 9 is read as the order.
					order = new Integer(plusString.substring(9,10)).intValue();
					nrlines = (int) java.lang.Math.pow(4, order);
					// The oligos are all strings of length order over A, C, G and T in Collator
					// order, so order 2 gives AA, AC … TT; the file's lines are matched to them by
					// position.
					oligos = nucleotide;
					for (int i = 1; i < order; i++) {
						oligos = createOligos(oligos, nucleotide);
					}
				}
				if (plusString.indexOf("#oligo frequency") == 0) {
					// Reads exactly 4^order lines, one frequency each; if no order line came
					// first, nrlines is 0 and nothing is read.
					for (int i = 0; i < nrlines; i++) {
						String oligo = (String) oligos.get(i);
						Double freq = new Double(bgIn.readLine());
						oligoFreq.put(oligo, freq);
					}
				}
				if (plusString.indexOf("#transition matrix") == 0) {
					for (int i = 0; i < nrlines; i++) {
						String oligo = (String) oligos.get(i);
						TreeMap t = new TreeMap();
						// The columns are tab-separated and taken as A, C, G and T in that order.
						String[] s = bgIn.readLine().split("\\t");
						for (int j = 0; j < nucleotide.size(); j++) {
							t.put(nucleotide.get(j), new Double(s[j]));
						}
						transMat.put(oligo, t);
					}
				}
				
				plusString = bgIn.readLine();
			}
			bgIn.close();
			
			// The model goes to standard error, so that standard output holds only the sequences.
			Iterator it = oligos.listIterator();
			while (it.hasNext()) {
				String oligo = (String) it.next();
				System.err.println(oligo + ": " +  oligoFreq.get(oligo) + ", A: " + ((TreeMap) transMat.get(oligo)).get("A") + ", C: " +  ((TreeMap) transMat.get(oligo)).get("C") + ", G: " +  ((TreeMap) transMat.get(oligo)).get("G") + ", T: " +  ((TreeMap) transMat.get(oligo)).get("T"));
			}
			
			for (int i = 0; i < nr; i++) {
				System.out.println("> seq" + (i + 1));
				// The sequence ends at exactly length when length is at least order, because each
				// step adds one base.
				String seq = generateSeqPart(oligos, oligoFreq);
				while (seq.length() < length) {
					seq += generateSeqPart(nucleotide, (TreeMap) transMat.get(seq.substring(seq.length() - order, seq.length())));
				}
				System.out.println(seq);
			}
		} catch (Exception exc) {
			// Any read or parse failure stops generation and only prints the stack trace.
			exc.printStackTrace();
		}
	}
	
	private TreeList createOligos(TreeList tl1, TreeList tl2) {
		TreeList out = new TreeList(Collator.getInstance());
		Iterator it1 = tl1.listIterator();
		while (it1.hasNext()) {
			String st1 = (String) it1.next();
			Iterator it2 = tl2.listIterator();
			while (it2.hasNext()) {
				out.add(st1 + it2.next());
			}
		}
		return out;
		}
	
	/**
	 * Samples by cumulative weight: with weights .3, .2, .1 and .4 and rand .55, the totals reach
	 * .3, .5 and .6, so the third key is returned. If the weights sum to no more than rand, the
	 * call retries with a fresh random number.
	 */
	private String generateSeqPart(TreeList oligos, TreeMap oligoFreq) {
		double rand = Math.random();
		Iterator it = oligos.listIterator();
		double total = 0.0;
		while ((it.hasNext()) && (rand >= total)) {
			String seq = (String) it.next();
			total = total + ((Double) oligoFreq.get(seq)).doubleValue();
			if (rand < total) {
				return seq;
			} 
		}
		return generateSeqPart(oligos, oligoFreq);
	}
	
	public static void main (String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: GenerateSequences bgFile length number");
			return;
		}
		String bgFile = args[0];
		// Non-numeric arguments throw here, outside the constructor's catch.
		int length = (new Integer(args[1])).intValue();
		int nr = (new Integer(args[2])).intValue();
		new GenerateSequence (bgFile, length, nr);
	}

}
