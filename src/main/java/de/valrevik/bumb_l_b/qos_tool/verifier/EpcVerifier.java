package de.valrevik.bumb_l_b.qos_tool.verifier;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomAndConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomControlFlow;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomOrConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;
import de.valrevik.bumb_l_b.qos_tool.printer.IPrinter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public class EpcVerifier implements IEpcVerifier
{
	/**
	 * Contains all QoS types that can be calculated based on the EPC the verifier is working on
	 */
	private Set<AttributeHelper.AttributeType> calculatableAttributeTypes;
	
	/**
	 * The EPC the Verifier is working on
	 */
	private IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
	
	/**
	 * The printer the Verifier uses for Errors/Warnings
	 */
	private IPrinter printer;
	
	/**
	 * Holds probability list values keyed by their 1-based position in the split text. It is
	 * replaced on every list check.
	 */
	private HashMap<Integer, Double> tupelValues  = new HashMap<Integer, Double>();
	
	/**
	 * How far the sum of a XOR's single probabilities may lie from 1 through double rounding
	 */
	private static final double PROBABILITY_SUM_TOLERANCE = 1e-9;
	
	private boolean hasAnyCostAttributes = false;
    private boolean hasAnyTimeAttributes = false;
    private boolean hasAnyReliabilityAttributes = false;
    private boolean hasAnyProbabilityAttributes = false;
    private boolean hasAnyNOutOfMAttributes = false;
    private boolean hasAnyProbabilityListAttributes = false;
    /**
     * Set by any failed check; verify returns false whenever it is set.
     */
    private boolean epcRejected = false;
	private boolean costCanBeCalc = true;
	private boolean timeCanBeCalc = true;
	private boolean reliabilityCanBeCalc = true;
	
	public EpcVerifier(IPrinter printer)
	{
		this.printer = printer;
	}

	public boolean verify(IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc)
    {
		// Built fresh on each call, and the flags above start over, so one verifier can check
		// several EPCs.
		calculatableAttributeTypes = new HashSet<>();
		hasAnyCostAttributes = hasAnyTimeAttributes = hasAnyReliabilityAttributes = false;
		hasAnyProbabilityAttributes = hasAnyNOutOfMAttributes = hasAnyProbabilityListAttributes = false;
		epcRejected = false;
		costCanBeCalc = timeCanBeCalc = reliabilityCanBeCalc = true;
		this.epc = epc;
		
        // This pass must run first. checkAttributes only checks a QoS type once some function
        // carries it, so one function with cost makes cost mandatory for all the others.
        for (FlowNode fu : epc.getFunctions()) {
        	 CustomFunction customFunction = (CustomFunction) fu;
             hasAnyAttributes(customFunction);
        }

        /**
         * Check if attributes have correct value
         */
        for (FlowNode fu : epc.getFunctions()) {
            CustomFunction customFunction = (CustomFunction) fu;
            checkAttributes(customFunction, customFunction.getName(), customFunction.getAttribute(AttributeHelper.AttributeType.BFLOW_ID).toString());
        }

        // This first gateway pass only gathers the probability, list and N_OUT_OF_M flags across
        // all gateways. The second pass depends on those flags being final.
        for (FlowNode n : epc.getGateways())
        {

            if (!epc.getGateways().isEmpty()) {

                if (isXor(n, epc)) {
                    CustomXorConnector xorConnector = (CustomXorConnector) n;
                    xorEdgesHaveAttributes(xorConnector);
                }
                if (isAnd(n)) {
                    CustomAndConnector andConnector = (CustomAndConnector) n;
                    andConnectorGotAttributes(andConnector, AttributeHelper.AttributeType.N_OUT_OF_M);
                }
            }
        }

        for (FlowNode n : epc.getGateways())
        {

            if (!epc.getGateways().isEmpty()) {

                if (isXor(n, epc)) {
                    CustomXorConnector xorConnector = (CustomXorConnector) n;
                    checkXorAttributes(xorConnector);
                }
                if (isAnd(n)) {
                    CustomAndConnector andConnector = (CustomAndConnector) n;
                    checkAndAttributes(andConnector);
                }

                if (isOrGateway(n)) {
                    CustomOrConnector orConnector = (CustomOrConnector) n;
                    // Any OR connector rejects the EPC, whatever its attributes.
                    printer.printError(Message.get("verifier.model_contains_or"), orConnector.getId());
                    epcRejected = true;
                }
            }
        }
        
        // A type counts as calculatable only if some function has it and every function carries a
        // valid value for it. Otherwise the whole EPC is rejected.
        if (hasAnyCostAttributes)
        {
        	if (costCanBeCalc) calculatableAttributeTypes.add(AttributeHelper.AttributeType.COST);
        	else epcRejected = true;
        }
        
        if (hasAnyTimeAttributes)
        {
        	if (timeCanBeCalc) calculatableAttributeTypes.add(AttributeHelper.AttributeType.TIME);
        	else epcRejected = true;
        }
        
        if (hasAnyReliabilityAttributes)
        {
        	if (reliabilityCanBeCalc) calculatableAttributeTypes.add(AttributeHelper.AttributeType.RELIABILITY);
        	else epcRejected = true;
        }
        
        if (epcRejected)
        {
        	return false;
        }


		return true;
    }
	
	/**
     * This method checks if a function has any attributes and saves the outcome in boolean variables
     * @param container Type IContainAttribute
     */
    public void hasAnyAttributes(IContainAttribute container)
    {
        if (checkValue(container, AttributeHelper.AttributeType.COST) != null) {
            hasAnyCostAttributes = true;
        }
        if (checkValue(container, AttributeHelper.AttributeType.TIME) != null) {
            hasAnyTimeAttributes = true;
        }
        if (checkValue(container, AttributeHelper.AttributeType.RELIABILITY) != null) {
            hasAnyReliabilityAttributes = true;
        }
    }

    /**
     * This method checks if the outgoing edges of a XorConnector have any attributes and saves the outcome in boolean variables
     * @param xor
     */
    public void xorEdgesHaveAttributes(CustomXorConnector xor)
    {
    	for (ControlFlow<FlowNode> c : epc.getOutgoingEdges(xor))
    	{
    		CustomControlFlow cust = (CustomControlFlow) c;
    		String probList = checkProbabilityListGotAttribute(cust, AttributeHelper.AttributeType.PROBABILITY_LIST);
    		if(probList != null) {
    			hasAnyProbabilityListAttributes = true;
    		}
    		
    		Double attVp = checkValue(cust, AttributeHelper.AttributeType.PROBABILITY);    	            
            if(attVp != null) {
                hasAnyProbabilityAttributes = true;
            }  
    	}
    }

    /**
     * This method checks if a AndConnector has any attributes and saves the outcome in boolean variables
     * @param and
     */
    public void andConnectorGotAttributes(CustomAndConnector and, AttributeHelper.AttributeType type)
    {
         if (checkAndConnectorValue(and, type) != null)
         {
             hasAnyNOutOfMAttributes = true;
         }
    }
	
	
	  /**
     * This method checks if the attributes in a QoS instance have valid values. Also it prints errors if necessary
     * @param container Type IContainAttribute QoS attributes
     * @param name Function name
     * @param id Function id
     */
    public void checkAttributes(IContainAttribute container, String name, String id)
    {
        if (hasAnyCostAttributes) {
            Double attVc = checkValue(container, AttributeHelper.AttributeType.COST);
            if (attVc != null) {
                if (attVc.isNaN()) {
                	printer.printError(String.format(Message.get("verifier.attribute_value_not_numeric"), "cost"), id);
                    costCanBeCalc = false;
                    epcRejected = true;
                }
                if (attVc < 0) {
                	printer.printError(Message.get("verifier.cost_lower_than_0"), id);
                    costCanBeCalc = false;
                    epcRejected = true;
                }
            } else {
                // A missing value only clears costCanBeCalc. The rejection follows in verify,
                // because cost is present on some other function.
                printer.printError(String.format(Message.get("verifier.incomplete_qos_attribute"), "cost", "cost"), id);
                costCanBeCalc = false;
            }
        }
        if (hasAnyTimeAttributes) {
            Double attVt = checkValue(container, AttributeHelper.AttributeType.TIME);
            if (attVt != null) {
                if (attVt.isNaN()) {
                	printer.printError(String.format(Message.get("verifier.attribute_value_not_numeric"), "time"), id);
                    timeCanBeCalc = false;
                    epcRejected = true;
                }
                if (attVt < 0) {
                	printer.printError(Message.get("verifier.time_lower_than_0"), id);
                    timeCanBeCalc = false;
                    epcRejected = true;
                }
            } else {
                printer.printError(String.format(Message.get("verifier.incomplete_qos_attribute"), "time", "time"), id);
                timeCanBeCalc = false;
            }
        }
        if (hasAnyReliabilityAttributes) {
            Double attVr = checkValue(container, AttributeHelper.AttributeType.RELIABILITY);
            if (attVr != null) {
                if (attVr.isNaN()) {
                	printer.printError(String.format(Message.get("verifier.attribute_value_not_numeric"), "reliability"), id);
                    reliabilityCanBeCalc = false;
                    epcRejected = true;
                }

                // Reliability must lie in (0, 1]. Zero is rejected but exactly 1 is accepted.
                if (attVr < 0 || attVr == 0 || attVr > 1)
                {
                	printer.printError(Message.get("verifier.reliability_limits_exceeded"), id);
                    reliabilityCanBeCalc = false;
                    epcRejected = true;
                }
            }
            else {
                printer.printError(String.format(Message.get("verifier.incomplete_qos_attribute"), "reliability", "reliability"), id);
                reliabilityCanBeCalc = false;
            }
        }
    }

    /**
     * This method checks if a FlowNode is a XorConnector
     * @param n
     * @param epc
     * @return boolean
     */
    public boolean isXor(FlowNode n, IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc)
    {
        // Type test by cast. A ClassCastException means false. A null node casts without error and
        // counts as XOR.
        try
        {
            CustomXorConnector xorConnector = (CustomXorConnector) n;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * This method checks if a FlowNode is an AndConnector
     * @param n
     * @return boolean
     */
    public boolean isAnd(FlowNode n)
    {
        try
        {
            CustomAndConnector andConnector = (CustomAndConnector) n;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * This method checks if a FlowNode is an OrConnector
     * @param n
     * @return boolean
     */
    public boolean isOrGateway(FlowNode n)
    {
        try
        {
            CustomOrConnector orConnector = (CustomOrConnector) n;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /***
     * This method checks if the probabilityList is valid
     * @param outgoingEdges
     * @param text
     */
    public void checkProbabilityListValue(Integer outgoingEdges, String text)
    {
        String values = text;
        tupelValues = new HashMap<Integer, Double>();
        Integer key = 0;

        // Brackets are dropped and commas become spaces before splitting on single spaces. For
        // example, "[0.9, 0.8, 0.7]" becomes "0.9  0.8  0.7", which splits into "0.9", "", "0.8",
        // "", "0.7". The empty pieces fail to parse but still advance the key, so the values land
        // at keys 1, 3 and 5.
        values = values.replace("[", "");
        values = values.replace("]", "");
        values = values.replace(",", " ");
        String[] list = values.split(" ");
        // Checked after the split: "[]" leaves an empty string, which still yields one empty item
        // that is then skipped as non-numeric.
        if (values.isEmpty())
        {
        	printer.printError(Message.get("verifier.probability_list_is_empty"));
            epcRejected = true;
        }
        for (String item : list)
        {
            key++;
            checkProbabilityListAttributes(item, outgoingEdges, key);
        }

        Double tupelValue1 = tupelValues.get(1);
        Double tupelValue3 = tupelValues.get(3);
        Double tupelValue5 = tupelValues.get(5);

        // Only a warning, so a list that is not descending never rejects the EPC. The comparison
        // relies on values sitting at keys 1, 3 and 5, and only numeric entries are stored.
        if (tupelValue1 < tupelValue3 || tupelValue3 < tupelValue5 ||  tupelValue1 < tupelValue5)
        {
            printer.printWarning(Message.get("verifier.probability_list_not_descending"));

        }
    }

    /**
     * This method checks if the probabilityList contains valid values
     * @param text doule value as text
     * @param outgoingEdges
     * @param key
     */
    public void checkProbabilityListAttributes(String text, Integer outgoingEdges, Integer key)
    {
        // Text that is not a number is skipped without an error, but the key was already advanced.
        // The literal "NaN" parses and reaches the NaN check.
        try {
            Double value = Double.parseDouble(text);
            tupelValues.put(key, value);
            if (value.isNaN()) {
            	printer.printError(Message.get("verifier.probability_list_contains_not_numeric"));
                epcRejected = true;
            }
            // Each list value must lie strictly between 0 and 1. NaN fails neither comparison, so
            // it is reported only by the NaN check above.
            if (value <= 0 || value >= 1) {
            	printer.printError(Message.get("verifier.probability_list_limits_exceeded"));
                epcRejected = true;
            }
            // A list is only allowed on a XOR with exactly two outgoing edges. The error repeats
            // for every numeric list value.
            if (outgoingEdges > 2 || outgoingEdges < 2) {
            	printer.printError(Message.get("verifier.xor_cycle_wrong_number_of_edges"));
                epcRejected = true;
            }
        } catch (NumberFormatException ex) {
            //ignore;
        }
    }

    /**
     * This method checks if a XorConnector has valid attributes
     * @param xor
     */
    public void checkXorAttributes(CustomXorConnector xor)
    {
        double value = 0.0;
        boolean gotProbList = false;
        Integer outgoingEdges = 0;
        Integer countingLists = 0;

        for (ControlFlow<FlowNode> c : epc.getOutgoingEdges(xor))
        {
            CustomControlFlow cust = (CustomControlFlow) c;
            // Lists are counted only when some edge anywhere in the EPC has one.
            if(hasAnyProbabilityListAttributes) {
                if (cust.getAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST) != null)
                {
                    gotProbList = true;
                    countingLists++;
                }
            }
        }

        for (ControlFlow<FlowNode> c : epc.getOutgoingEdges(xor))
        {
            CustomControlFlow cust = (CustomControlFlow) c;

            // Recomputed for every edge, but it gives the same count for the same XOR each time.
            outgoingEdges = countOutgoingEdges(xor);

            if(hasAnyProbabilityAttributes) {
                Double attVp = checkValue(cust, AttributeHelper.AttributeType.PROBABILITY);

                if (attVp != null) {

                    if (gotProbList) {
                    	printer.printError(Message.get("verifier.probability_single_and_list_mixed"));
                        epcRejected = true;
                    }
                    else 
                    {
                        if (attVp.isNaN()) {
                        	printer.printError(Message.get("verifier.probability_not_numeric_or_tuple"), getXorId(xor));
                            epcRejected = true;
                        }

                        // NaN is still added to the sum. The sum then fails neither comparison at
                        // the end, so NaN is only reported by the check above.
                        value += attVp;

                        // A single probability must lie strictly between 0 and 1, so 0 and 1
                        // themselves are rejected.
                        if (attVp < 0 || attVp > 1 || attVp == 0 || attVp == 1) {
                        	printer.printError(Message.get("verifier.probability_limits_exceeded"), getXorId(xor));
                            epcRejected = true;
                        }
                    }
                }
                // With a single outgoing edge the sum is forced to 1.0, so the sum check below
                // always passes for it.
                if (outgoingEdges == 1) {
                	 value = 1.0;
                }
            } 
            // The lists of this XOR are checked whether or not other XORs use single probabilities.
            if (gotProbList)
            {
            	// Edges of this XOR without a list attribute throw a NullPointerException here, and
            	// that exception is ignored.
            	try 
            	{
                String list = cust.getAttribute(AttributeHelper.AttributeType.PROBABILITY_LIST).toString();
                
                this.checkProbabilityListValue(outgoingEdges, list);
            	}
            	catch (NullPointerException ne) {
            		//ignore
            	}
            }
            else if (!hasAnyProbabilityAttributes) {
                // When no single probabilities exist and this XOR has no list, only XORs with
                // exactly one incoming edge need one. XORs with more incoming edges pass this check.
                if(epc.getIncomingEdges(xor).size() == 1)
                {
                    printer.printError(Message.get("verifier.probability_value_missing"), getXorId(xor));
                    epcRejected = true;
                }
            }
        } 

        if(hasAnyProbabilityAttributes) {
            // The single probabilities of one XOR must sum to 1, for example 0.3 + 0.7. The
            // comparison allows PROBABILITY_SUM_TOLERANCE for double rounding. A sum below 1 is
            // tolerated only when this XOR also carries a list.
            if (value > 1 + PROBABILITY_SUM_TOLERANCE || (value < 1 - PROBABILITY_SUM_TOLERANCE && !gotProbList)) {
                printer.printError(Message.get("verifier.probability_single_sum_fault"), getXorId(xor));
                epcRejected = true;
            }
        }

        // Reports the case where exactly two outgoing edges of this XOR carry a list.
        if (countingLists == 2)
        {
            printer.printError(Message.get("verifier.probability_list_more_than_one_list"));
            epcRejected = true;
        }
    }

    /**
     * This method counts all outgoingEdges of a specific node and returns the amount as an integer
     * @param att
     * @return Integer i = amount of outgoingEdges
     */
    public Integer countOutgoingEdges(IContainAttribute att) {
        int i = 0;
        for (ControlFlow<FlowNode> c : epc.getOutgoingEdges((FlowNode) att)) {
            i++;
        }
        return i;
    }

    /**
     * This method counts all incommingEdges of a specific node as an integer
     * @param att
     * @return Integer i = amount of incoming edges
     */
    public Integer countIncommingEdges(IContainAttribute att) {
        int i = 0;
        for (ControlFlow<FlowNode> c : epc.getIncomingEdges((FlowNode) att)) {
            i++;
        }
        return i;
    }

    /**
     * This method checks if a AndConnector has valid attributes
     * @param and
     */
    public void checkAndAttributes(CustomAndConnector and)
    {
        if (hasAnyNOutOfMAttributes) {
            Integer attVn = checkAndConnectorValue(and, AttributeHelper.AttributeType.N_OUT_OF_M);
            Integer edges = countIncommingEdges(and);
            Integer edgesOutgoing = countOutgoingEdges(and);

            if (attVn != null) {

                // n must lie between 1 and the number of incoming edges, for example 1 to 3 for a
                // join of three.
                if (attVn < 1) {
                	printer.printError(Message.get("verifier.n_lower_than_1"), getAndId(and));
                    epcRejected = true;
                }
                if (attVn > edges) {
                	printer.printError(Message.get("verifier.n_greater_than_m"), getAndId(and));
                    epcRejected = true;
                }
                // N_OUT_OF_M is only allowed on a join. More than one outgoing edge rejects the
                // EPC.
                if((edgesOutgoing > 1)){
                	printer.printError(Message.get("verifier.n_on_split"), getAndId(and));
                    epcRejected = true;
                }
            }
        }
    }

    /**
     * This method checks if an object has the required attributeType and parses the attribute as a Double
     * @param container
     * @param type
     * @return the attribute parsed as a Double
     */
    public Double checkValue(IContainAttribute container, AttributeHelper.AttributeType type)
    {
        if(AttributeHelper.isAttributeOfType(type, container.getAttribute(type)))
        {
            // The text "NaN" parses to NaN, which the callers report as not numeric.
            return Double.parseDouble(container.getAttribute(type).toString());
        }
        return null;
    }

    /**
     * This method checks if a CustomControlFlow Object has the AttributeType PROBABILITY_LIST
     * @param container
     * @param type
     * @return String the probability list attribute as a string or null if there is no such attribute
     */
    public String checkProbabilityListGotAttribute(IContainAttribute container, AttributeHelper.AttributeType type)
    {
        if(AttributeHelper.isAttributeOfType(type, container.getAttribute(type)))
        {
            return container.getAttribute(type).toString();
        }
        return null;
    }

    /**
     * This method checks if a AndConnector object has the attributeType
     * @param container
     * @param type
     * @return Integer temp = parsed value of the attributeType as an Integer
     */
    public Integer checkAndConnectorValue(IContainAttribute container, AttributeHelper.AttributeType type)
    {
        if (AttributeHelper.isAttributeOfType(type, container.getAttribute(type)))
        {
            Integer temp = Integer.parseInt(container.getAttribute(type).toString());

            // A parsed value equal to Integer.MIN_VALUE is reported as not an integer and yields
            // null.
            if (Integer.MIN_VALUE != temp) {
                return temp;
            }
            else {
            	printer.printError(Message.get("verifier.n_not_integer"));
                epcRejected = true;
            }
        }
        return null;
    }

    /**
     * This method gets the attribute with key 'id' of a XorConnector object
     * @param xor xor connector
     * @return String id of the xor connector
     */
    public String getXorId(CustomXorConnector xor)
    {
        return xor.getAttribute(AttributeHelper.AttributeType.BFLOW_ID).toString();
    }

    /**
     * This method gets the attribute with key 'id' of a AndConnector object
     * @param and
     * @return String id of the and connector
     */
    public String getAndId(CustomAndConnector and)
    {
        return and.getAttribute(AttributeHelper.AttributeType.BFLOW_ID).toString();
    }

	// Implement IEpcVerifier
	public Set<AttributeHelper.AttributeType> getProcessableAttributeTypes() {
		// Null before the first verify call.
		return calculatableAttributeTypes;
	}
	
	
}
