/*
 * Stores attribute values in a HashMap keyed by AttributeType, and maps names used in model files
 * to those types through a fixed static table. Each Custom* EPC element class forwards its
 * attribute calls to an instance of it.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.HashMap;
import java.util.Set;

public class AttributeContainer implements IContainAttribute {

    private HashMap<AttributeHelper.AttributeType, Object> attributes = new HashMap<AttributeHelper.AttributeType, Object>();

    /**
     * Names match case-sensitively, so "Cost" or "n-out-of-m" makes getAttributeType return null.
     */
    private static final HashMap<String, AttributeHelper.AttributeType> ATTRIBUTE_MAP = new HashMap<String, AttributeHelper.AttributeType>();
    static {
        ATTRIBUTE_MAP.put("cost", AttributeHelper.AttributeType.COST);
        ATTRIBUTE_MAP.put("time", AttributeHelper.AttributeType.TIME);
        ATTRIBUTE_MAP.put("reliability", AttributeHelper.AttributeType.RELIABILITY);
        ATTRIBUTE_MAP.put("probability", AttributeHelper.AttributeType.PROBABILITY);
        ATTRIBUTE_MAP.put("N-out-of-M", AttributeHelper.AttributeType.N_OUT_OF_M);
        ATTRIBUTE_MAP.put("BflowId", AttributeHelper.AttributeType.BFLOW_ID);
    }
    /**
     * Returns the attribute type named in a model file, or null for a name that is not listed.
     */
    public static AttributeHelper.AttributeType getAttributeType(String name) {
        return ATTRIBUTE_MAP.get(name);
    }

    @Override
    public Set<AttributeHelper.AttributeType> getAttributeKeys() {
        // This is the map's live key set, so it reflects later additions.
        return attributes.keySet();
    }

    @Override
    public void addAttribute(AttributeHelper.AttributeType key, Object value) {
        // Each key holds one value, and adding an existing key replaces it. A null value is stored
        // too, so hasAttribute then returns true while getAttribute returns null.
        this.attributes.put(key, value);
    }

    @Override
    public void setAttribute(AttributeHelper.AttributeType key, Object value) {
        this.addAttribute(key, value);
    }

    @Override
    public Object getAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.get(key);
    }

    @Override
    public boolean hasAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.containsKey(key);
    }
}
