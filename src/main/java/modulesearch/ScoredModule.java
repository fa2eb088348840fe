package modulesearch;

/**
 * ScoredModule is een Module waarin ook de score opgeslagen is.
 */

public abstract class ScoredModule extends Module {
    
    //score van deze module
    private double score;
    //niet-gepenaliseerde versie van de score
    private double notPenalizedScore;
    
    /**
     * Both scores start at 0 and are set independently; setScore never changes notPenalizedScore.
     */
    public ScoredModule() {
        score = 0;
        notPenalizedScore = 0;
    }
    
    public void setScore(double score) {
        this.score = score;
    }
    public double getScore() {
        return score;
    }
    
    public void setNotPenalizedScore(double notPenalizedScore) {
        this.notPenalizedScore = notPenalizedScore;
    }
    public double getNotPenalizedScore() {
        return notPenalizedScore;
    }
}
