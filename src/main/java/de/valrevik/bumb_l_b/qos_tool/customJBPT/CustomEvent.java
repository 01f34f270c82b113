/*
 * An event of the jbpt EPC model that holds attributes in its own AttributeContainer, to which
 * each attribute method forwards. AttributeHelper lists no QoS attribute types for events, so
 * isQosAttributeForElement returns false for any type on it.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

import org.jbpt.pm.Event;

public class CustomEvent extends Event implements IContainAttribute {

    /**
     * Each constructor creates a fresh container.
     */
    private IContainAttribute attributes;

    public CustomEvent() {
        super();
        this.attributes = new AttributeContainer();
    }

    public CustomEvent(String s) {
        super(s);
        this.attributes = new AttributeContainer();
    }


    @Override
    public Set<AttributeHelper.AttributeType> getAttributeKeys() {
        return this.attributes.getAttributeKeys();
    }

    @Override
    public void addAttribute(AttributeHelper.AttributeType key, Object value) {
        this.attributes.addAttribute(key, value);
    }

    @Override
    public void setAttribute(AttributeHelper.AttributeType key, Object value) {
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
