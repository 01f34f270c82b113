package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomControlFlow;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.printer.IPrinter;

import org.jbpt.graph.abs.AbstractDirectedGraph;
import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.Epc;
import org.jbpt.pm.epc.IEpc;

public class QoSProcessor implements IQoSProcessor {
	
	// fields
	private IPrinter printer;

	// constructors
	public QoSProcessor(IPrinter printer) {
		this.printer = printer;
	}
	
	// methods
	/* (non-Javadoc)
	 * @see de.valrevik.bumb_l_b.qos_tool.processor.IQoSProcessor#process(org.jbpt.pm.epc.IEpc, de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType)
	 */
	@Override
	public void process(
			IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc,
			AttributeType type) {
	
		// define types for values
		AttributeType resultMin = null;
		AttributeType resultMax = null;
		AttributeType resultAvg = null;

		// choose an appropriated replacement strategy depending on type
		Reducer reducer = null;
		switch (type) {
		case COST:
			// Each strategy reduces a clone, so the given epc keeps its own edges and can be
			// processed again with another type. Flow nodes are the same objects in both graphs.
			reducer = new Reducer(cloneEpc(epc), new CostReplacementStrategy());
			resultMin = AttributeType.COST_MIN;
			resultMax = AttributeType.COST_MAX;
			resultAvg = AttributeType.COST_AVG;
			break;
		case TIME:
			reducer = new Reducer(cloneEpc(epc), new TimeReplacementStrategy());
			resultMin = AttributeType.TIME_MIN;
			resultMax = AttributeType.TIME_MAX;
			resultAvg = AttributeType.TIME_AVG;
			break;
		case RELIABILITY:
			reducer = new Reducer(cloneEpc(epc), new ReliabilityReplacementStrategy());
			resultMin = AttributeType.RELIABILITY_MIN;
			resultMax = AttributeType.RELIABILITY_MAX;
			resultAvg = AttributeType.RELIABILITY_AVG;
			break;
		default:
			printer.printError(String.format(Message.get("processor.unsupported_attribute_type"), type));
			return;
		}

		// run the reducer and reduce the epc
		try {

			// On false no values are printed, only the failure message.
			if (reducer.reduce()) {

				// print results
				for (FlowNode node : reducer.getEpc().getFlowNodes()) {
					// Every node left after reduction must implement IContainAttribute and carry
					// all three result attributes as Double, since each is cast and unboxed.
					IContainAttribute tmp = (IContainAttribute) node;
						printer.printInfo(String.format(Message.get("processor.result"), type, "min", roundTo4SignificantDigits((Double) tmp.getAttribute(resultMin))));
						printer.printInfo(String.format(Message.get("processor.result"), type, "max", roundTo4SignificantDigits((Double) tmp.getAttribute(resultMax))));
						printer.printInfo(String.format(Message.get("processor.result"), type, "avg", roundTo4SignificantDigits((Double) tmp.getAttribute(resultAvg))));
				}
			} else {
				printer.printError(Message.get("processor.calculation_failed"));
			}

		} catch (ReplacementException e) {

			// if the affected node contains a bflow_id, add this to the error msg. In any other case print the normal error msg
			if(e.getAffectedNode() != null && e.getAffectedNode() instanceof IContainAttribute)
			{
				// The affected node must also carry a BFLOW_ID attribute, which is passed to the
				// printer along with the message.
				printer.printError(e.getLocalizedMessage(), ((IContainAttribute)e.getAffectedNode()).getAttribute(AttributeType.BFLOW_ID).toString());
			}
			else
			{
				printer.printError(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Fix the rounding error to 4 significant digits and round accordingly
	 * For example: a value of 0.72 will resolve to 0.7200
	 * @param num the value to process
	 * @return a 4 digit rounded value
	 */
	public static double roundTo4SignificantDigits (double num) {
	    // log10 of zero is negative infinity, so zero is returned before any scaling.
	    if (num == 0.0) {
	        return 0.0;
	    }
	    // Infinity must be returned here. Otherwise log10 is infinite, the scale factor becomes 0,
	    // and Infinity * 0 yields NaN.
	    if(num == Double.POSITIVE_INFINITY){
	    	return num;
	    	}

	    // Digits before the decimal point: 22.857 gives ceil(1.359) = 2, so power 2, and 2285.7
	    // rounds to 2286, which yields 22.86. 0.72 gives ceil(-0.14) = 0, so power 4 and the
	    // result stays 0.72.
	    double d = Math.ceil(Math.log10(num < 0 ? -num: num));
	    int power = 4 - (int) d;

	    double magnitude = Math.pow(10, power);
	    long shifted = Math.round(num * magnitude);
	    return shifted / magnitude;
	}


	/**
	 * Clones a given EPC
	 * @param epc EPC to clone
	 * @return Cloned EPC
	 */
	public static IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> cloneEpc(
			IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc) {
		
		// create a new EPC
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> clone = new Epc();
		
		// add all vertices
		for (FlowNode node : epc.getVertices()) {
			clone.addVertex(node);
		}
		
		// add all edges
		for (ControlFlow<FlowNode> edge : epc.getEdges()) {

			// check if the edge contains attributes. If this is true, add them to the clone too
			CustomControlFlow newEdge = new CustomControlFlow((AbstractDirectedGraph)clone, edge.getSource(), edge.getTarget());
			// Only edges implementing IContainAttribute pass their attributes on; plain
			// ControlFlow edges get a new edge without attributes.
			if(edge instanceof IContainAttribute)
			{
				IContainAttribute tmp = (IContainAttribute) edge;
				for(AttributeType key : tmp.getAttributeKeys())
				{
					newEdge.addAttribute(key, tmp.getAttribute(key));
				}
			}
		}
		
		// return the clone
		return clone;
	}

}
