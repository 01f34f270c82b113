package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Static rules for which attribute types each EPC element kind accepts and which Java type each
 * value must have.
 */
public class AttributeHelper {

    /**
     * COST, TIME and RELIABILITY each have MIN, MAX and AVG variants, and isAttributeOfType
     * expects a Double for all of them.
     */
    public enum AttributeType {

        BFLOW_ID,

        COST,
        COST_MIN,
        COST_MAX,
        COST_AVG,

        TIME,
        TIME_MIN,
        TIME_MAX,
        TIME_AVG,

        RELIABILITY,
        RELIABILITY_MIN,
        RELIABILITY_MAX,
        RELIABILITY_AVG,

        PROBABILITY,

        N_OUT_OF_M,
        PROBABILITY_LIST
    }

    private static final Set<AttributeType> QOS_FUNCTION_ATTRIBUTES = new HashSet<AttributeType>(Arrays.asList(AttributeType.TIME, AttributeType.COST, AttributeType.RELIABILITY));
    /**
     * Events, OR connectors and XOR connectors get empty sets, so isQosAttributeForElement is
     * always false for them.
     */
    private static final Set<AttributeType> QOS_EVENT_ATTRIBUTES = new HashSet<AttributeType>();
    private static final Set<AttributeType> QOS_CONTROLFLOW_ATTRIBUTES = new HashSet<AttributeType>(Arrays.asList(AttributeType.PROBABILITY, AttributeType.PROBABILITY_LIST));
    private static final Set<AttributeType> QOS_ANDCONNECTOR_ATTRIBUTES = new HashSet<AttributeType>(Arrays.asList(AttributeType.N_OUT_OF_M));
    private static final Set<AttributeType> QOS_ORCONNECTOR_ATTRIBUTES = new HashSet<AttributeType>();
    private static final Set<AttributeType> QOS_XORCONNECTOR_ATTRIBUTES = new HashSet<AttributeType>();


    /**
     * Returns whether the provided AttributeType is a qos attribute type for the given epc element
     *
     * @param attributeType AttributeType of the attribute
     * @param epcElement epcElement which attribute type is to be checked
     * @return Whether the provided AttributeType is a qos attribute type for the given epc element
     * **/
    public static boolean isQosAttributeForElement(AttributeType attributeType, IContainAttribute epcElement){
       // Any element outside this chain, including null, yields false.
       if(epcElement instanceof CustomFunction){
           return QOS_FUNCTION_ATTRIBUTES.contains(attributeType);
       }else if(epcElement instanceof CustomEvent){
           return QOS_EVENT_ATTRIBUTES.contains(attributeType);
       }else if (epcElement instanceof CustomControlFlow){
           return QOS_CONTROLFLOW_ATTRIBUTES.contains(attributeType);
       }else if (epcElement instanceof CustomAndConnector){
           return QOS_ANDCONNECTOR_ATTRIBUTES.contains(attributeType);
       }else if (epcElement instanceof CustomOrConnector){
           return QOS_ORCONNECTOR_ATTRIBUTES.contains(attributeType);
       }else if (epcElement instanceof CustomXorConnector){
           return QOS_XORCONNECTOR_ATTRIBUTES.contains(attributeType);
       }


       return false;
    }

    /**
     * Checks if attribute is of given type
     *
     * @param attributeType AttributeType of the attribute
     * @param attribute Attribute to be checked
     * @return Whether the attribute has the value type expected for the provided AttributeType
     * **/
    public static boolean isAttributeOfType(AttributeType attributeType, Object attribute){
        // A null attribute always fails, since instanceof is false for null. A boxed Integer is
        // not a Double, e.g. COST 5 fails where 5.0 passes. PROBABILITY_LIST needs an ArrayList
        // specifically, and unlisted types must be String.
        boolean isOfType = false;
        switch (attributeType){
            case COST:
            case COST_MIN:
            case COST_MAX:
            case COST_AVG:
            case TIME:
            case TIME_MIN:
            case TIME_MAX:
            case TIME_AVG:
            case RELIABILITY:
            case RELIABILITY_MIN:
            case RELIABILITY_MAX:
            case RELIABILITY_AVG:
            case PROBABILITY:
                isOfType = attribute instanceof Double;
                break;
            case N_OUT_OF_M:
                isOfType = attribute instanceof Integer;
                break;
            case PROBABILITY_LIST:
                isOfType = attribute instanceof ArrayList;
                break;
            case BFLOW_ID:
            default:
                isOfType = attribute instanceof String;
                break;
        }

        return isOfType;
    }

}
