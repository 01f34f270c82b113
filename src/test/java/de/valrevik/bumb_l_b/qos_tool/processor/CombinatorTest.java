/*
 * JUnit 4 tests for Combinator covering constructor argument checks, the lexicographic sequence
 * for n=5, k=3 and for small n/k pairs, and that next() past the last combination keeps it. They
 * also check reset() from the middle of a run and binomial counts, including an overflow. Each
 * test builds its own Combinator in the shared field c1 and asserts getCombination() after steps
 * of next().
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CombinatorTest {

	/**
	 * Reassigned in each test; JUnit creates a fresh test instance per method, so no state carries
	 * over.
	 */
	Combinator c1;
	
	/**
	 * Empty because every test constructs the Combinator it needs.
	 */
	@Before
	public void setUp() throws Exception {
		
	}

	/**
	 * (0,0) fails the n < 1 check, which the constructor runs first.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testInvalidCombinator1() {
		new Combinator(0,0);
	}
	
	/**
	 * (1,0) passes both n checks and fails k < 1.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testInvalidCombinator2() {
		new Combinator(1,0);
	}
	
	/**
	 * (1,2) fails n < k.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testInvalidCombinator3() {
		new Combinator(1,2);
	}
	
	/**
	 * (-1,-1) fails n < 1 before k is examined.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testInvalidCombinator4() {
		new Combinator(-1,-1);
	}
	
	@Test
	public void testReset() {
		// Five elements taken three at a time give C(5,3) = 10 combinations, starting with
		// {0,1,2}.
		c1 = new Combinator(5,3);
		//check first combination
		int[] e1 = {0,1,2};
		Assert.assertArrayEquals(e1, c1.getCombination());

		c1.next();
		int[] e2 = {0,1,3};
		Assert.assertArrayEquals(e2, c1.getCombination());

		
		c1.next();
		int[] e3 = {0,1,4};
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		// From {0,1,4} position 2 becomes 5, which reaches its bound n-k+3 = 5, so position 1
		// rises to 2 and position 2 is reset to 3, giving {0,2,3}.
		c1.next();
		int[] e4 = {0,2,3};
		Assert.assertArrayEquals(e4, c1.getCombination());
		
		
		c1.next();
		int[] e5 = {0,2,4};
		Assert.assertArrayEquals(e5, c1.getCombination());
		
		c1.next();
		int[] e6 = {0,3,4};
		Assert.assertArrayEquals(e6, c1.getCombination());
		
		// This unasserted step moves to {1,2,3}, so the reset() below starts over from
		// mid-sequence.
		c1.next();
		
		c1.reset();
		Assert.assertArrayEquals(e1, c1.getCombination());
		c1.next();
		Assert.assertArrayEquals(e2, c1.getCombination());
		c1.next();
		Assert.assertArrayEquals(e3, c1.getCombination());
		c1.next();
		Assert.assertArrayEquals(e4, c1.getCombination());
		c1.next();
		Assert.assertArrayEquals(e5, c1.getCombination());
		c1.next();
		Assert.assertArrayEquals(e6, c1.getCombination());
		// After the sixth combination the sequence continues with position 0 raised, showing that
		// the reset did not shorten the run.
		c1.next();
		
		int[] last = {1,2,3};
		Assert.assertArrayEquals(last, c1.getCombination());
		c1.next();
		int[] last2 = {1,2,4};
		Assert.assertArrayEquals(last2, c1.getCombination());
		c1.next();
		int[] last3 = {1,3,4};
		Assert.assertArrayEquals(last3, c1.getCombination());
		c1.next();
		// {2,3,4} is the last combination because every position sits at its highest allowed value
		// n-k+pos.
		int[] last4 = {2,3,4};
		Assert.assertArrayEquals(last4, c1.getCombination());
	}
	
	@Test
	public void testNext() {
		c1 = new Combinator(5,3);
		//check first combination
		int[] e1 = {0,1,2};
		Assert.assertArrayEquals(e1, c1.getCombination());

		c1.next();
		int[] e2 = {0,1,3};
		Assert.assertArrayEquals(e2, c1.getCombination());

		
		c1.next();
		int[] e3 = {0,1,4};
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		c1.next();
		int[] e4 = {0,2,3};
		Assert.assertArrayEquals(e4, c1.getCombination());
		
		
		c1.next();
		int[] e5 = {0,2,4};
		Assert.assertArrayEquals(e5, c1.getCombination());
		
		c1.next();
		int[] e6 = {0,3,4};
		Assert.assertArrayEquals(e6, c1.getCombination());
		
		c1.next();
		int[] last = {1,2,3};
		Assert.assertArrayEquals(last, c1.getCombination());
		c1.next();
		int[] last2 = {1,2,4};
		Assert.assertArrayEquals(last2, c1.getCombination());
		c1.next();
		int[] last3 = {1,3,4};
		Assert.assertArrayEquals(last3, c1.getCombination());
		c1.next();
		int[] last4 = {2,3,4};
		Assert.assertArrayEquals(last4, c1.getCombination());
		
		//beyond the last combination
		c1.next();
		// next() returns false here and restores the copy it took, so repeated calls leave {2,3,4}
		// in place.
		c1.next();
		c1.next();
		Assert.assertArrayEquals("have to keep last element if reached", last4, c1.getCombination());
	}

	@Test
	public void testGetCombination1() {
		// With n = k = 1 there is a single combination, so the first next() already fails and
		// keeps {0}.
		c1 = new Combinator(1,1);
		int[] e1 = {0};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		// Another call past the end; the test only requires that it does not throw.
		c1.next();
	}
	
	@Test
	public void testGetCombination2() {
		c1 = new Combinator(2,1);
		int[] e1 = {0};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		int[] e2 = {1};
		Assert.assertArrayEquals(e2, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e2, c1.getCombination());
		
		c1.next();
	}
	
	@Test
	public void testGetCombination3() {
		// (2,2) likewise has a single combination, {0,1}.
		c1 = new Combinator(2,2);
		int[] e1 = {0,1};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
	}
	
	@Test
	public void testGetCombination4() {
		c1 = new Combinator(3,1);
		int[] e1 = {0};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		int[] e2 = {1};
		Assert.assertArrayEquals(e2, c1.getCombination());
		
		c1.next();
		int[] e3 = {2};
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		c1.next();
	}
	
	@Test
	public void testGetCombination5() {
		c1 = new Combinator(3,2);
		int[] e1 = {0,1};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		int[] e2 = {0,2};
		Assert.assertArrayEquals(e2, c1.getCombination());
		
		// From {0,2} position 1 reaches its bound 2, so position 0 rises to 1 and position 1
		// becomes 2, giving {1,2}.
		c1.next();
		int[] e3 = {1,2};
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e3, c1.getCombination());
		
		c1.next();
	}
	
	@Test
	public void testGetCombination6() {
		c1 = new Combinator(3,3);
		int[] e1 = {0,1,2};
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		Assert.assertArrayEquals(e1, c1.getCombination());
		
		c1.next();
		
	}

	@Test
	public void testGetCombinationCount() {
		c1 = new Combinator(1,1);
		Assert.assertEquals(1, c1.getCombinationCount());
		
		c1 = new Combinator(2,1);
		Assert.assertEquals(2, c1.getCombinationCount());
		
		c1 = new Combinator(2,2);
		Assert.assertEquals(1, c1.getCombinationCount());
		
		// binomial computes 10/1 = 10, 10*9/2 = 45, 45*8/3 = 120 and 120*7/4 = 210; each
		// intermediate value is itself a binomial coefficient, so every division is exact.
		c1 = new Combinator(10,4);
		Assert.assertEquals(210, c1.getCombinationCount());
		
		c1 = new Combinator(10,10);
		Assert.assertEquals(1, c1.getCombinationCount());
	}

	@Test(expected = java.lang.ArithmeticException.class)
	public void testGetCombinationCountOverflow() {
		// C(1000,500) is far beyond both int and long, and the test expects binomial to report
		// that with an ArithmeticException.
		c1 = new Combinator(1000,500);
		//throws exception
	}
}
