package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult;

import org.jbpt.pm.FlowNode;

/**
 * Each replace method builds a single new node whose attribute values summarise the matched
 * pattern. The cost strategy, for instance, fills COST_MIN, COST_MAX and COST_AVG.
 * ReplacementException reports missing or misplaced input values, such as probabilities.
 */
public interface IReplacementStrategy {
	/**
	 * Event has no outgoing edge.
	 * Have to replace with <b>one</b> new node.
	 * @param result containing the event which has no outgoing edges
	 * @return newly created node
	 */
	public FlowNode replaceEmpty(PatternMatcherResult result) throws ReplacementException;
	
	/**
	 * The pattern has one incoming edge and one outgoing edge.
	 * Have to replace with <b>one</b> new node.
	 * @param result containing all information needed to replace this squence
	 * @return newly created node
	 */
	public FlowNode replaceLinear(PatternMatcherResult result) throws ReplacementException;
	
	/**
	 * The pattern has one incoming edge and at least one outgoing edge.
	 * Have to replace with <b>one</b> new node.
	 * @param result containing all information needed to replace this squence
	 * @return newly created node
	 */
	public FlowNode replaceAnd(PatternMatcherResult result) throws ReplacementException;
	
	/**
	 * The pattern has one incoming edge and at least one outgoing edge.
	 * Have to replace with <b>one</b> new node.
	 * @param result containing all information needed to replace this squence
	 * @return newly created node
	 */
	public FlowNode replaceXor(PatternMatcherResult result) throws ReplacementException;
	
	/**
	 * Replaces an elementary cycle on the EPC with a single function in order to reduce the graph.
	 * <br><b>Attention:</b> This method does <i>not</i> deal with the Xor/And transitions <b>after</b> the last node.
	 * @param result evaluation result which leads to the cycle
	 * @return newly created node
	 */
	public FlowNode replaceCycle(PatternMatcherResult result) throws ReplacementException;
	
	/**
	 * Add missing attribute values of given attribute type.
	 * @param node IContainAttribute instance where values should be added
	 */
	public void addMissingAttributeValues(IContainAttribute node);

}
