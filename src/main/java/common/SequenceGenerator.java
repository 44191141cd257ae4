package common;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Generates a random sequence from an array of items
 */
public class SequenceGenerator {
	private String sequenceName;
	private String sequence;
	private ArrayList<String> items;
	private ArrayList<Integer> weightFactors;

	/**
	 * @param sequenceName name under which the sequence is stored
	 * @param itemsArg items to pick from
	 * @param weightFactorsArg how often each item occurs in a sequence
	 * @param resetSequence clears the stored sequence
	 */
	public SequenceGenerator(String sequenceName, ArrayList<String> itemsArg, ArrayList<Integer> weightFactorsArg, boolean resetSequence) {
		this.sequenceName = sequenceName;
		items = itemsArg;
		weightFactors = weightFactorsArg;
		// Blanking the stored sequence makes the next getItem build a new shuffle.
		if (resetSequence) GameActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, ""); //reset sequence
	}

	/**
	 * Takes the next item from the stored sequence, generating a new sequence when it is empty
	 * @return next item
	 */
	public String getItem() {
		sequence = GameActivity.dcm.getGameStateProperty("SequenceGenerator:" + sequenceName);
		
		// The stored sequence is rebuilt only once it is used up, so each item comes out exactly
		// its weight times per round before any repeats.
		if (sequence==null || sequence.trim().equals("")) {
			ArrayList<String> tmp = new ArrayList<String>();
			
			//generate new order
			for(int i=0;i<items.size();i++) {
				// Weights must line up index by index with items; e.g. items a, b with weights 2,
				// 1 give a shuffle of a,a,b.
				for(int n=0;n<weightFactors.get(i);n++) {
					tmp.add(items.get(i));
				}
			}
			Collections.shuffle(tmp);
			// Items must not contain commas, since the sequence is stored and split as
			// comma-separated text.
			sequence = F.toString(tmp, ",");
		}
		
		int index = sequence.indexOf(",");
		String item = index<0 ? sequence : sequence.substring(0, index);
		// Taking the last item leaves an empty string, which triggers a new shuffle on the next
		// call.
		sequence = item.length()==sequence.length() ? "" : sequence.substring(index+1);
		
		//store next in sequence in database
		GameActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, sequence);
		
		return item;
	}
	
}
