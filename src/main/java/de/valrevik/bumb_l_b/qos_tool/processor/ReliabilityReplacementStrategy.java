/*
 * Computes the reliability of the single function that replaces each matched pattern, as a
 * minimum, maximum and average value. Every replace method creates a new CustomFunction labelled
 * "entry~exit" (or "Dummy" for empty patterns) and seeds it through addMissingAttributeValues. It
 * then overwrites the three values with ones derived from the pattern's nodes, read through the
 * owning EPC. The input nodes must already hold RELIABILITY_MIN/MAX/AVG, which Reducer ensures by
 * calling addMissingAttributeValues on every function and event before reducing.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * The Class ReliabilityReplacementStrategy.
 * 
 */
public class ReliabilityReplacementStrategy implements IReplacementStrategy {

	@Override
	public FlowNode replaceEmpty(PatternMatcherResult result) {
		// A fresh function gets all three values equal to its RELIABILITY (1.0 when none is set),
		// so the filler has no effect on the products computed later.
		IContainAttribute replacement =
				new CustomFunction("Dummy");

		this.addMissingAttributeValues(replacement);

		return (FlowNode) replacement;
	}

	@Override
	public FlowNode replaceLinear(PatternMatcherResult result) {

		IContainAttribute replacement =
				new CustomFunction(result.getEntry()
						.getLabel() + "~" + result.getExit().getLabel());

		this.addMissingAttributeValues(replacement);

		// The seeded values are the starting factors, so with a 1.0 seed the result is just the
		// product of the sequence. For example, reliabilities 0.9 and 0.8 give 0.72.
		double min = (Double) replacement
				.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN);
		double max = (Double) replacement
				.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX);
		double avg = (Double) replacement
				.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);

		IContainAttribute tmp;
		for (FlowNode node : result.getNodes()) {
			// Gateways carry no reliability and are skipped; only functions and events contribute
			// factors.
			if (node instanceof CustomFunction || node instanceof CustomEvent) {

				tmp = (IContainAttribute) node;

				min *= (Double) tmp
						.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN);
				max *= (Double) tmp
						.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX);
				avg *= (Double) tmp
						.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);
			}
		}

		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN,
				min);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX,
				max);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG,
				avg);

		return (FlowNode) replacement;
	}

	@Override
	public FlowNode replaceAnd(PatternMatcherResult result) {

		IContainAttribute replacement =
				new CustomFunction(result.getEntry().getLabel() + "~"
						+ result.getExit().getLabel());

		this.addMissingAttributeValues(replacement);

		double min = 1.0,
				max = 1.0,
				avg = 0.0,
				combiAvg;

		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result
				.getOwner().getEpc();

		// m counts the branches entering the join. n is how many of them must succeed, defaulting
		// to all m unless the join carries N_OUT_OF_M.
		int m = epc.getIncomingEdges(result.getExit()).size(),
				n = m;
		IContainAttribute join = (IContainAttribute) result
				.getExit();
		if (join.hasAttribute(AttributeHelper.AttributeType.N_OUT_OF_M)) {
			n = (int) join
					.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M);
		}

		// collect sorted lists (size m), containing all branches (size m)

		ArrayList<IContainAttribute> nodes = new ArrayList<IContainAttribute>();
		ArrayList<Double> minValues = new ArrayList<Double>();
		ArrayList<Double> maxValues = new ArrayList<Double>();
		ArrayList<Double> avgValues = new ArrayList<Double>();
		IContainAttribute tmp;
		for (FlowNode node : epc.getDirectPredecessors(result.getExit())) {
			tmp = (IContainAttribute) node;
			nodes.add(tmp);
			minValues.add((Double) tmp
					.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN));
			maxValues.add((Double) tmp
					.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX));
			avgValues.add((Double) tmp
					.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG));
		}

		// Each list is sorted on its own, so index i no longer refers to one branch. That is why
		// the average below reads the per-node values from nodes instead.
		Collections.sort(minValues);
		Collections.sort(maxValues);
		Collections.sort(avgValues);

		// multiply the n lowest MIN and the n highest MAX reliabilities
		for (int i = 0; i < n; i++) {
			// With mins 0.9, 0.8 and 0.95 and n = 2, the ascending list 0.8, 0.9, 0.95 gives min =
			// 0.8 * 0.9 = 0.72. max walks down from index m-1, taking the n largest values.
			min *= minValues.get(i);

			max *= maxValues.get(m - i - 1);
		}

		Combinator combinator = new Combinator(m, n);
		int numCombinations = combinator.getCombinationCount();
		
		// iterate over all n-out-of-m combinations
		do {
			// The do-while evaluates the first combination before next() is asked for another, so
			// the n = m case (one combination) still contributes. For example, two branches with
			// averages 0.9 and 0.8 give avg = 0.72 / 1.
			combiAvg = 1.0;
			// calculate product of AVG values of each combination
			for (int key : combinator.getCombination()) {
				combiAvg *= (Double) nodes.get(key)
						.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);
			}

			// average of the products
			avg += combiAvg / numCombinations;
		} while (combinator.next());

		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN,
				min);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX,
				max);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG,
				avg);

		return (FlowNode) replacement;
	}

	@Override
	public FlowNode replaceXor(PatternMatcherResult result) throws ReplacementException {
		IContainAttribute replacement =
				new CustomFunction(result.getEntry()
						.getLabel() + "~" + result.getExit().getLabel());

		this.addMissingAttributeValues(replacement);

		double min = 1, max = 0, avg = 0, probability;

		double tmpMin, tmpMax, tmpAvg;
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result
				.getOwner().getEpc();
		
		FlowNode node;
		// Each outgoing arc of the split leads straight to one branch node. min and max start at 1
		// and 0 so that the first branch sets them.
		for (ControlFlow<FlowNode> arc : epc.getEdgesWithSource(result.getEntry())) {
			// Every branch arc must carry PROBABILITY; otherwise the replacement aborts, naming
			// the split node.
			if (((IContainAttribute) arc).hasAttribute(AttributeHelper.AttributeType.PROBABILITY)) {
				probability = (double) ((IContainAttribute) arc).getAttribute(AttributeHelper.AttributeType.PROBABILITY);
			} else {
				throw new ReplacementException(
						Message.get("verifier.probability_value_missing"),
						result.getEntry());
			}
			node = arc.getTarget();
			
			tmpMin = (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN);
			tmpMax = (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX);						
			tmpAvg = (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);
									
			min = Math.min(min, tmpMin);
			max = Math.max(max, tmpMax);
			// The average is the probability-weighted sum. For example, 0.3 * 0.9 + 0.7 * 0.8 =
			// 0.83.
			avg += probability * tmpAvg;
		}

		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN,
				min);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX,
				max);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG,
				avg);

		return (FlowNode) replacement;
	}

	@Override
	public FlowNode replaceCycle(PatternMatcherResult result) throws ReplacementException {
		IContainAttribute replacement =
				new CustomFunction(result.getEntry()
						.getLabel() + "~" + result.getExit().getLabel());

		this.addMissingAttributeValues(replacement);

		
		// NaN stays in place if no outgoing arc of the exit leads back to the entry.
		double min = Double.NaN,
				max = Double.NaN,
				avg = Double.NaN;
		
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();		
		
		// The main path is the single node between the loop entry and the exit.
		IContainAttribute mainPathNode = (IContainAttribute) epc.getFirstDirectSuccessor(result.getEntry());		

		double minMainPath = (double) mainPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN),
				maxMainPath = (double) mainPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX),
				avgMainPath = (double) mainPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);
		
		double minBackPath, maxBackPath, avgBackPath, probability;
		IContainAttribute backPathNode, backPathEdge;
		FlowNode node;
		for (ControlFlow<FlowNode> arc : epc.getOutgoingEdges(result.getExit())) {
			node = epc.getFirstDirectSuccessor(arc.getTarget());
			// An arc whose next node is not the entry leaves the loop. Only the back arc may hold
			// a PROBABILITY_LIST.
			if (node != result.getEntry()) {
				if (((IContainAttribute) arc).hasAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST)) {
					throw new ReplacementException(
							Message.get("verifier.probability_list_on_wrong_edge"),
							result.getEntry());
				}
				continue;
			}
			
			backPathNode = (IContainAttribute) arc.getTarget();
			backPathEdge = (IContainAttribute) arc;
			
			minBackPath = (double) backPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN);
			maxBackPath = (double) backPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX);
			avgBackPath = (double) backPathNode.getAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG);
						
			// The best case passes the main path once without looping.
			max = maxMainPath;
			if (backPathEdge.hasAttribute(AttributeHelper.AttributeType.PROBABILITY)) {
				probability = (double) backPathEdge.getAttribute(AttributeHelper.AttributeType.PROBABILITY);								
											
				// With a single repeat probability the number of loops is unbounded. min is
				// therefore 1.0 only if both paths are certain, and 0.0 otherwise.
				if (Math.min(minMainPath, minBackPath) == 1.0) {
					min = 1.0;
				} else {
					min = 0.0;
				}
				
				// This sums the geometric series of k repeats, each weighted by p^k*(1-p). For
				// example, p = 0.5, main avg 0.9 and back avg 1.0 give 0.45 / 0.55 ≈ 0.818.
				avg = (1 - probability) * avgMainPath * (1 / (1 - (probability * avgMainPath * avgBackPath))); 
				
				break;
			} else if (backPathEdge.hasAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST)) {
				// Entry i is the probability of looping again after pass i, so the list length
				// bounds the repeats. The list must hold at least one entry, because get(0) is
				// read unconditionally.
				List<Double> probabilities = (List<Double>) backPathEdge.getAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST);
				
				// The worst case is the maximum number of repeats: the main path once, plus one
				// main and one back pass per list entry.
				min = minMainPath * Math.pow((minMainPath * minBackPath), probabilities.size());
								
				avg = (1 - probabilities.get(0)) * avgMainPath;
				
				double fullPathProbability = 1;
				
				// Each term is the probability of stopping after exactly i+1 repeats times the
				// reliability of that run. With list [0.5], main avg 0.9 and back avg 1.0: 0.45 +
				// 0.5 * 0.9 * 0.9 = 0.855.
				for (int i = 0; i < probabilities.size(); i++) {
					fullPathProbability *= probabilities.get(i);
					
					if (i < probabilities.size() - 1) {
						avg += (1 - probabilities.get(i + 1)) 
								* fullPathProbability 
								* avgMainPath 
								* Math.pow((avgMainPath * avgBackPath), (i + 1));
					} else {
						avg += fullPathProbability 
								* avgMainPath 
								* Math.pow((avgMainPath * avgBackPath), (i + 1));
					}
							
				}
				
				// Only the first back arc found is used.
				break;
			} else {
				throw new ReplacementException(
						Message.get("verifier.probability_value_missing_on_cycle"),
						result.getEntry());
			}			
		}

		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN,
				min);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX,
				max);
		replacement.setAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG,
				avg);
		return (FlowNode) replacement;
	}

	/**
	 * Existing RELIABILITY_MIN/MAX/AVG are always overwritten. That is why the replace methods
	 * call this first and set the derived values afterwards.
	 */
	@Override
	public void addMissingAttributeValues(IContainAttribute node) {
		Double reliability = 1.0;
		if (node.hasAttribute(AttributeHelper.AttributeType.RELIABILITY)) {
			reliability =
					(Double) node
							.getAttribute(AttributeHelper.AttributeType.RELIABILITY);
		} else {
			node.setAttribute(AttributeHelper.AttributeType.RELIABILITY,
					reliability);
		}

		node.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MIN,
				reliability);
		node.setAttribute(AttributeHelper.AttributeType.RELIABILITY_MAX,
				reliability);
		node.setAttribute(AttributeHelper.AttributeType.RELIABILITY_AVG,
				reliability);
	}
}
