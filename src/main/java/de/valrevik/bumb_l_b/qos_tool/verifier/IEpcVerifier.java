package de.valrevik.bumb_l_b.qos_tool.verifier;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;

import java.util.Set;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public interface IEpcVerifier {

	/**
	 * Provide access to EPC verifying.
	 * @param epc EPC to be verified
	 * @return True, if there is no verifying problem found. False, if there are problems with the EPC.
	 */
	boolean verify(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc);
	
	/**
	 * Returns the QoS types that can be calculated for the EPC last passed to verify.
	 */
	Set<AttributeHelper.AttributeType> getProcessableAttributeTypes();
}
