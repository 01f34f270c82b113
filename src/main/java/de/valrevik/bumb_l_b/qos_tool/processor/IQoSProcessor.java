package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

/**
 * Implementations aggregate the values of one QoS attribute type over a whole EPC.
 */
public interface IQoSProcessor {

	/**
	 * Processes the EPC in order to aggregate the desired QoS information.
	 * @param epc which has to be processed
	 * @param type QoS attribute
	 */
	public void process(final IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc, final AttributeHelper.AttributeType type);
}
