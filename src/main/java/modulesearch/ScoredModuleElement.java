/*
 * Adds a fixed score to ModuleElement: each constructor hands the TF, plus any distance or strand,
 * to the matching ModuleElement constructor, then stores the score, which only getScore reads.
 */
package modulesearch;

public class ScoredModuleElement extends ModuleElement {
    
    private double score;
    
    public double getScore() {
        return score;
    }
    
    //ctor
    public ScoredModuleElement(String TF, double score) {
        super(TF);
        this.score = score;
    }
    public ScoredModuleElement(String TF, int distance, double score) {
        super(TF, distance);
        this.score = score;
    }
    public ScoredModuleElement(String TF, int distance, char strand, double score) {
        super(TF, distance, strand);
        this.score = score;
    }
    public ScoredModuleElement(String TF, char strand, double score) {
        super(TF, strand);
        this.score = score;
    }
}
