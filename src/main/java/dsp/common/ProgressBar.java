package dsp.common;

/**
 * Progress bar class.
 * Use for printing a progress bar in the console. 
 */
public class ProgressBar { 

	private final String printPrefix;
	private final int total;
	
	public ProgressBar(String printPrefix, int total){
		this.printPrefix = printPrefix;
		this.total = total;
	}
	/**
	 * @param done amount done
	 * @param total total amount
	 */
	public void printProgressPrecentages(int done, int total) {
		/* Print function that override the same line
		 * with precentage indication.
		 */
		if(done>total) {
			throw new IllegalArgumentException();
		}
	    int maxBareSize = 30;
	    double doneFraction = ((double) done) / total;
	    int donePrecentages = (int)Math.floor(doneFraction*100);
	    int doneBareSize = (int)(doneFraction * maxBareSize);
	        // Initial String
	        char defaultChar = '-';
	        String icon = "*";
	        String bare = new String(new char[maxBareSize]).replace('\0', defaultChar) + "]";
	        StringBuilder bareDone = new StringBuilder();
	        bareDone.append("[");
	        for (int i = 0; i < doneBareSize; i++) {
	          bareDone.append(icon);
	        }
	        // Removing as many dashes as stars were added keeps the bar at 30 cells plus the
	        // closing bracket.
	        String bareRemain = bare.substring(doneBareSize);
	        // The carriage return moves back to the start of the line so each call overwrites the
	        // last; a newline is printed only when done equals total.
	        System.out.print("\r" + this.printPrefix + " " + bareDone + bareRemain + " " + donePrecentages + "%");
	        if (done == total) {
	          System.out.print("\n");
	        }
	}
	
	
}
