package modulesearch;

/**
 *
 * GOterm is a GOannotation, or a specific GO-term, for a group of genes and a specific function, process or component.
 *
 * @see ScoredGene
 *
 */

public class GOterm {
  /**
   * A plain value holder. There are no setters, so the values are fixed at construction.
   */
  private String goId;
  private String description;
  private int nrGenes;
  private int nrGenesTotal;
  private double pval;

  /**
   * @param goId GO-identifier, e.g. "GO:0000123".
   * @param description text-description, e.g. "cell membrane".
   * @param nrGenes number of genes in the gene list enriched with this particular GO-term
   * @param nrGenesTotal total number of genes with this GO-term
   * @param pval pvalue that indicates the degree of enrichment
   */


  public GOterm(String goId, String description, int nrGenes, int nrGenesTotal, double pval) {
    this.goId=goId;
    this.description=description;
    this.nrGenes=nrGenes;
    this.nrGenesTotal=nrGenesTotal;
    this.pval=pval;
  }

  public String getGOID() {
    return goId;
  }

  public String getDescription() {
    return description;
  }

  public int getNrGenes() {
    return nrGenes;
  }

  public int getNrGenesTotal() {
    return nrGenesTotal;
  }

  public double getPval() {
    return pval;
  }



}
