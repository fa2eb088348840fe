/*
 * Holds a gene's name, a score and a complete name; all three are set once by the constructor and
 * are only read afterwards through the getters.
 */
package modulesearch;

/**
 *
 * ScoredGene is een gen plus info over het gen
 */
public class ScoredGene {
    
    private String name;
    private double score;
    private String completeName;
    
    public ScoredGene(String name, double score, String completeName) {
        this.name = name;
        this.score = score;
        this.completeName = completeName;
    }
    
    public String getName() {
        return name;
    }
    public double getScore() {
        return score;
    }

    public String getCompleteName() {
        return completeName;
    }
}
