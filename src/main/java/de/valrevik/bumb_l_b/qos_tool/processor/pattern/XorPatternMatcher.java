/*
 * Detects a minimal XOR block: an XOR split with one incoming edge, where every branch is a single
 * function or event leading into one shared XOR join with one outgoing edge. findEntryPoints
 * collects the splits. isMatchingResult then walks each branch, records the nodes, and sets exit
 * and postExit.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public class XorPatternMatcher extends PatternMatcher {
    public XorPatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        for (FlowNode gwNode : epc.getGateways()) {
            if (
                    (gwNode instanceof CustomXorConnector) &&
                            epc.getDirectSuccessors(gwNode).size() >= 2 &&
                            epc.getDirectPredecessors(gwNode).size() == 1
            ) {
                results.add(new PatternMatcherResult(
                        this,
                        epc.getFirstDirectPredecessor(gwNode),
                        gwNode
                ));
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {
        result.nodes.add(result.getEntry());
        // Example: split X1 has branches F1 and E1, both leading to X2, which leads to E3. This
        // passes, with exit set to X2, postExit to E3, and nodes holding X1, F1, E1 and X2.
        for (FlowNode node : epc.getDirectSuccessors(result.getEntry())) {
            // Path has to contain a Function or Event
            result.nodes.add(node);
            if (!(
                    node instanceof CustomFunction ||
                            node instanceof CustomEvent
            )) {
                // A rejected result is left partly filled, but siftResults removes it.
                return false;
            }

            // Path then has to end with a Gateway
            node = epc.getFirstDirectSuccessor(node);
            result.nodes.add(node);
            if (!(node instanceof CustomXorConnector)) {
                return false;
            }

            // This Gateway needs to have only one
            // outgoing path
            if (epc.getDirectSuccessors(node).size() != 1) {
                return false;
            }

            // Each successor of the base node needs
            // to end in the same final gateway
            if (result.getExit() == null) {
                result.exit = node;
                result.postExit = epc.getFirstDirectSuccessor(node);
            } else {
                if (node != result.getExit()) {
                    return false;
                }
            }
        }

        return true;
    }
}
