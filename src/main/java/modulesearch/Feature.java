package modulesearch;

/**
 *
 * A binding site prediction for a certain gene
 *
 *
 */

public class Feature extends ScoredModuleElement  {
  private int start = 0;
  private int end = 0;
  private Gen gen = null;

  /**
   * Get the start position
   * @return int
   */
  public int getStart() {
    return start;
  }

  /**
   * Get the end position
   * @return int
   */
  public int getEnd() {
    return end;
  }

  /**
   * Get the gene that contains this site-prediction
   * @return Gen
   */

  public Gen getGen() {
    return gen;
  }

  /**
   * Creates the feature and adds it to the given gene
   *
   * @param TF name of TF
   * @param start start position
   * @param end end position
   * @param score score according to site-predicter
   * @param strand + or -
   * @param gen Gen that contains this TF
   */
  public Feature(String TF, int start, int end, double score, char strand, Gen gen) {
    // The fields are set before the feature adds itself to the gene. A null gene throws here,
    // after the fields are already set.
    super(TF, strand, score);
    this.start = start;
    this.end = end;
    this.gen = gen;
    this.gen.add(this);
  }

  /**
   * Returns only the TF name, without positions or strand.
   */
  public String toString() {
    return this.getTF();
  }

}
