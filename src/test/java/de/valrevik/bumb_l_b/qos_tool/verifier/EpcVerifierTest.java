/*
 * Checks EpcVerifier against EPML models read from disk, asserting its boolean verdict, the
 * attribute types it reports as processable, and the first message it prints. Each test loads one
 * file with the shared EpmlEpcLoader into the epc field, calls verify on the verifier built in
 * setUp, then queries getProcessableAttributeTypes and the capturing printer. TestPrinter stores
 * each message as "TYPE: text" in arrival order, and setUp clears it before every test.
 * Rule-checking models come from testContent/verifier, while the models under
 * testContent/processor are all expected to pass with no message.
 */
package de.valrevik.bumb_l_b.qos_tool.verifier;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.loader.EpcLoaderException;
import de.valrevik.bumb_l_b.qos_tool.loader.EpmlEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.printer.AbstractPrinter;
import de.valrevik.bumb_l_b.qos_tool.printer.AbstractPrinter.MsgType;

import java.util.ArrayList;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Most tests follow one of two patterns. A rejected model must make verify return false, and its
 * first captured message must be a specific ERROR. An accepted model must return true and print
 * nothing at all. The probability_list_not_descending test is the only one whose accepted model
 * expects a message, a WARNING.
 */
public class EpcVerifierTest {
    
    /**
     * Static, so one capturing list serves every test method. Because it outlives each test, setUp
     * has to clear it. Otherwise messages left by an earlier test would sit at index 0 and be
     * compared instead of the current verifier's output.
     */
    private static final TestPrinter printer = new TestPrinter();
    
    /**
     * Built once per class in setUpBeforeClass and reused by every load call, so the loader must
     * cope with reading many files in a row.
     */
    private static EpmlEpcLoader loader;
    
