/*
 * Finds runs of functions and events linked by first successors. Candidates start at entry
 * functions or events with no preEntry, and at each function or event directly after a gateway,
 * with that gateway as preEntry. isMatchingResult walks forward, collecting the run into nodes,
 * setting exit to its last element and postExit to the first node that is neither kind.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Linear Pattern Matcher
 *
 */
public class LinearPatternMatcher extends PatternMatcher {
    public LinearPatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        for (FlowNode node : epc.getEntries()) {
            if (node instanceof CustomFunction || node instanceof CustomEvent) {
                results.add(new PatternMatcherResult(this, null, node));
            }
        }

        for (FlowNode gwNode : epc.getGateways()) {
            for (FlowNode node : this.epc.getDirectSuccessors(gwNode)) {
                if (node instanceof CustomFunction || node instanceof CustomEvent) {
                    results.add(new PatternMatcherResult(this, gwNode, node));
                }
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {
        FlowNode node = result.entry;
        // The walk ends at a gateway, which becomes postExit, or when no successor is returned,
        // leaving postExit unset. Example: G1 → F1 → E1 → G2 gives nodes F1 and E1, exit E1 and
        // postExit G2.
        while (node != null) {
            if (!(node instanceof CustomFunction || node instanceof CustomEvent)) {
                result.postExit = node;
                break;
            }

            result.nodes.add(node);
            result.exit = node;
            node = epc.getFirstDirectSuccessor(node);
        }

        // A run of one node has nothing to merge, so at least two are required.
        return (result.nodes.size() > 1);
    }
}
