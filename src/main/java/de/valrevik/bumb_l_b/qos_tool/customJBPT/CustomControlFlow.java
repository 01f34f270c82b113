/*
 * A jbpt control-flow edge between two flow nodes that also carries QoS attributes in its own
 * AttributeContainer. Unlike the node classes, it creates the container at the field declaration.
 * It also overrides clone so that a copied edge gets its own attribute map.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import java.util.Set;

import org.jbpt.graph.abs.AbstractDirectedGraph;
import org.jbpt.graph.abs.AbstractMultiDirectedGraph;
import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.IFlowNode;

public class CustomControlFlow<V extends IFlowNode> extends ControlFlow<V> implements IContainAttribute {
    /**
     * Creating the container at the declaration gives both constructors one without repeating the
     * assignment, and clone replaces it on the copy.
     */
    private IContainAttribute attributes = new AttributeContainer();

    public CustomControlFlow(AbstractMultiDirectedGraph<?, V> g,
                             V source, V target) {
        super(g, source, target);
    }

    public CustomControlFlow(AbstractDirectedGraph<?, V> g,
                             V source, V target) {
        super(g, source, target);
    }

    /* (non-Javadoc)
     * @see org.jbpt.pm.ControlFlow#clone()
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public ControlFlow<IFlowNode> clone() {
        // The cast holds only if super.clone returns this runtime class. The clone gets its own
        // container, and each attribute is put on it with the same value object, not a copy of it.
        CustomControlFlow<IFlowNode> clone = (CustomControlFlow)super.clone();
        // A fresh container stops the copy from sharing one map with the original in case
        // super.clone copies the field reference.
        clone.attributes = new AttributeContainer();
        // Iterating the original's keys also carries over keys stored with a null value.
        for(AttributeHelper.AttributeType key : this.getAttributeKeys()){
            clone.addAttribute(key,this.getAttribute(key));
        }
        return clone;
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
        return this.attributes.getAttribute(key);
    }

    @Override
    public boolean hasAttribute(AttributeHelper.AttributeType key) {
        return this.attributes.hasAttribute(key);
    }
}
