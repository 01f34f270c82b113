/*
 * Collects gateway-only fragments that carry no work: gateways that are entry nodes of the EPC,
 * gateways with no successors, and each edge from a gateway straight to another gateway.
 * findEntryPoints builds each candidate complete, with the involved gateways already in its nodes.
 * isMatchingResult accepts every candidate without further checks.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.Gateway;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Empty Pattern Matcher
 *
 */
public class EmptyPatternMatcher extends PatternMatcher {

    public EmptyPatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        // Entry nodes that are gateways
        PatternMatcherResult result;
        for (FlowNode node : epc.getEntries()) {
            if (!(node instanceof Gateway)) {
                continue;
            }

            result = new PatternMatcherResult(this, null, null, null, node);
            result.nodes.add(node);
            results.add(result);
        }

        // Gateways without successors or directly followed by another gateway
        for (FlowNode gwNode : epc.getGateways()) {
            if (epc.getDirectSuccessors(gwNode).size() == 0) {
                result = new PatternMatcherResult(this, gwNode, null, null, null);
                result.nodes.add(gwNode);
                results.add(result);
                continue;
            }

            // A gateway with several gateway successors yields one candidate per such successor,
            // so the same gateway may appear in more than one candidate.
            for (FlowNode node : epc.getDirectSuccessors(gwNode)) {
                if (!(node instanceof Gateway)) {
                    continue;
                }

                result = new PatternMatcherResult(this, gwNode, null, null, node);
                result.nodes.add(gwNode);
                result.nodes.add(node);
                results.add(result);
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {
        return true;
    }
}
