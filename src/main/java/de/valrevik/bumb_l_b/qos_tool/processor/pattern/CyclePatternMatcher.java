/*
 * Finds loops built from XOR connectors. The loop has a join (entry) with two predecessors and one
 * successor, a single function or event as loop body, an XOR split as exit, and one function or
 * event on the back path from the split to the join. findEntryPoints picks candidate joins by
 * degree alone. isMatchingResult checks the shape, stores the loop's nodes, takes the join's other
 * predecessor as preEntry and the split's non-back successor as postExit.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Cycle PatternMatcher
 *
 */
public class CyclePatternMatcher extends PatternMatcher {

    public CyclePatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        for (FlowNode gwNode : epc.getGateways()) {
            if (!(gwNode instanceof CustomXorConnector)) {
                continue;
            }

            if ((epc.getDirectSuccessors(gwNode).size() == 1) && (epc.getDirectPredecessors(gwNode).size() == 2)) {
                results.add(new PatternMatcherResult(this, null, gwNode));
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {

        result.nodes.add(result.entry);
        FlowNode suc1 = epc.getFirstDirectSuccessor(result.entry);

        if (!((suc1 instanceof CustomFunction) || (suc1 instanceof CustomEvent))) {
            return false;
        }

        result.nodes.add(suc1);
        // The body must lead straight into a single node, which must be the split.
        if (epc.getDirectSuccessors(suc1).size() != 1) {
            return false;
        }
        FlowNode suc2 = epc.getFirstDirectSuccessor(suc1);

        if (suc2 == null || !(suc2 instanceof CustomXorConnector)) {
            return false;
        }

        result.nodes.add(suc2);
        if (epc.getDirectPredecessors(result.entry).size() != 2) {
            return false;
        }

        FlowNode pre2;
        // Of the join's two predecessors, the one whose first predecessor is the split is the back
        // path node; the other is where the flow enters the loop.
        for (FlowNode pre : epc.getDirectPredecessors(result.entry)) {
            pre2 = epc.getFirstDirectPredecessor(pre);
            if (pre == null) {
                return false;
            }

            if (pre2 == suc2) {
                if (!((pre instanceof CustomFunction) || (pre instanceof CustomEvent))) {
                    return false;
                }

                result.nodes.add(pre);
                result.exit = pre2;

                // Each successor of the split other than the back node is assigned in turn, so
                // with several the last one ends up as postExit.
                for (FlowNode node : epc.getDirectSuccessors(result.exit)) {
                    if (node != pre) {
                        result.postExit = node;
                    }
                }
            } else {
                result.preEntry = pre;
            }
        }

        // No predecessor came from the split, so the join closes no loop here.
        if (result.exit == null) {
            return false;
        }

        return true;
    }
}
