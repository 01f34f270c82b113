/*
 * The shared attribute interface of the Custom* EPC elements and AttributeContainer, letting
 * callers read and write attributes by AttributeType whatever the element's class.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

public interface IContainAttribute {

    public void addAttribute(AttributeHelper.AttributeType key, Object value);

    public void setAttribute(AttributeHelper.AttributeType key, Object value);

    public Object getAttribute(AttributeHelper.AttributeType key);

    public boolean hasAttribute(AttributeHelper.AttributeType key);

    public Set<AttributeHelper.AttributeType> getAttributeKeys();
}
