/*
 * Provides the shared search loop for finding structural patterns in an EPC graph. A subclass
 * fills results with candidate PatternMatcherResult objects in findEntryPoints. find then runs
 * isMatchingResult on each candidate and drops the ones that fail, so the set ends with confirmed
 * matches only. Each result marks the nodes just before and after the pattern, its first and last
 * node, and the nodes inside it. It reaches the graph through its owner to look up its entry edge.
 */
package de.valrevik.bumb_l_b.qos_tool.processor.pattern;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomAndConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomOrConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;

import java.util.HashSet;
import java.util.Iterator;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public abstract class PatternMatcher {
    protected IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
    /**
     * PatternMatcherResult does not override equals, so each distinct result object is its own
     * entry.
     */
    protected HashSet<PatternMatcherResult> results;

    public PatternMatcher(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        setEpc(epc);
        this.results = new HashSet<>();
    }

    /**
     * Try to find the pattern managed
     * by the PatternMatcher
     */
    public void find() {
        // Clearing first keeps matches from an earlier call, possibly on a different epc, out of
        // this run.
        results.clear();
        findEntryPoints();
        siftResults();
    }

    /**
     * Find entry points which could indicate a match
     */
    protected abstract void findEntryPoints();

    /**
     * Go through all stored result candidates
     * and do some validations to determine if
     * they really match
     */
    protected void siftResults() {
        // Removing through the iterator lets entries be dropped while looping; calling
        // results.remove here would make the next it.next() throw ConcurrentModificationException.
        for (Iterator<PatternMatcherResult> it = results.iterator(); it.hasNext(); ) {
            PatternMatcherResult result = it.next();
            if (!isMatchingResult(result)) {
                it.remove();
            }
        }
    }

    /**
     * Check if a candidate is really a match and
     * possibly discard it otherwise
     */
    protected abstract boolean isMatchingResult(PatternMatcherResult result);

    /**
     * Console dump of stored results
     */
    public void printResults() {
        for (PatternMatcherResult r : this.results) {
            System.out.println(r);
        }
    }

    // Getters & Setters
    public void setEpc(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
        this.epc = epc;
    }

    public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> getEpc() {
        return this.epc;
    }

    public HashSet<PatternMatcherResult> getResults() {
        // Returns a copy, so callers cannot change the set, though the result objects inside are
        // shared with this matcher.
        return new HashSet<>(this.results);
    }

    /**
     * Class to store any pattern matched result
     * Point to important locations in the described pattern
     * and save any other relevant data
     */
    public class PatternMatcherResult {
        /**
         * preEntry and postExit lie just outside the pattern, while entry and exit are its first
         * and last node; any position a matcher does not set stays null.
         */
        protected FlowNode preEntry;
        protected FlowNode entry;
        protected FlowNode exit;
        protected FlowNode postExit;
        protected HashSet<FlowNode> nodes;
        protected PatternMatcher owner;

        public PatternMatcherResult(PatternMatcher owner) {
            this(owner, null, null);
        }

        public PatternMatcherResult(PatternMatcher owner, FlowNode preEntry, FlowNode entry) {
            this(owner, preEntry, entry, null, null);
        }

        public PatternMatcherResult(PatternMatcher owner, FlowNode preEntry, FlowNode entry, FlowNode exit, FlowNode postExit) {
            this.owner = owner;
            this.preEntry = preEntry;
            this.entry = entry;
            this.exit = exit;
            this.postExit = postExit;
            this.nodes = new HashSet<>();
        }

        // Getters / Setters
        public FlowNode getPreEntry() {
            return preEntry;
        }

        public FlowNode getEntry() {
            return entry;
        }

        public ControlFlow<FlowNode> getEntryEdge() {
            // With preEntry and entry set, the edge joins them. With entry and exit both null but
            // postExit set, the pattern has no inner node and the edge runs from preEntry to
            // postExit. Any other combination gives null.
            if (preEntry != null) {
                if (entry != null) {
                    return owner.epc.getDirectedEdge(preEntry, entry);
                } else if (exit == null && postExit != null) {
                    return owner.epc.getDirectedEdge(preEntry, postExit);
                }
            }

            return null;
        }

        public FlowNode getExit() {
            return exit;
        }

        public FlowNode getPostExit() {
            return postExit;
        }

        public PatternMatcher getOwner() {
            return owner;
        }

        public HashSet<FlowNode> getNodes() {
            return new HashSet<>(this.nodes);
        }

        // Overrides
        @Override
        public String toString() {
            // Output looks like (A)-B-...-C-(D) #3, where A to D are the formatted preEntry,
            // entry, exit and postExit, and 3 is the number of nodes.
            return String.format(
                    "(%s)-%s-...-%s-(%s) #%d",
                    formatNodeInfo(this.preEntry),
                    formatNodeInfo(this.entry),
                    formatNodeInfo(this.exit),
                    formatNodeInfo(this.postExit),
                    this.nodes.size()
            );
        }

        private String formatNodeInfo(FlowNode node) {
            // Casting null yields null, so this cast is valid before the null check; a non-null
            // node must implement IContainAttribute or a ClassCastException is thrown.
            IContainAttribute attrNode = (IContainAttribute) node;
            if (node == null) {
                return "null";
            } else {
                String info = node.getLabel();
                // Only an empty label is replaced: it gets a short type prefix, or none for other
                // types, followed by the BFLOW_ID attribute.
                if ("".equals(info)) {
                    if (node instanceof CustomAndConnector) {
                        info = "and";
                    } else if (node instanceof CustomEvent) {
                        info = "evt";
                    } else if (node instanceof CustomFunction) {
                        info = "fnc";
                    } else if (node instanceof CustomXorConnector) {
                        info = "xor";
                    } else if (node instanceof CustomOrConnector) {
                        info = "or";
                    }
                    info += (String) attrNode.getAttribute(AttributeHelper.AttributeType.BFLOW_ID);
                }

                return info;
            }
        }
    }

}
