/*
 * Finds AND blocks in the EPC: a split AND connector with one predecessor and at least two
 * successors. Every branch must be exactly one function or event leading into one common AND join
 * that has a single successor. findEntryPoints records candidates with the split's predecessor as
 * preEntry and the split as entry. isMatchingResult then walks the branches, filling nodes, exit
 * (the join) and postExit (the join's successor).
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomAndConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * And PatternMatcher
 *
 */
public class AndPatternMatcher extends PatternMatcher {
    public AndPatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        super(epc);
    }

    @Override
    protected void findEntryPoints() {
        for (FlowNode gwNode : epc.getGateways()) {
            if (!(gwNode instanceof CustomAndConnector)) {
                continue;
            }

            // Only a split with a single incoming edge qualifies, so its sole predecessor can
            // serve as preEntry.
            if ((epc.getDirectSuccessors(gwNode).size() >= 2) && (epc.getDirectPredecessors(gwNode).size() == 1)) {
                results.add(new PatternMatcherResult(this, epc.getFirstDirectPredecessor(gwNode), gwNode));
            }
        }
    }

    @Override
    protected boolean isMatchingResult(PatternMatcherResult result) {
        FlowNode node;
        result.nodes.add(result.entry);
        for (FlowNode successor : epc.getDirectSuccessors(result.entry)) {
            result.nodes.add(successor);
            node = successor;

            if (!(node instanceof CustomFunction || node instanceof CustomEvent)) {
                return false;
            }

            // Get successor of branch
            node = epc.getFirstDirectSuccessor(node);
            result.nodes.add(node);

            if (!(node instanceof CustomAndConnector)) {
                return false;
            }

            if (epc.getDirectSuccessors(node).size() != 1) {
                return false;
            }

            // The first branch's join fixes exit, and any branch reaching a different join rejects
            // the candidate.
            if (result.exit == null) {
                result.exit = node;
                result.postExit = epc.getFirstDirectSuccessor(node);
            } else if (node != result.exit) {
                return false;
            }
        }

        return true;
    }
}
