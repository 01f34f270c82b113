package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomControlFlow;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.AndPatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.CyclePatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.EmptyPatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.LinearPatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher.PatternMatcherResult;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.UselessGatewayPatternMatcher;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.XorPatternMatcher;

import org.jbpt.graph.abs.AbstractDirectedGraph;
import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Reduction logic for a Process model.
 * 
 */
public class Reducer {

	/** The base processmodel */	
	private IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;

	/** The replacement strategy */
	private IReplacementStrategy replacementStrategy;

	/** Different pattern matchers */
	private PatternMatcher uselessGwMatcher;
	private PatternMatcher emptyMatcher;
	private PatternMatcher linearMatcher;
	private PatternMatcher andMatcher;
	private PatternMatcher xorMatcher;
	private PatternMatcher cycleMatcher;

	/**
	 * Instantiates a new reducer.
	 * 
	 * @param epc
	 *            the epc
	 * @param replacementStrategy
	 *            the replacement strategy
	 */
	public Reducer(
			IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc,
			IReplacementStrategy replacementStrategy) {

		// Both arguments are checked before the matchers are built, so no matcher is ever created
		// over a null model.
		if (epc == null) {
			throw new IllegalArgumentException("epc must not be null");
		}
		if (replacementStrategy == null) {
			throw new IllegalArgumentException(
					"replacementStrategy must not be null");
		}

		this.epc = epc;
		this.replacementStrategy = replacementStrategy;
		
		// All matchers share this one epc instance, so each find() sees the nodes and edges
		// replaced by earlier passes.
		this.uselessGwMatcher = new UselessGatewayPatternMatcher(this.epc);
		this.emptyMatcher = new EmptyPatternMatcher(this.epc);
		this.linearMatcher = new LinearPatternMatcher(this.epc);
		this.andMatcher = new AndPatternMatcher(this.epc);
		this.xorMatcher = new XorPatternMatcher(this.epc);
		this.cycleMatcher = new CyclePatternMatcher(this.epc);
	}

	/**
	 * Reduces the process model.
	 *
	 * @return true if the model could be reduced to one function
	 */
	public boolean reduce() throws ReplacementException {

		// If the epc has no Functions there is nothing to do
		if (epc.getVertices().size() < 1) {
			return false;
		}

		// The order matters: empty edges get a Dummy function first, then useless gateways go,
		// then every function and event gets RELIABILITY_MIN/MAX/AVG that the replace methods
		// read.
		this.fillEmpty();

		this.removeUselessGateways();

		this.addMissingAttributeValues();
				
		// Run until no more function or one function is left
		int noReduction = 0;
		boolean reduction = false;
		while (epc.getVertices().size() > 1) {

			// run a linearMatcher complete after every change
			reduction = this.replaceByPattern(linearMatcher);
			// Leave before the other matchers run once linear reduction has left a single node.
			if (epc.getVertices().size() == 1) {
				break;
			}

			// exact one other pattern for change
			if (!this.replaceByPattern(andMatcher)
					&& !this.replaceByPattern(xorMatcher)
					&& !this.replaceByPattern(cycleMatcher)
					&& !reduction
			) {
				// Thanks to &&, at most one of AND, XOR and cycle is applied per round. The
				// counter is never reset, so any two rounds without change (not only consecutive
				// ones) end with false.
				noReduction ++;
				if (noReduction >= 2) {
					return false;
				}
			}
			
		}

		// Also reached at once for a model with exactly one vertex, since the loop body never
		// runs.
		return true;
	}

	/**
	 * Adds the missing attribute values. Checks all functions and events
	 * and lets the replacement strategy add the missing values.
	 */
	private void addMissingAttributeValues() {
		for (FlowNode node : epc.getFlowNodes()) {
			if (node instanceof CustomFunction || node instanceof CustomEvent) {
				if (node instanceof IContainAttribute) {
					this.replacementStrategy.addMissingAttributeValues((IContainAttribute) node);
				} else {
					// Every function and event must carry attributes. Any other node kind is
					// skipped here.
					throw new RuntimeException("node should have been of type IContainAttribute");
				}
			}
		}
	}
	
