/*
 * Flags gateways that have at most one incoming and at most one outgoing edge, so that they
 * neither split nor join the flow. Each hit becomes a result whose entry and exit are the gateway
 * itself, with its neighbours as preEntry and postExit.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public class UselessGatewayPatternMatcher extends PatternMatcher {
    public UselessGatewayPatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        for (FlowNode gwNode : epc.getGateways()) {
            if (epc.getDirectSuccessors(gwNode).size() <= 1 &&
                    epc.getDirectPredecessors(gwNode).size() <= 1) {
                PatternMatcherResult result = new PatternMatcherResult(
                        this,
                        epc.getFirstDirectPredecessor(gwNode),
                        gwNode,
                        gwNode,
                        epc.getFirstDirectSuccessor(gwNode)
                );
                result.nodes.add(gwNode);
                results.add(result);
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {
        // Every candidate is kept, because findEntryPoints already applies the whole test.
        return true;
    }
}
