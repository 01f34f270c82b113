/*
 * Computes aggregated time attributes (TIME_MIN, TIME_MAX, TIME_AVG) for a single CustomFunction
 * that stands in for a matched EPC pattern. Each replace method builds that node, labelled
 * "entryLabel~exitLabel" or "Dummy" for the empty case, and seeds its times through
 * addMissingAttributeValues. It then reads the times already stored on the pattern's nodes, plus
 * PROBABILITY or PROBABILITY_LIST attributes on edges of result.getOwner().getEpc(). Sequences add
 * up, AND joins take an order statistic, XOR splits weight by probability and cycles expand the
 * loop by its repeat probabilities. Missing probabilities end in a ReplacementException.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.processor.pattern.PatternMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Time Replacement Strategy
 *
 */
public class TimeReplacementStrategy implements IReplacementStrategy {

    /**
     * Builds a node named "Dummy" whose three time values all equal its TIME attribute, which
     * addMissingAttributeValues sets to zero when absent; the matched nodes are not read.
     */
    @Override
    public FlowNode replaceEmpty(PatternMatcher.PatternMatcherResult result) {
        // Get Dummy Node
        IContainAttribute replacement = new CustomFunction("Dummy");
        addMissingAttributeValues(replacement);
        return (FlowNode) replacement;
    }

