/*
 * An XOR connector of the jbpt EPC model that holds attributes in its own AttributeContainer. The
 * container is set up in both constructors and used by all five forwarding methods. Like the OR
 * connector, it has an empty QoS attribute set in AttributeHelper.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

import org.jbpt.pm.epc.XorConnector;

public class CustomXorConnector extends XorConnector implements IContainAttribute {

    private IContainAttribute attributes;

    public CustomXorConnector() {
        super();
        this.attributes = new AttributeContainer();
    }

    public CustomXorConnector(String s) {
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
        this.attributes.setAttribute(key,value);
    }

    @Override
    public Object getAttribute(AttributeHelper.AttributeType key) {
        // Returns null both for a missing key and for a key stored with a null value, and
        // hasAttribute tells the two apart.
        return this.attributes.getAttribute(key);
    }

    @Override
    public boolean hasAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.hasAttribute(key);
    }
}
