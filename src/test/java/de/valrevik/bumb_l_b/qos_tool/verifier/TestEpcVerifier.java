/*
 * Runs EpcVerifier against EPML process models read from the testContent folder and checks its
 * results. Each test loads one file with EpmlEpcLoader, passes the resulting IEpc to verify, and
 * asserts on the boolean it returns. Most tests then call getProcessableAttributeTypes on the same
 * verifier, so that call must come after verify. The tests expect this set to hold the attribute
 * types that still qualify even when verify returns false.
 */
package de.valrevik.bumb_l_b.qos_tool.verifier;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.loader.EpcLoaderException;
import de.valrevik.bumb_l_b.qos_tool.loader.EpmlEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.printer.StaticPrinterFactory;

import java.util.Set;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test asserts against a specific model file, so editing a file under testContent can change
 * which assertions hold.
 */
public class TestEpcVerifier {

    /**
     * Rebuilt before every test, so the processable set read in one test comes only from that
     * test's own verify call.
     */
    private EpcVerifier verifier;
    private EpmlEpcLoader loader;

    /**
     * Runs before each test method and gives each test a fresh loader and verifier.
     */
    @Before
    public void setUp() throws Exception {

        this.loader = new EpmlEpcLoader();
        // The verifier reports through a printer from the factory; the DEFAULT type is used here,
        // so nothing in these tests depends on a custom printer.
        this.verifier = new EpcVerifier(StaticPrinterFactory.getPrinterInstance(StaticPrinterFactory.PrinterType.DEFAULT));

    }

    @Test
    public void testEpcCheck() throws EpcLoaderException {

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/testkette.epml");

        // Only the overall result is checked for this model; the processable set is not inspected.
        Assert.assertFalse(this.verifier.verify(epc));

    }

    @Test
    public void testVerify_tcr_linear_small_1() throws EpcLoaderException {

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_tcr_linear_small_1.epml");

        Assert.assertTrue(this.verifier.verify(epc));

        // Read after verify, because the set reflects the model the verifier last checked.
        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();

        // The exact size of three, together with the three contains checks, rules out any further
        // type such as PROBABILITY appearing in the set.
        Assert.assertEquals(3, processable.size());
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.COST));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.TIME));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.RELIABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_incomplete_attributes() throws EpcLoaderException {

        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_incomplete_attributes.epml");

        // A model whose attributes are incomplete must fail verification.
        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        // An empty set means no attribute type qualifies when attributes are missing, not just the
        // affected ones.
        Assert.assertEquals(0, processable.size());

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_complete_att_cost_oob() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_complete_att_cost_OOB.epml");

        // Verification fails even though only the cost values are affected.
        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        // Size two with TIME and RELIABILITY present: COST alone is dropped, and the other two
        // types stay processable.
        Assert.assertEquals(2, processable.size());
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.TIME));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.RELIABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_complete_att_time_oob() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_complete_att_time_OOB.epml");

        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        // Here TIME is the type left out, while COST and RELIABILITY remain.
        Assert.assertEquals(2, processable.size());
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.COST));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.RELIABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_complete_att_relia_oob() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_complete_att_relia_OOB.epml");

        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        // Here RELIABILITY is the type left out, while TIME and COST remain.
        Assert.assertEquals(2, processable.size());
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.TIME));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.COST));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_complete_att_no_cost() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_complete_att_no_cost.epml");

        // Leaving cost out of the model is treated like a bad cost value: verify returns false,
        // but TIME and RELIABILITY stay processable.
        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        Assert.assertEquals(2, processable.size());
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.TIME));
        Assert.assertTrue(processable.contains(AttributeHelper.AttributeType.RELIABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_valid_xor() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_valid_xor.epml");

        // A model with an XOR split counts as valid here.
        Assert.assertTrue(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        // Probabilities are checked but not computed, and the functions carry no cost, time or
        // reliability, so no type is processable.
        Assert.assertEquals(0, processable.size());
        Assert.assertFalse(processable.contains(AttributeHelper.AttributeType.PROBABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_xor_missing_attribute() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_xor_missing_attribute.epml");

        // A missing attribute on the XOR model makes verification fail, and the set below stays
        // empty.
        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        Assert.assertEquals(0, processable.size());
        // Repeats the PROBABILITY check from the valid XOR case, so a failed XOR model never
        // reports that type either.
        Assert.assertFalse(processable.contains(AttributeHelper.AttributeType.PROBABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void testVerify_xor_over_1() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_xor_over_1.epml");

        // The test file name points to XOR branches that go over one, and this model must be
        // rejected.
        Assert.assertFalse(this.verifier.verify(epc));

        Set<AttributeHelper.AttributeType> processable = this.verifier.getProcessableAttributeTypes();
        Assert.assertEquals(0, processable.size());
        Assert.assertFalse(processable.contains(AttributeHelper.AttributeType.PROBABILITY));

        System.out.println("--------------------------------------------------------------------------------");
    }

    @Test
    public void test_tcr_xorand_medium_1() throws EpcLoaderException {
        IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = this.loader.loadFile("testContent/test_tcr_xorand_medium_1.epml");

        // Only acceptance is asserted for this model mixing XOR and AND; its processable set is
        // not checked.
        Assert.assertTrue(this.verifier.verify(epc));

        // The dashed line separates this test's printer output from the next test's output on the
        // console.
        System.out.println("--------------------------------------------------------------------------------");
    }
}
