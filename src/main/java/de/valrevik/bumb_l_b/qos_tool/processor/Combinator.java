package de.valrevik.bumb_l_b.qos_tool.processor;

import java.util.Arrays;

/**
 * Brute-force lexicographic combination algorithm
 */
public class Combinator {

	/**
	 * Holds k strictly ascending indices from 0 to n-1. Position pos can reach at most n-k+pos.
	 */
	private int[] combi;		//the current combination
	private int n;				//maximum number of elements
	private int k;				//number of elements of a combination
	private int combiCount;		//amount of all possible combinations
	
	/**
	 * Create a new combinator
	 * @param n maximum number of elements
	 * @param k number of elements of a combination
	 */
	public Combinator(final int n, final int k) {
		if (n < 1) {
			throw new IllegalArgumentException("n must not be lower than 1");
		}
		if (n < k) {
			throw new IllegalArgumentException("n must not be lower than k");
		}
		if (k < 1) {
			throw new IllegalArgumentException("k must not be lower than 1");
		}
		
		this.n = n;
		this.k = k;
		
		combiCount = binomial(n, k);
		
		// Starts at {0,1,..,k-1}, so the first combination is available before any call to next().
		reset();
	}

	/**
	 * Reset the current combination to the initial state.
	 */
	public void reset() {
		combi = new int[k];
		/* start with the first combination {0,1,2,..} */
		for (int i = 0; i < k; i++) {
			combi[i] = i;
		}
	}
	
	/**
	 * Get the next combination if available. Otherwise the last combination will be returned.
	 * @return if there are more combinations
	 */
	public boolean next() {
		// When increase() fails it has already pushed combi[0] past its limit, so this copy
		// restores the last valid combination. On success the same array is changed in place, so
		// an array got from getCombination() changes with it.
		int[] tmp = Arrays.copyOf(combi, combi.length);
		if (!increase(k-1)) {
			combi = tmp;
			return false;
		}
		return true;
	}

	/**
	 * Try to increase the position describes by pos. This is done recursively.
	 * @param pos position to increase
	 * @return if increase was successful
	 */
	private boolean increase(final int pos) {
		if (pos < 0 || pos >= k) {
			return false;
		}
		
		combi[pos]++;
		
		// Carry to the left once position pos goes above n-k+pos. Example n=5, k=3: {0,3,4}
		// carries twice and becomes {1,2,3}.
		if (combi[pos] >= n-k+ (pos+1)) {
			boolean status = increase(pos-1);
			if (!status) {
				return false;
			}
			// Refill this position just above its new left neighbour, which keeps the values
			// ascending.
			combi[pos] = combi[pos-1] + 1;
		}
		return true;
	}

	/**
	 * Get the current combination.
	 * @return current combination. Combination is represented by the positions in an array.
	 */
	public int[] getCombination() {
		return combi;
	}

	/**
	 * Get the amount of possible combinations. 
	 * The combination algorithm will return exactly <b>getCombinationCount()</b> combinations.
	 * @return number of possible combinations
	 */
	public int getCombinationCount() {
		return combiCount;
	}

	/**
	 * Calculate n over k
	 * @param n > 0
	 * @param k
	 * @return n over k
	 */
	private int binomial(final int n, final int k)	{
		long ret = 1;
		for (int ik = 0; ik < k; ik++) {
			// After each step ret equals n over (ik+1), so the division is exact. Example n=5,
			// k=3: 5, then 10, then 10.
			ret = ret * (n - ik) / (ik + 1);
			if (ret < 1) {
				//overflow happened
				throw new java.lang.ArithmeticException("Number overflow while calculating combinations");
			}
		}
		if (ret > Integer.MAX_VALUE) {
			//overflow of return value happened
			throw new java.lang.ArithmeticException("Maximum number of combinations exceeded.");
		}
		return (int)ret;
	}
}
