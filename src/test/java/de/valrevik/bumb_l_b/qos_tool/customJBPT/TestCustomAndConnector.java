/*
 * JUnit 4 tests of attribute storage on an AND connector, each starting from a fresh connector
 * built in setUp.
 */
package de.valrevik.bumb_l_b.qos_tool.customJBPT;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestCustomAndConnector {

    private CustomAndConnector andConnector;

    @Before
    public void setUp() throws Exception {
        this.andConnector = new CustomAndConnector("AndJoin 1");
    }

    @Test
    public void testAddAttribute(){
        this.andConnector.addAttribute(AttributeHelper.AttributeType.N_OUT_OF_M, 1);
        // The int 1 is autoboxed to Integer when stored, so it compares equal to
        // Integer.valueOf(1).
        Assert.assertEquals(Integer.valueOf(1), this.andConnector.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M));
    }

    @Test
    public void testSetAttribute(){
        this.andConnector.addAttribute(AttributeHelper.AttributeType.N_OUT_OF_M, 1);
        Assert.assertEquals(Integer.valueOf(1), this.andConnector.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M));

        // Shows that setAttribute on a key already present replaces the value instead of keeping
        // the first one.
        this.andConnector.setAttribute(AttributeHelper.AttributeType.N_OUT_OF_M, 3);
        Assert.assertEquals(Integer.valueOf(3), this.andConnector.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M));
    }

    @Test
    public void testAddAttributeValueIsNull(){
        this.andConnector.addAttribute(AttributeHelper.AttributeType.N_OUT_OF_M, null);
        // A null value is stored and read back as null, although hasAttribute would return true
        // for this key.
        Assert.assertEquals(null, this.andConnector.getAttribute(AttributeHelper.AttributeType.N_OUT_OF_M));
    }
}