    @Override
    public FlowNode replaceLinear(PatternMatcher.PatternMatcherResult result) {
        // Get empty replacement node
        IContainAttribute replacement = new CustomFunction(
            result.getEntry().getLabel() + "~" + result.getExit().getLabel()
        );
        addMissingAttributeValues(replacement);

        // Initialize aggregation values with empty node values
        double min = (double) replacement.getAttribute(AttributeHelper.AttributeType.TIME_MIN);
        double max = (double) replacement.getAttribute(AttributeHelper.AttributeType.TIME_MAX);
        double avg = (double) replacement.getAttribute(AttributeHelper.AttributeType.TIME_AVG);

        // Only functions and events contribute, and any gateway in the node list is skipped.
        // Example: nodes with min/max/avg of 1/3/2 and 2/4/3 give 3/7/5 on a zero base.
        for (FlowNode node : result.getNodes()) {
            if (!(node instanceof CustomFunction) && !(node instanceof CustomEvent)) {
                continue;
            }

            IContainAttribute tmp = (IContainAttribute) node;
            min += (double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_MIN));
            max += (double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_MAX));
            avg += (double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_AVG));
        }

        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MIN, min);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MAX, max);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_AVG, avg);

        return (FlowNode) replacement;
    }

    @Override
    public FlowNode replaceAnd(PatternMatcher.PatternMatcherResult result) {
        // Get empty replacement node
        IContainAttribute replacement = new CustomFunction(
            result.getEntry().getLabel() + "~" + result.getExit().getLabel()
        );
        addMissingAttributeValues(replacement);

        // Init value for last branch of AND
        double min = Double.NaN;
        double max = Double.NaN;
        double avg = Double.NaN;

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();
        // m counts the join's incoming edges. By default n = m, so the slowest branch decides; an
        // N_OUT_OF_M attribute on the join instead lets the n-th fastest branch complete it.
        int m = epc.getIncomingEdges(result.getExit()).size();
        int n = m;

        // Check if exit is an (n out of m) Connector
        IContainAttribute join = (IContainAttribute) result.getExit();
        if (join.hasAttribute(AttributeHelper.AttributeType.N_OUT_OF_M)) {
            n = (int) join.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M);
        }

        ArrayList<Double> minValues = new ArrayList<>();
        ArrayList<Double> maxValues = new ArrayList<>();
        ArrayList<Double> avgValues = new ArrayList<>();

        // Collect each value from each branch
        for (FlowNode node : epc.getDirectPredecessors(result.getExit())) {
            IContainAttribute tmp = (IContainAttribute) node;
            minValues.add((Double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_MIN)));
            maxValues.add((Double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_MAX)));
            avgValues.add((Double) (tmp.getAttribute(AttributeHelper.AttributeType.TIME_AVG)));
        }

        // Sort ascending to get the n-th smallest value
        Collections.sort(minValues);
        Collections.sort(maxValues);
        Collections.sort(avgValues);

        // Choose n-th smallest entry
        min = minValues.get(n - 1);
        max = maxValues.get(n - 1);
        avg = avgValues.get(n - 1);

        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MIN, min);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MAX, max);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_AVG, avg);

        return (FlowNode) replacement;
    }

    @Override
    public FlowNode replaceXor(PatternMatcher.PatternMatcherResult result) throws ReplacementException {
        // Get empty replacement node
        IContainAttribute replacement = new CustomFunction(
            result.getEntry().getLabel() + "~" + result.getExit().getLabel()
        );
        addMissingAttributeValues(replacement);

        // Init value for last branch of XOR
        double min = Double.POSITIVE_INFINITY;
        double max = 0.0d;
        double avg = 0.0d;

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();
        double probability;
        // Each outgoing edge of the split leads to one branch node, and its PROBABILITY must be
        // present before any value is read.
        for (ControlFlow<FlowNode> edge : epc.getEdgesWithSource(result.getEntry())) {
            if (!((IContainAttribute)edge).hasAttribute(AttributeHelper.AttributeType.PROBABILITY)) {
                throw new ReplacementException(Message.get("verifier.probability_value_missing"), result.getEntry());
            }

            probability = (double) ((IContainAttribute) edge).getAttribute(AttributeHelper.AttributeType.PROBABILITY);
            FlowNode node = edge.getTarget();
            // min is the fastest branch, max the slowest and avg the probability-weighted mean.
            // Example: probabilities 0.3 and 0.7 with avgs 10 and 20 give 3 + 14 = 17.
            min = Math.min(min, (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.TIME_MIN));
            max = Math.max(max, (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.TIME_MAX));
            avg += probability * (double) ((IContainAttribute) node).getAttribute(AttributeHelper.AttributeType.TIME_AVG);
        }


        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MIN, min);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MAX, max);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_AVG, avg);

        return (FlowNode) replacement;
    }

    @Override
    public FlowNode replaceCycle(PatternMatcher.PatternMatcherResult result) throws ReplacementException {
        // Get empty replacement node
        IContainAttribute replacement = new CustomFunction(
            result.getEntry().getLabel() + "~" + result.getExit().getLabel()
        );
        addMissingAttributeValues(replacement);

        // Init values
        double min = 0.0d;
        double max = Double.POSITIVE_INFINITY;
        double avg = 0.0d;

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = result.getOwner().getEpc();
        // Collect main path constraints
        IContainAttribute mainPathNode = (IContainAttribute) epc.getFirstDirectSuccessor(result.getEntry());
        double minMainPath = (double) (mainPathNode.getAttribute(AttributeHelper.AttributeType.TIME_MIN));
        double maxMainPath = (double) (mainPathNode.getAttribute(AttributeHelper.AttributeType.TIME_MAX));
        double avgMainPath = (double) (mainPathNode.getAttribute(AttributeHelper.AttributeType.TIME_AVG));

        // Check if outgoing path of exit node is correct
        for (ControlFlow<FlowNode> edge : epc.getOutgoingEdges(result.getExit())) {
            if (epc.getFirstDirectSuccessor(edge.getTarget()) != result.getEntry()) {
                // A PROBABILITY_LIST belongs only on the back edge, so finding one on a leave edge
                // aborts the replacement.
                if (((IContainAttribute) edge).hasAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST)) {
                    throw new ReplacementException(Message.get("verifier.probability_list_on_wrong_edge"), result.getEntry());
                }
                continue;
            }

            IContainAttribute backPathNode = (IContainAttribute) edge.getTarget();
            IContainAttribute backPathEdge = (IContainAttribute) edge;

            // Collect back path constraints
            double minBackPath = (double) (backPathNode.getAttribute(AttributeHelper.AttributeType.TIME_MIN));
            double maxBackPath = (double) (backPathNode.getAttribute(AttributeHelper.AttributeType.TIME_MAX));
            double avgBackPath = (double) (backPathNode.getAttribute(AttributeHelper.AttributeType.TIME_AVG));

            // The body runs at least once, so the minimum is one body pass with no repetition.
            min = minMainPath; // Set min path

            // Compute cycle results
            if (backPathEdge.hasAttribute(AttributeHelper.AttributeType.PROBABILITY)) {
                double probability = (double) backPathEdge.getAttribute(AttributeHelper.AttributeType.PROBABILITY);
                if (Math.max(maxMainPath, maxBackPath) == 0.0d) {
                    max = 0.0d;
                } else {
                    max = Double.POSITIVE_INFINITY;
                }

                avg = avgMainPath +  (avgMainPath + avgBackPath) * ((1/(1 - probability)) - 1);
            } else if (backPathEdge.hasAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST)) {
                List<Double> probabilities = (List<Double>) backPathEdge.getAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST);
                max = maxMainPath + (maxMainPath + maxBackPath) * probabilities.size();

                avg = avgMainPath;
                double fullPathProbability = 1.0d;
                for (double probability : probabilities) {
                    fullPathProbability *= probability;
                    avg += (avgMainPath + avgBackPath) * fullPathProbability;
                }
            } else {
                throw new ReplacementException(Message.get("verifier.probability_value_missing_on_cycle"), result.getEntry());
            }

            // Only the first back edge found is used.
            break;
        }

        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MIN, min);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_MAX, max);
        replacement.setAttribute(AttributeHelper.AttributeType.TIME_AVG, avg);

        return (FlowNode) replacement;
    }

    /**
     * Reads TIME, writing 0.0 back when it is absent, and sets TIME_MIN, TIME_MAX and TIME_AVG to
     * that value, overwriting any earlier aggregates. The replace methods call it first, and their
     * later setAttribute calls replace these seeds.
     */
    @Override
    public void addMissingAttributeValues(IContainAttribute node) {
        Double time;
        if (node.hasAttribute(AttributeHelper.AttributeType.TIME)) {
            time = (Double) node.getAttribute(AttributeHelper.AttributeType.TIME);
        } else {
            time = 0.0d;
            node.setAttribute(AttributeHelper.AttributeType.TIME, time);
        }

        node.setAttribute(AttributeHelper.AttributeType.TIME_MIN, time);
        node.setAttribute(AttributeHelper.AttributeType.TIME_MAX, time);
        node.setAttribute(AttributeHelper.AttributeType.TIME_AVG, time);
    }
}