	/**
	 * Fill empty.
	 *
	 * @throws ReplacementException 
	 */
	private void fillEmpty() throws ReplacementException {
		// find() must run before getResults() so the results match the current model.
		emptyMatcher.find();

		ControlFlow<FlowNode> edgeToRemove;
		FlowNode replacement;
		for (PatternMatcherResult result : emptyMatcher.getResults()) {
			replacement = this.replacementStrategy.replaceEmpty(result);

			// The entry edge's attributes are copied onto the new incoming edge before that edge
			// is removed.
			edgeToRemove = result.getEntryEdge();

			epc.addFlowNode(replacement);
			this.addControlFlow(result.getPreEntry(), replacement,
					(IContainAttribute) edgeToRemove);
			this.addControlFlow(replacement, result.getPostExit());

			epc.removeEdge(edgeToRemove);
		}
	}
	
	/**
	 * Removes the useless gateways. Do not replace with a function, simply
	 * remove the Gateway.
	 */
	private void removeUselessGateways() {
		uselessGwMatcher.find();
		
		for (PatternMatcherResult result : uselessGwMatcher.getResults()) {
			// A gateway at the model border has no predecessor or successor. It is then only
			// removed and no bridging edge is added.
			if (result.getPreEntry() != null && result.getPostExit() != null) {
				this.addControlFlow(result.getPreEntry(), result
						.getPostExit(), (IContainAttribute) result.getEntryEdge());
			}
			
			epc.removeVertices(result.getNodes());
		}
		
	}

	/**
	 * Replace a found pattern with a function where the values are calculated.
	 * 
	 * @param pattern
	 *            the matcher
	 * @return true if the number of vertices in the epc decreased
	 * @throws ReplacementException 
	 */
	private boolean replaceByPattern(PatternMatcher pattern) throws ReplacementException {
		FlowNode replacement;

		// The size is taken before find() so the return value reflects only this pass.
		int oldsize = epc.getVertices().size();
		pattern.find();

		for (PatternMatcherResult result : pattern.getResults()) {
			// Only the four reducible matchers are accepted. Passing the empty or useless-gateway
			// matcher throws.
			if (pattern instanceof LinearPatternMatcher) {

				replacement = this.replacementStrategy.replaceLinear(result);

			} else if (pattern instanceof AndPatternMatcher) {

				replacement = this.replacementStrategy.replaceAnd(result);

			} else if (pattern instanceof XorPatternMatcher) {

				replacement = this.replacementStrategy.replaceXor(result);

			} else if (pattern instanceof CyclePatternMatcher) {

				replacement = this.replacementStrategy.replaceCycle(result);

			} else {
				throw new IllegalArgumentException("Unknown pattern for this method.");
			}

			epc.addFlowNode(replacement);
			this.addControlFlow(result.getPreEntry(), replacement,
					(IContainAttribute) result.getEntryEdge());
			this.addControlFlow(replacement, result.getPostExit());
			// removing last, ensuring that incoming and outgoing edges
			// are deleted
			epc.removeVertices(result.getNodes());
		}
		// Each match adds one node and removes its pattern nodes, so the count drops only if some
		// pattern had two or more nodes.
		if (oldsize > epc.getVertices().size()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a control flow to the epc between the given nodes without
	 * attributes.
	 * 
	 * @param from
	 *            the source node
	 * @param to
	 *            the target node
	 * @return the flow edge
	 */
	private IContainAttribute addControlFlow(FlowNode from, FlowNode to) {
		return addControlFlow(from, to, null);
	}

	/**
	 * Adds a control flow to the epc between the given nodes.
	 * 
	 * @param from
	 *            the source node
	 * @param to
	 *            the target node
	 * @param attributeSource
	 *            the attribute source that holds the attributes to copy to the
	 *            new edge
	 * @return the flow edge
	 */
	private IContainAttribute addControlFlow(FlowNode from, FlowNode to,
			IContainAttribute attributeSource) {
		// The cast requires epc to be an AbstractDirectedGraph.
		IContainAttribute edge = new CustomControlFlow<FlowNode>(
				(AbstractDirectedGraph<?, FlowNode>) epc, from, to);

		// The two-argument overload passes null, which yields an edge with no attributes.
		if (attributeSource != null) {
			for (AttributeHelper.AttributeType key : attributeSource.getAttributeKeys()) {
				edge.addAttribute(key, attributeSource.getAttribute(key));
			}
		}

		return edge;
	}

	/**
	 * Gets epc.
	 *
	 * @return epc
	 */
	public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> getEpc() {
		return this.epc;
	}
}
