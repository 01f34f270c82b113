/*
 * Computes the cost of the node that replaces a matched EPC pattern. Each replace method creates a
 * CustomFunction labelled entry~exit, or "Dummy" for the empty pattern, and seeds it through
 * addMissingAttributeValues. It then fills COST_MIN, COST_MAX and COST_AVG from the nodes and
 * edges the PatternMatcherResult points to. Linear and And patterns add up the costs of their
 * function and event nodes, and Xor takes the extremes and a probability-weighted mean over the
 * branches leaving the entry. Cycle combines the node after the entry with the back-path node,
 * weighting repeats by the back edge's probability or probability list.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult;

import java.util.List;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public class CostReplacementStrategy implements IReplacementStrategy {

	/*
	 * (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IReplacementStrategy#replaceEmpty(de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult)
	 */
	@Override
	public FlowNode replaceEmpty(final PatternMatcherResult result) {
		// Nothing is merged, so the empty pattern yields a node whose three cost values equal the
		// COST the new node carries, or 0.0 when it has none.
		IContainAttribute replacement = new CustomFunction("Dummy");
		addMissingAttributeValues(replacement);
		return (FlowNode)replacement;
	}

	
	/* (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IReplacementStrategy#replaceLinear(de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult)
	 */
	@Override
	public FlowNode replaceLinear(final PatternMatcherResult result) {
		IContainAttribute replacement = new CustomFunction(result.getEntry().getLabel() + "~" + result.getExit().getLabel());
		addMissingAttributeValues(replacement);
		// Start from the replacement's own seeded cost, so the sums below include it.
		double min = (Double) replacement.getAttribute(AttributeType.COST_MIN);
		double max = (Double) replacement.getAttribute(AttributeType.COST_MAX);
		double avg = (Double) replacement.getAttribute(AttributeType.COST_AVG);
	    
		// Only function and event nodes contribute; any other node type in the pattern is skipped.
		// Example: functions costing 2 and 3 give min, max and avg of 5 when the replacement's own
		// cost is 0.
		for (FlowNode node : result.getNodes()) {
			if (node instanceof CustomFunction || node instanceof CustomEvent) {
				IContainAttribute tmp = (IContainAttribute)node;
				
				min += (Double)tmp.getAttribute(AttributeType.COST_MIN);
				max += (Double)tmp.getAttribute(AttributeType.COST_MAX);
				avg += (Double)tmp.getAttribute(AttributeType.COST_AVG);
			}
		}

		replacement.setAttribute(AttributeType.COST_MIN, min);
		replacement.setAttribute(AttributeType.COST_MAX, max);
		replacement.setAttribute(AttributeType.COST_AVG, avg);
		return (FlowNode)replacement;
	}

	/* (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IReplacementStrategy#replaceAnd(de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult)
	 */
	@Override
	public FlowNode replaceAnd(final PatternMatcherResult result) {
		//calculation is the same as on linear pattern
		return replaceLinear(result);
	}

	/* (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IReplacementStrategy#replaceXor(de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult)
	 */
	@Override
	public FlowNode replaceXor(final PatternMatcherResult result) throws ReplacementException {
		IContainAttribute replacement = new CustomFunction(result.getEntry().getLabel() + "~" + result.getExit().getLabel());
		addMissingAttributeValues(replacement);
		// Min starts at positive infinity and max at 0 so the first branch sets both; if the entry
		// has no outgoing edges, min stays infinite.
		double min = Double.POSITIVE_INFINITY;
		double max = 0;
	    double avg = 0;
		
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();
		// Per branch only the node directly after the entry is read. Example: probabilities 0.3
		// and 0.7 with average costs 10 and 20 give avg 0.3*10 + 0.7*20 = 17.
		for (ControlFlow<FlowNode> edge : epc.getEdgesWithSource(result.getEntry())) {
			// Every outgoing edge of the entry must carry a probability; the first one without it
			// aborts the replacement with an exception naming the entry.
			if (!((IContainAttribute)edge).hasAttribute(AttributeType.PROBABILITY)) {
				throw new ReplacementException(Message.get("verifier.probability_value_missing"), result.getEntry());
			}
			double probability = (Double)((IContainAttribute)edge).getAttribute(AttributeType.PROBABILITY);
			FlowNode node = edge.getTarget();
			
			min = Math.min(min, (Double)((IContainAttribute)node).getAttribute(AttributeType.COST_MIN));
			max = Math.max(max, (Double)((IContainAttribute)node).getAttribute(AttributeType.COST_MAX));
			avg += probability * (Double)((IContainAttribute)node).getAttribute(AttributeType.COST_AVG);
		}
		
		// These overwrite the values seeded by addMissingAttributeValues, so the replacement's own
		// cost does not enter the Xor result.
		replacement.setAttribute(AttributeType.COST_MIN, min);
		replacement.setAttribute(AttributeType.COST_MAX, max);
		replacement.setAttribute(AttributeType.COST_AVG, avg);
		return (FlowNode)replacement;
	}

	/* (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IReplacementStrategy#replaceCycle(de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult)
	 */
	@Override
	public FlowNode replaceCycle(final PatternMatcherResult result) throws ReplacementException {
		IContainAttribute replacement = new CustomFunction(result.getEntry().getLabel() + "~" + result.getExit().getLabel());
		addMissingAttributeValues(replacement);
		// If no back edge is found among the exit's outgoing edges, these defaults of 0, infinity
		// and 0 are stored unchanged.
		double min = 0;
		double max = Double.POSITIVE_INFINITY;
	    double avg = 0;

	    IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();

	    // The main path is the node directly after the entry; it runs at least once, which is why
	    // min below is its minimum.
	    IContainAttribute mainPathNode = (IContainAttribute)epc.getFirstDirectSuccessor(result.getEntry());
	    double minMainPath = (Double)mainPathNode.getAttribute(AttributeType.COST_MIN);
	    double maxMainPath = (Double)mainPathNode.getAttribute(AttributeType.COST_MAX);
	    double avgMainPath = (Double)mainPathNode.getAttribute(AttributeType.COST_AVG);
	    
		// An outgoing edge of the exit is the back edge when the node after its target is the
		// entry, that is exit to back node to entry.
		for (ControlFlow<FlowNode> edge : epc.getOutgoingEdges(result.getExit())) {

			FlowNode successor = epc.getFirstDirectSuccessor(edge.getTarget());

			if (successor == result.getEntry()) {
				IContainAttribute backPathNode = (IContainAttribute)edge.getTarget();
				IContainAttribute backPathEdge = (IContainAttribute)edge;
				double minBackPath = (Double)backPathNode.getAttribute(AttributeType.COST_MIN);
				double maxBackPath = (Double)backPathNode.getAttribute(AttributeType.COST_MAX);
				double avgBackPath = (Double)backPathNode.getAttribute(AttributeType.COST_AVG);
				
				min = minMainPath;
				
			    if (!backPathEdge.hasAttribute(AttributeType.PROBABILITY)) {
			    	// A probability list gives a separate repeat probability for each extra
			    	// iteration, and its length bounds the iterations, which keeps max finite.
			    	if (backPathEdge.hasAttribute(AttributeType.PROBABILITY_LIST)) {
			    		//use probabilities of each backpath
			    		
			    		@SuppressWarnings("unchecked")
						List<Double> probabilities = (List<Double>)backPathEdge.getAttribute(AttributeType.PROBABILITY_LIST);
			    		
			    		// Example: maxMain 10, maxBack 2 and a list of two probabilities give 10 +
			    		// 12*2 = 34.
			    		max = maxMainPath + (maxMainPath + maxBackPath) * probabilities.size();
			    		avg = avgMainPath;
			    		
						double fullPathProbability = 1.0;
						// Each further iteration is reached with the product of the probabilities
						// so far. Example: avgMain 10, avgBack 2 and list [0.5, 0.5] give 10 +
						// 12*0.5 + 12*0.25 = 19.
						for (double probability : probabilities) {
							fullPathProbability *= probability;
							avg += (avgMainPath + avgBackPath) * fullPathProbability;
						}
			    	} else {
			    		// With neither a probability nor a list on the back edge the cycle cost
			    		// cannot be derived.
			    		throw new ReplacementException(Message.get("verifier.probability_value_missing_on_cycle"), result.getEntry());
			    	}
			    } else {
				    //use general probability
			    	double probability = (Double)backPathEdge.getAttribute(AttributeType.PROBABILITY);
			    	
			    	// With a single probability the number of repeats is unbounded, so max is
			    	// infinite unless neither path can cost anything.
			    	if (Math.max(maxMainPath,maxBackPath) == 0) {
			    		max = 0;
			    	} else {
			    		max = Double.POSITIVE_INFINITY;
			    	}
			    	// 1/(1-p) - 1 equals p/(1-p), the expected number of extra iterations.
			    	// Example: p = 0.5, avgMain 10, avgBack 2 gives 10 + 12*1 = 22.
			    	avg = avgMainPath + (avgMainPath + avgBackPath) * ((1 / (1 - probability)) - 1);
			    }
				// Only the first back edge is used; later outgoing edges are not checked.
				break;
			} else {
				// A probability list is accepted only on the back edge; finding one on another
				// edge before the back edge aborts with an exception.
				if (((IContainAttribute)edge).hasAttribute(AttributeType.PROBABILITY_LIST)) {
					throw new ReplacementException(Message.get("verifier.probability_list_on_wrong_edge"), result.getEntry());
				}
			}
		}
	    
		// As in replaceXor, these overwrite the seeded values.
		replacement.setAttribute(AttributeType.COST_MIN, min);
		replacement.setAttribute(AttributeType.COST_MAX, max);
		replacement.setAttribute(AttributeType.COST_AVG, avg);
		return (FlowNode)replacement;
	}

	/**
	 * Existing COST_MIN, COST_MAX and COST_AVG are always overwritten with COST, and a missing
	 * COST is stored as 0.0 first, so afterwards the node carries all four attributes.
	 */
	@Override
	public void addMissingAttributeValues(IContainAttribute node) {
		Double cost;
		if(node.hasAttribute(AttributeType.COST)) {
			cost = (Double) node.getAttribute(AttributeType.COST);
		} else {
			cost = 0.0;
			node.setAttribute(AttributeType.COST, cost);
		}
		//set cost values
		node.setAttribute(AttributeType.COST_MIN, cost);
		node.setAttribute(AttributeType.COST_MAX, cost);
		node.setAttribute(AttributeType.COST_AVG, cost);
	}
}