    /**
     * Replaced in setUp before each test, so a verifier's remembered state, such as its
     * processable types, never reaches another test. test_verifier_reused_after_rejection is the
     * one test that calls verify twice on the same instance.
     */
    private EpcVerifier verifier;
    /**
     * JUnit 4 builds a new test instance per test method, so this starts null in each test and
     * holds whatever the latest load call read. A second load replaces the first model.
     */
    private IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
    
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        // Runs once before any test method. The loader is therefore ready before setUp and every
        // load call.
        loader = new EpmlEpcLoader();
    }

    @Before
    public void setUp() throws Exception {
        // The printer is cleared before the verifier is bound to it, so everything the verifier
        // prints lands in an empty list. Index 0 is then the verifier's own first message.
        printer.reset();
        verifier = new EpcVerifier(printer);
    }
    
    private void loadProcessor(String name) {
        // Same as load but reads from the processor directory. For example,
        // loadProcessor("minimal") reads testContent/processor/minimal.epml.
        load(name, "processor");
    }
    
    private void load(String name) {
        // Uses the verifier directory. For example, load("cost_lt_0") reads
        // testContent/verifier/cost_lt_0.epml.
        load(name, "verifier");
    }
    
    private void load(String name, String dir) {
        try {
            // The path is built as testContent/<dir>/<name>.epml and resolved against the working
            // directory of the test run, so tests must run from the folder that contains
            // testContent.
            epc = loader.loadFile("testContent/" + dir + "/" + name + ".epml");
        } catch (EpcLoaderException e) {
            // A loader failure becomes an assertion failure with a fixed text, which stops the
            // test before verify could run on a null or leftover epc. The exception's own message
            // is not carried over.
            Assert.fail("Load file failed");
        }
    }
    
    /**
     * AbstractPrinter subclass that records messages instead of showing them. A test can then read
     * the verifier's output back by position and compare it with strings built by formatMessage.
     */
    private static class TestPrinter extends AbstractPrinter {

        /**
         * Formatted messages in the order printMessage received them. Entries stay until reset is
         * called.
         */
        ArrayList<String> out;
        
        public TestPrinter() {
            // Starts empty, so getMessage(0) returns "" until the verifier prints something.
            out = new ArrayList<>();
        }
        
        public void reset() {
            // Called by setUp and once inside the reuse test, so that index 0 always refers to the
            // latest verify call.
            out.clear();
        }

        @Override
        protected void printMessage(MsgType type, String message, String elementId) {
            // Each call appends one entry built by formatMessage. Stored and expected strings
            // therefore share one format and can be compared with assertEquals.
            out.add(formatMessage(type, message, elementId));
        }
        
        /**
         * Static so tests can build the expected text the same way the printer stores it. The
         * element id is not part of the result, which is why every assertion passes null and only
         * type and text are compared. For example, an ERROR with text X becomes "ERROR: X", using
         * the type's string form.
         */
        public static String formatMessage(MsgType type, String message, String elementId) {
            return String.format("%s: %s", type, message);
        }
        
        public String getMessage(int index) {
            // An empty list yields "", which tests use to assert that nothing was printed. Every
            // stored entry contains ": " and can never equal "", so a single recorded message of
            // any type makes such an assertion fail.
            if (out.isEmpty()) {
                return "";
            }
            // With a non-empty list, an index past the end throws IndexOutOfBoundsException
            // instead of returning "". Tests only ever ask for index 0, so this never arises.
            return out.get(index);
        }
        
    }
    
    @org.junit.Test
    public void test_contains_or() throws EpcLoaderException {
        // Model under the verifier directory that the verifier must refuse.
        load("contains_or");
        
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        
        // The first message must be an ERROR whose text is exactly the verifier.model_contains_or
        // entry, used without format arguments.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.model_contains_or"),
                        null),
                printer.getMessage(0));
    }
    
    /******* QoS-Attribute tests *******/
    
    @org.junit.Test
    public void test_all_attributes_processable() throws EpcLoaderException {
        // Model expected to pass with all three attribute types usable.
        load("all_attributes_processable");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        // contains is used for each type, so these three checks pass even if the set also holds
        // other types.
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        
        // Accepted with no message at all, not even a warning.
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_on_all() throws EpcLoaderException {
        load("time_on_all");
        
        // Accepted, and TIME must be among the processable types.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    /**
     * One verifier checks a rejected EPC and then a valid one: the second verdict and its types
     * are the second EPC's own.
     */
    @org.junit.Test
    public void test_verifier_reused_after_rejection() throws EpcLoaderException {
        load("cost_lt_0");
        // The first call must reject. Its error goes to the shared printer and would occupy index
        // 0 if not cleared.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        // Cleared between the two calls so that the later check on index 0 sees only what the
        // second verify printed.
        printer.reset();
        load("time_on_all");
        
        // Same verifier object, now on a model that is valid on its own. A leftover failure flag
        // from the first call would turn this into false.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        // Equality with a one-element set requires TIME to be the only processable type after the
        // second call. Any type left over from the first model, or any extra type, fails this.
        Assert.assertEquals(java.util.Collections.singleton(AttributeHelper.AttributeType.TIME), verifier.getProcessableAttributeTypes());
        // Second call prints nothing, so no error text is carried from the earlier rejection.
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_on_none() throws EpcLoaderException {
        load("time_on_none");
        
        // An attribute missing everywhere does not reject the model.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        // Missing everywhere does, however, keep TIME out of the processable set. Absence only
        // narrows what can be processed.
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_on_some() throws EpcLoaderException {
        load("time_on_some");
        
        // Unlike the on_all and on_none cases, a time attribute on only part of the model rejects
        // it.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        // After this rejection, TIME must also be absent from the processable set.
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        // The incomplete-attribute text is formatted with the attribute name twice, "time" and
        // "time". The same template serves cost and reliability below with their own names.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        String.format(Message.get("verifier.incomplete_qos_attribute"), "time", "time"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_on_all() throws EpcLoaderException {
        load("cost_on_all");
        
        // Same check as test_time_on_all, but for COST.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_on_none() throws EpcLoaderException {
        load("cost_on_none");
        
        // Cost missing everywhere is accepted quietly, like time.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        // COST must be absent from the processable set, while the verdict stays true.
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_on_some() throws EpcLoaderException {
        load("cost_on_some");
        
        // Cost on only part of the model is rejected, like time.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        // Same template as the time case, with "cost" filled into both places.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        String.format(Message.get("verifier.incomplete_qos_attribute"), "cost", "cost"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_on_all() throws EpcLoaderException {
        load("reliability_on_all");
        
        // Reliability present everywhere is accepted and usable.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_on_none() throws EpcLoaderException {
        load("reliability_on_none");
        
        // Reliability missing everywhere is accepted, without the type.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_on_some() throws EpcLoaderException {
        load("reliability_on_some");
        
        // Partial reliability is rejected, and the type is dropped as for time and cost.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        // Template filled with "reliability" in both places.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR,                         
                        String.format(Message.get("verifier.incomplete_qos_attribute"), "reliability", "reliability"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_lt_1() throws EpcLoaderException {
        load("noutofm_n_lt_1");
        
        // Only the verdict and the first error are checked here. No attribute type is asserted.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        // The error text is the n_lower_than_1 entry, used without arguments.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.n_lower_than_1"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_gt_m() throws EpcLoaderException {
        load("noutofm_n_gt_m");
        
        // Rejected with a different key, n_greater_than_m, so each failing case of these n checks
        // can be told apart by its message.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.n_greater_than_m"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_not_integer() throws EpcLoaderException {
        load("noutofm_n_not_integer");
        
        // Rejected with the n_not_integer message. test_noutofm_n_not_numeric expects the same
        // key, so those two cases print identical text.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.n_not_integer"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_on_split() throws EpcLoaderException {
        load("noutofm_n_on_split");
        
        // Rejected with the n_on_split message.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.n_on_split"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_ok() throws EpcLoaderException {
        load("noutofm_n_ok");
        
        // Counterpart to the four failing n cases: accepted with no message.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_lt_0() throws EpcLoaderException {
        load("time_lt_0");
        
        // A value out of range both rejects the model and keeps TIME out of the processable set.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        // The time_lower_than_0 text carries no arguments, so the offending value is not part of
        // the compared message.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.time_lower_than_0"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_ge_0() throws EpcLoaderException {
        load("time_ge_0");
        
        // Accepted with TIME processable and nothing printed.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_lt_0() throws EpcLoaderException {
        load("cost_lt_0");
        
        // Same pattern as time_lt_0: rejected and COST dropped from the set.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        // The cost_lower_than_0 text, without arguments.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.cost_lower_than_0"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_ge_0() throws EpcLoaderException {
        load("cost_ge_0");
        
        // Accepted with COST processable and nothing printed.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_ok() throws EpcLoaderException {
        load("reliability_ok");
        
        // Accepted with RELIABILITY processable and nothing printed.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertTrue(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_gt_1() throws EpcLoaderException {
        load("reliability_gt_1");
        
        // Rejected and RELIABILITY dropped from the set.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        // The gt_1, le_0 and lt_0 reliability cases all expect this one key, so the message does
        // not say which limit was crossed.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.reliability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_le_0() throws EpcLoaderException {
        load("reliability_le_0");
        
        // Rejected with the same reliability_limits_exceeded error as above.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.reliability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_lt_0() throws EpcLoaderException {
        load("reliability_lt_0");
        
        // Third reliability case with the shared limits message and the type removed.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.reliability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_ok() throws EpcLoaderException {
        load("probability_ok");
        
        // Single probabilities that must pass with no message. Unlike the attribute tests, no
        // processable type is asserted for probabilities.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_gt_1() throws EpcLoaderException {
        load("probability_gt_1");
        
        // Each of the four probability_* failures expects probability_limits_exceeded. The gt_1,
        // ge_1, le_0 and lt_0 cases differ only in their model file.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_ge_1() throws EpcLoaderException {
        load("probability_ge_1");
        
        // Same shared limits message as test_probability_gt_1.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_le_0() throws EpcLoaderException {
        load("probability_le_0");
        
        // Same shared limits message.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_lt_0() throws EpcLoaderException {
        load("probability_lt_0");
        
        // Same shared limits message.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_ok() throws EpcLoaderException {
        load("probability_list_ok");
        
        // A model with a probability list that must pass with no message.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    /**
     * A list on one XOR must not let another XOR split go without any probability.
     */
    @org.junit.Test
    public void test_probability_list_other_xor_missing() throws EpcLoaderException {
        load("probability_list_other_xor_missing");
        
        // Rejection here is caused by the split without a value, not by the list, because the
        // reported error is the missing-value one.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        // Same key as test_probability_incomplete2, so a split with no probability prints the same
        // text whether or not a list exists elsewhere.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_value_missing"),
                        null),
                printer.getMessage(0));
    }
    
    /**
     * A list is checked even when another XOR uses single probabilities.
     */
    @org.junit.Test
    public void test_probability_list_gt_1_beside_single() throws EpcLoaderException {
        load("probability_list_gt_1_beside_single");
        
        // The first error is the list limits message, so a valid single-probability split
        // elsewhere does not hide a bad list.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_gt_1() throws EpcLoaderException {
        load("probability_list_gt_1");
        
        // List values out of bounds use a key of their own, probability_list_limits_exceeded,
        // separate from the one for single probabilities.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_ge_1() throws EpcLoaderException {
        load("probability_list_ge_1");
        
        // Same list limits message as test_probability_list_gt_1.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_le_0() throws EpcLoaderException {
        load("probability_list_le_0");
        
        // Same list limits message.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_lt_0() throws EpcLoaderException {
        load("probability_list_lt_0");
        
        // Same list limits message. The four list bound cases print one identical line.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_limits_exceeded"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_not_descending() throws EpcLoaderException {
        load("probability_list_not_descending");
        
        // Accepted even though a message is printed, which shows that a WARNING alone does not
        // make verify return false.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        // The first message is a WARNING, not an ERROR, with the probability_list_not_descending
        // text.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.WARNING, 
                        Message.get("verifier.probability_list_not_descending"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_mixed_single_list() throws EpcLoaderException {
        load("probability_mixed_single_list");
        
        // Mixing both styles is an error in its own right, reported with
        // probability_single_and_list_mixed.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_single_and_list_mixed"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_num_edges_gt_2() throws EpcLoaderException {
        load("probability_list_num_edges_gt_2");
        
        // Both num_edges tests expect xor_cycle_wrong_number_of_edges, so too many and too few
        // edges print the same text.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.xor_cycle_wrong_number_of_edges"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_num_edges_lt_2() throws EpcLoaderException {
        load("probability_list_num_edges_lt_2");
        
        // Same edge-count error as test_probability_list_num_edges_gt_2.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.xor_cycle_wrong_number_of_edges"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_multiple_used() throws EpcLoaderException {
        load("probability_list_multiple_used");
        
        // More than one list in a model is rejected with probability_list_more_than_one_list.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_more_than_one_list"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_incomplete2() throws EpcLoaderException {
        load("probability_incomplete2");
        
        // Rejected with the probability_value_missing text, without arguments.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_value_missing"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_sum_gt_1() throws EpcLoaderException {
        load("probability_sum_gt_1");
        
        // The gt_1 and lt_1 sum cases share probability_single_sum_fault.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_single_sum_fault"),
                        null),
                printer.getMessage(0));
    }
    
    /**
     * Ten branches of 0.1 add up to 0.9999999999999999 in doubles, in any order; the split is
     * still valid.
     */
    @org.junit.Test
    public void test_probability_sum_ten_branches() throws EpcLoaderException {
        load("probability_sum_ten_branches");
        
        // Acceptance with no message means the sum check cannot demand an exact 1.0. A sum of
        // 0.9999999999999999 has to count as complete.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_sum_lt_1() throws EpcLoaderException {
        load("probability_sum_lt_1");
        
        // Same sum fault message as test_probability_sum_gt_1.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_single_sum_fault"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_time_not_numeric() throws EpcLoaderException {
        load("time_not_numeric");
        
        // A non-numeric value rejects the model and removes TIME from the processable set.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.TIME));
        // This template takes one argument, the attribute name, so the same key serves time, cost
        // and reliability.
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        String.format(Message.get("verifier.attribute_value_not_numeric"), "time"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cost_not_numeric() throws EpcLoaderException {
        load("cost_not_numeric");
        
        // Same check for COST, with "cost" as the only format argument.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.COST));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        String.format(Message.get("verifier.attribute_value_not_numeric"), "cost"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_reliability_not_numeric() throws EpcLoaderException {
        load("reliability_not_numeric");
        
        // Same check for RELIABILITY, with "reliability" as the argument.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertFalse(verifier.getProcessableAttributeTypes().contains(AttributeHelper.AttributeType.RELIABILITY));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        String.format(Message.get("verifier.attribute_value_not_numeric"), "reliability"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_noutofm_n_not_numeric() throws EpcLoaderException {
        load("noutofm_n_not_numeric");
        
        // Non-numeric n gives the n_not_integer text, the same as a non-integer n.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.n_not_integer"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_not_numeric() throws EpcLoaderException {
        load("probability_not_numeric");
        
        // A probability that is neither numeric nor a list is rejected with
        // probability_not_numeric_or_tuple.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_not_numeric_or_tuple"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_contains_non_numeric() throws EpcLoaderException {
        load("probability_list_contains_non_numeric");
        
        // A list with one bad element is rejected with a list-specific key, not the single-value
        // one above.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_contains_not_numeric"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_probability_list_is_empty() throws EpcLoaderException {
        load("probability_list_is_empty");
        
        // An empty list is rejected with probability_list_is_empty rather than passing as a list
        // with no out-of-range values.
        Assert.assertFalse("epc should be rejected", verifier.verify(epc));
        Assert.assertEquals(
                TestPrinter.formatMessage(
                        MsgType.ERROR, 
                        Message.get("verifier.probability_list_is_empty"),
                        null),
                printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_minimal() throws EpcLoaderException {
        // The tests from here on use the processor directory. Every one expects acceptance and an
        // empty printer.
        loadProcessor("minimal");
        
        // Plain acceptance for the smallest model in that directory.
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_linear1f() throws EpcLoaderException {
        // Linear model, accepted with no message.
        loadProcessor("linear1f");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_linear3f() throws EpcLoaderException {
        // Another linear model, accepted with no message.
        loadProcessor("linear3f");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_1path_1empty() throws EpcLoaderException {
        // Models whose names start with and_ must pass quietly, whatever their branch count or
        // nesting.
        loadProcessor("and_1path_1empty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_1path() throws EpcLoaderException {
        loadProcessor("and_1path");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_1empty_1outof2() throws EpcLoaderException {
        // Accepted with no message; only the verdict and the empty output are checked.
        loadProcessor("and_2path_1empty_1outof2");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_1empty() throws EpcLoaderException {
        loadProcessor("and_2path_1empty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_1nestedand() throws EpcLoaderException {
        // A nested case, still expected to verify with no output.
        loadProcessor("and_2path_1nestedand");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_1nestedlinear() throws EpcLoaderException {
        loadProcessor("and_2path_1nestedlinear");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_2nestedand() throws EpcLoaderException {
        // Two nested parts, accepted with no message.
        loadProcessor("and_2path_2nestedand");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path_2nestedandlinear() throws EpcLoaderException {
        loadProcessor("and_2path_2nestedandlinear");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_2path() throws EpcLoaderException {
        loadProcessor("and_2path");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path_1empty() throws EpcLoaderException {
        // The and_5path models share the same expectations as the smaller and_ ones.
        loadProcessor("and_5path_1empty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path_1outof5() throws EpcLoaderException {
        loadProcessor("and_5path_1outof5");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path_2empty() throws EpcLoaderException {
        loadProcessor("and_5path_2empty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path_3outof5() throws EpcLoaderException {
        // Accepted with no message, like the other five-path models.
        loadProcessor("and_5path_3outof5");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path_5outof5() throws EpcLoaderException {
        loadProcessor("and_5path_5outof5");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_and_5path() throws EpcLoaderException {
        loadProcessor("and_5path");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cycle_single_backempty() throws EpcLoaderException {
        // Models whose names start with cycle_ must also pass with no message.
        loadProcessor("cycle_single_backempty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cycle_single_mainempty() throws EpcLoaderException {
        loadProcessor("cycle_single_mainempty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cycle_single() throws EpcLoaderException {
        // Plain acceptance with an empty printer.
        loadProcessor("cycle_single");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    /**
     * The timeout fails this test if it takes more than 10000 ms, so a cycle model that made
     * verify loop or run very long would fail here instead of hanging the build.
     */
    @org.junit.Test(timeout = 10000)
    public void test_cycle_tuple1() throws EpcLoaderException {
        loadProcessor("cycle_tuple1");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    /**
     * Same ten-second limit for the tuple10 model.
     */
    @org.junit.Test(timeout = 10000)
    public void test_cycle_tuple10() throws EpcLoaderException {
        loadProcessor("cycle_tuple10");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    /**
     * Same ten-second limit. The two tests that follow carry no timeout.
     */
    @org.junit.Test(timeout = 10000)
    public void test_cycle_tuple3_backempty() throws EpcLoaderException {
        loadProcessor("cycle_tuple3_backempty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cycle_tuple3_mainempty() throws EpcLoaderException {
        // Accepted with no message, with no time limit set.
        loadProcessor("cycle_tuple3_mainempty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_cycle_tuple3() throws EpcLoaderException {
        // Accepted with no message, with no time limit set.
        loadProcessor("cycle_tuple3");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1empty() throws EpcLoaderException {
        // Models whose names start with xor_ must verify cleanly too, including the nested
        // variants below.
        loadProcessor("xor_2path_1empty");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedand() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedand");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedand2() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedand2");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedand3() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedand3");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedcycle() throws EpcLoaderException {
        // Nested cycle variant, accepted with no message.
        loadProcessor("xor_2path_1nestedcycle");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedcycle2() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedcycle2");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedcycle3() throws EpcLoaderException {
        // Third nested cycle variant, accepted with no message.
        loadProcessor("xor_2path_1nestedcycle3");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedlinear() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedlinear");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedxor() throws EpcLoaderException {
        // Nested variant, expected to pass with an empty printer.
        loadProcessor("xor_2path_1nestedxor");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedxor2() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedxor2");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_1nestedxor3() throws EpcLoaderException {
        loadProcessor("xor_2path_1nestedxor3");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    
    @org.junit.Test
    public void test_xor_2path_3nestedcycle_weird() throws EpcLoaderException {
        // Last processor model. It must be accepted with nothing printed, like every other model
        // in that directory.
        loadProcessor("xor_2path_3nestedcycle_weird");
        
        Assert.assertTrue("epc should be accepted", verifier.verify(epc));
        Assert.assertEquals("", printer.getMessage(0));
    }
    

}
