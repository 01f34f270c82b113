/*
 * Adds a per-instance attribute store to the jbpt EPC function, and all five attribute methods
 * forward to an AttributeContainer. AttributeHelper.isAttributeOfType accepts only Double values
 * for the cost, time and reliability types.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

import org.jbpt.pm.epc.Function;

/**
 * Custom Function class which extends the jbpt Function class for holding additional attributes for epc functions
 *
 * Additional qos attributes: AttributeHelper.AttributeType.COST, AttributeHelper.AttributeType.TIME, AttributeHelper.AttributeType.RELIABILITY
 *
 * */
public class CustomFunction extends Function implements IContainAttribute {

    /**
     * All three constructors create this container, and any added constructor must do the same, or
     * every attribute call throws NullPointerException.
     */
    private IContainAttribute attributes;

    public CustomFunction(){
        super();
        this.attributes = new AttributeContainer();
    }

    public CustomFunction(String name, String text){
        super(name,text);
        this.attributes = new AttributeContainer();
    }

    public CustomFunction(String name){
        super(name);
        this.attributes = new AttributeContainer();
    }


    @Override
    public Set<AttributeHelper.AttributeType> getAttributeKeys() {
        return this.attributes.getAttributeKeys();
    }

    @Override
    public void addAttribute(AttributeHelper.AttributeType key, Object value) {
        this.attributes.addAttribute(key,value);
    }

    @Override
    public void setAttribute(AttributeHelper.AttributeType key, Object value) {
        // Here setAttribute behaves the same as addAttribute, because the container's setAttribute
        // simply calls addAttribute.
        this.attributes.setAttribute(key,value);
    }

    @Override
    public Object getAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.getAttribute(key);
    }

    @Override
    public boolean hasAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.hasAttribute(key);
    }
}
