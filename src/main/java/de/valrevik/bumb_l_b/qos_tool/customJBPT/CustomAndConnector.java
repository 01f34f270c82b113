/*
 * An AND connector of the jbpt EPC model that also carries QoS attributes. Every attribute call is
 * forwarded to its own AttributeContainer, which is created in each constructor.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

import org.jbpt.pm.epc.AndConnector;

public class CustomAndConnector extends AndConnector implements IContainAttribute {

    /**
     * Each connector owns a separate container, so attributes never leak between instances.
     */
    private IContainAttribute attributes;

    public CustomAndConnector() {
        super();
        this.attributes = new AttributeContainer();
    }

    public CustomAndConnector(String s) {
        super(s);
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
        // Both setAttribute and addAttribute end in a plain map put in AttributeContainer, so
        // either one replaces an existing value.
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
