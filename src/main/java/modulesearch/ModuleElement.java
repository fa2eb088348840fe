package modulesearch;

public class ModuleElement {
	private String transcriptionFactor; // example: "SP1"
	/**
	 * Stays the zero char when a constructor without strand is used.
	 */
	private char strand; // '+' or '-'
	private int distance; // the distance to the next element
	/**
	 * Integer.MAX_VALUE marks an unspecified distance; toString then prints only the TF.
	 */
	protected static int DOES_NOT_MATTER=Integer.MAX_VALUE; // the distance if the precise value of the distance to the next ModuleElement does not matter

	public ModuleElement(String TF) {
		transcriptionFactor = TF;
		distance = DOES_NOT_MATTER; // default value
	}

	public ModuleElement(String TF, int distance) {
		transcriptionFactor = TF;
		this.distance = distance;
	}

	// execute this only if a specific distance is given, otherwise the distance equals DOES_NOT_MATTER
	public ModuleElement(String TF, int distance, char strand) {
		transcriptionFactor = TF;
		this.distance = distance;
		this.strand = strand;
	}

	// execute this only if a specific strand is given, otherwise the strand keeps the default char value
	public ModuleElement(String TF, char strand) {
		transcriptionFactor = TF;
		this.distance = DOES_NOT_MATTER; // default value
		this.strand = strand;
	}

	public String getTF() { return transcriptionFactor; }
	private void setTF(String TF) { transcriptionFactor = TF; }

	// return equality if the TFs of two individuals are equal, even if the distances are different
	public boolean equals(ModuleElement other) {
		return getTF().equals(other.getTF());
	}

	// returns of the form <TF name> : <distance>
	public String toString() {
		if (distance==DOES_NOT_MATTER) return getTF();
		else return getTF() + ": " + distance;
	}
	
	public char getStrand() { return strand; }
	public int getDistance() { return distance; }
}
