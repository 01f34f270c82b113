/*
 * Checks the QoS processor end to end: each test loads one EPML model from testContent/processor,
 * runs the processor for cost, reliability and time, and compares the numbers it printed with
 * expected values. The processor reports only through a printer, so TestPrinter stores every
 * formatted line in a list, and its getters turn the shared processor.result template into a
 * regular expression that pulls one number out of that list. The printer and loader are static and
 * shared; setUp empties the printer and builds a fresh processor before each test, and each test
 * must call load before process. A rule caps each test at 500 milliseconds unless the test
 * declares its own timeout. Models that should fail are checked by comparing the first printed
 * line with an expected error message.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.loader.EpcLoaderException;
import de.valrevik.bumb_l_b.qos_tool.loader.EpmlEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.printer.AbstractPrinter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.rules.Timeout;

/**
 * Each test follows the same order: load, three process calls, an optional check for warnings and
 * errors, then assertions on the printed statistics. The assertions come after all process calls
 * because the getters search the whole captured output of the test at once.
 */
public class QosProcessorTest {

    /**
     * One instance serves every test and is handed to each new processor; setUp clears it.
     */
    private static final TestPrinter printer = new TestPrinter();
    /**
     * Created once for the class and reused by every call to load.
     */
    private static EpmlEpcLoader loader;
    /**
     * Assigned in setUp before every test, so each test drives its own processor while all of them
     * write to the one static printer.
     */
    private QoSProcessor processor;
    /**
     * Null in each new test instance until load assigns it, so every test calls load before
     * processing.
     */
    private IEpc<ControlFlow<FlowNode>,FlowNode, NonFlowNode> epc;
    /**
     * Tolerance for comparing parsed results. An expected value given to four decimals, such as
     * 0.6857, passes only if the printed value parses to within 1e-7 of it. The output must
     * therefore carry no further significant digits.
     */
    private static final double ATTRIBUTE_DELTA = 0.0000001;

    // maximum time in milliseconds to perform every test
    // can be overwritten by test annotation: a test with its own timeout is not wrapped
    @Rule
    public TestRule globalTimeout = (base, description) -> {
        // description.getAnnotation returns null when the method carries no @Test annotation; the
        // null check then falls through to the 500 ms wrapper instead of throwing
        // NullPointerException on test.timeout().
        Test test = description.getAnnotation(Test.class);
        // Example: test_cycle_tuple1 declares timeout = 10000, so the condition holds and base is
        // returned untouched, leaving JUnit's own 10000 ms limit in force. test_minimal has the
        // default timeout of 0, so its statement is wrapped in new Timeout(500) and fails if it
        // runs longer than 500 ms. Wrapping a test that has its own longer timeout as well would
        // cut it short at 500 ms.
        return test != null && test.timeout() > 0 ? base : new Timeout(500).apply(base, description);
    };

    /**
     * Runs once before all tests; the loader it creates is shared by them.
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        // JUnit 4 requires @BeforeClass methods to be static, so the loader goes into a static
        // field that every per-test instance of this class then reads in load.
        loader = new EpmlEpcLoader();
    }

    /**
     * JUnit runs this before every test method and after the class-level setup, so the loader
     * exists and the printer is empty when a test body starts.
     */
    @Before
    public void setUp() throws Exception {
        // The printer is static and shared by all tests, so its messages are cleared before each
        // one. Without this, a previous test's result lines would be found again and
        // parseDoubleByPattern would fail with more than one result.
        printer.reset();
        // Each test gets a new processor instance wired to the shared, freshly cleared printer.
        processor = new QoSProcessor(printer);
    }

    /**
     * Reads testContent/processor/<name>.epml relative to the working directory. A loader
     * exception is turned into a test failure here, so it never reaches the test method's throws
     * clause.
     */
    private void load(String name){
        // Only EpcLoaderException is caught; any other exception from loadFile propagates and ends
        // the test as an error instead of a failure.
        try {
            // Example: load("linear3f") reads testContent/processor/linear3f.epml; the name is
            // appended as is, so callers pass it without the .epml extension.
            epc = loader.loadFile("testContent/processor/" + name + ".epml");
        } catch (EpcLoaderException e) {
            // The failure message names no file or cause, so the failing model has to be
            // identified from the test method name.
            Assert.fail("Load file failed");
        }
    }

    /**
     * Printer that keeps every formatted message in memory so tests can search the output by
     * pattern.
     */
    private static class TestPrinter extends AbstractPrinter{

        /**
         * Holds the messages of the current test in print order, index 0 being the earliest,
         * across all three process calls. Package-private access lets printOut and the enclosing
         * test class read it directly.
         */
        ArrayList<String> out = new ArrayList<>();

        /**
         * Only the implicit call to the no-argument AbstractPrinter constructor runs here; out is
         * already set up by its field initialiser.
         */
        public TestPrinter() {
        }

        /**
         * Called only from setUp; it empties the list in place, so the same list object serves the
         * whole test run.
         */
        public void reset() {
            out.clear();
        }

        /**
         * Every entry in out is added here, so any message the tests can see has passed through
         * this override and through formatMessage.
         */
        @Override
        protected void printMessage(MsgType type, String message, String contentID) {
            // Messages are stored in the same shape tests use to build expected lines, so whole
            // lines can be compared.
            out.add(formatMessage(type, message, contentID));
        }

        /**
         * contentID is ignored, so an expected message built with null equals a message the
         * processor printed with any content ID. Example: type ERROR and text "x" become "ERROR:
         * x".
         */
        public static String formatMessage(MsgType type, String message, String contentID){
            // type is rendered by its toString, the same form testNoErrorOrWarning uses for its
            // prefix check, so the stored prefix and that check stay in step if the rendering
            // changes.
            return String.format("%s: %s", type, message);
        }

        /**
         * Returns the message at the given position in print order; the tests only ask for
         * position 0, the first message of the run.
         */
        public String getMessage(int index){
            // An empty list yields "", so an equality check on message 0 fails as a plain
            // comparison instead of an IndexOutOfBoundsException. A non-empty list that is shorter
            // than the index still throws.
            if(out.isEmpty()) return "";
            return out.get(index);
        }

        /**
         * Writes the captured lines to standard output, one per line, in print order, without
         * clearing or checking them.
         */
        public void printOut(){
            // It reads the static printer's list rather than this.out; the two are the same list,
            // because printer is the only TestPrinter the class creates.
            for (String msg : printer.out) {
                System.out.println(msg);
            }
        }

        /**
         * Fails on the first warning or error line found. Call it after all process calls so that
         * the output of every attribute is covered.
         */
        public void testNoErrorOrWarning(){
            // Every stored line is scanned, so a warning printed during the COST run fails a test
            // just as one printed during the TIME run does.
            for (String msg : out) {
                // Only the prefix is checked, so the words WARNING or ERROR inside the text of
                // another message type do not trip this check.
                if(msg.startsWith(AbstractPrinter.MsgType.WARNING.toString()) || msg.startsWith(AbstractPrinter.MsgType.ERROR.toString())) {
                    // The failure text carries the whole offending line, prefix and message, so
                    // the unexpected output appears in the test report.
                    Assert.fail("Found Message " + msg);
                }
            }
        }

        /**
         * Returns the number captured by the first group of the pattern from the one message that
         * matches it. It fails the test when no message matches or when more than one does.
         */
        private Double parseDoubleByPattern(String pattern) {
            // The template from Message.get is compiled as a regular expression, so any dots,
            // brackets or parentheses in it act as regex syntax. An invalid template throws
            // PatternSyntaxException here, outside the try, and ends the test as an error rather
            // than a failure.
            Pattern p = Pattern.compile(pattern);
            // found and value together record the single accepted match; value stays null and
            // found false until a line matches.
            Boolean found = false;
            Matcher m;
            Double value = null;
            for (String msg : out) {
                // A fresh Matcher per message binds the compiled pattern to that line; the Pattern
                // itself is compiled once per call and reused for every line.
                m = p.matcher(msg);
                // find(1) throws IndexOutOfBoundsException on a line shorter than one character,
                // but formatMessage always puts the type and ": " first, so no stored line is that
                // short and the catch is not reached that way.
                try {
                    // find(1) resets the matcher and searches from index 1, skipping only the
                    // first character of the type prefix that formatMessage puts in front of every
                    // line, so a result line can still match. Assert.fail throws AssertionError,
                    // which is an Error and not an Exception, so the duplicate failure below
                    // passes through the catch unchanged.
                    if(m.find(1)){
                        // The pattern is tried against every message from all three process calls.
                        // It has to match exactly one line across the cost, reliability and time
                        // output, and a second hit fails the test instead of silently keeping the
                        // later value.
                        if(found) {
                            // Example: if the pattern built by getMinTime matched two stored
                            // lines, the second hit lands here and the test fails, even when both
                            // lines carry the same number.
                            Assert.fail("More than one result found for the current pattern!");
                        }
                        // Group 1 is the first capturing group of the whole formatted pattern. The
                        // message template must therefore hold no capturing group of its own ahead
                        // of the value placeholder, or the wrong text is parsed. A
                        // NumberFormatException, or a pattern with no group at all, lands in the
                        // catch and is reported as "Result pattern not found".
                        value = new Double(m.group(1));
                        // Set only after the number parsed, so a parse failure never leaves found
                        // true; the catch has already failed the test by then.
                        found = true;
                    }
                } catch (Exception e) {
                    // unknown result format
                    Assert.fail("Result pattern not found");
                }
            }
            // Assert.fail throws, so the returned value is never null and callers can unbox it
            // directly in assertEquals.
            if(!found) Assert.fail("Result pattern not found");
            // Example: a captured group of "3.50" gives the Double 3.5, which callers compare
            // against their expected value within ATTRIBUTE_DELTA.
            return value;
        }

        /**
         * A new pattern is built and every stored line is scanned on each call; nothing is cached,
         * so the getters can be called in any order and any number of times after processing.
         */
        public Double getMinTime() {
            // The three format arguments fill the template's placeholders in order: attribute
            // name, statistic (min, max or avg), and the capturing value pattern. The value
            // pattern needs digits on both sides of a decimal point, so a result printed as a bare
            // integer such as "10", or with a sign in front of its digits, is not fully captured.
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "TIME",
                    "min",
                    "(\\d+\\.\\d+)"
                    ));
        }

        /**
         * Same lookup as getMinTime with the statistic "max"; it fails the test if the TIME max
         * line is missing or matched more than once.
         */
        public Double getMaxTime() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "TIME",
                    "max",
                    "(\\d+\\.\\d+)"
            ));
        }

        /**
         * Same lookup with the statistic "avg"; the cycle and xor tests compare its result against
         * values given to up to three decimals, such as 4.838.
         */
        public Double getAvgTime() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "TIME",
                    "avg",
                    "(\\d+\\.\\d+)"
            ));
        }
        /**
         * Same lookup as getMinTime, keyed on "COST"; this name must match the attribute name the
         * processor prints.
         */
        public Double getMinCost() {
            // The value pattern is greedy on both sides of the point, so a printed 150.00 is
            // captured whole as 150.00 and parses to 150.0.
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "COST",
                    "min",
                    "(\\d+\\.\\d+)"
            ));
        }

        /**
         * Same lookup as getMinCost with "max"; tests that assert no maximum cost never call it,
         * so a missing COST max line does not fail them.
         */
        public Double getMaxCost() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "COST",
                    "max",
                    "(\\d+\\.\\d+)"
            ));
        }

        /**
         * Same lookup with "avg"; every test that checks numeric results calls it, so each of
         * those models must produce an average cost line.
         */
        public Double getAvgCost() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "COST",
                    "avg",
                    "(\\d+\\.\\d+)"
            ));
        }
        /**
         * Same lookup as getMinTime, keyed on "RELIABILITY"; this name must match the attribute
         * name the processor prints.
         */
        public Double getMinReliability() {
            // The expected reliabilities range from 0.176 to 1.0 across the tests, so a value
            // printed as .5 without a leading zero would not be captured by the value pattern.
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "RELIABILITY",
                    "min",
                    "(\\d+\\.\\d+)"
            ));
        }

        /**
         * Same lookup as getMinReliability with "max"; several cycle tests assert this statistic
         * but not the minimum reliability.
         */
        public Double getMaxReliability() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "RELIABILITY",
                    "max",
                    "(\\d+\\.\\d+)"
            ));
        }

        /**
         * Same lookup with "avg"; an expected value written with a trailing zero, such as 0.7740,
         * is the same double as 0.774 and compares identically.
         */
        public Double getAvgReliability() {
            return this.parseDoubleByPattern(String.format(
                    Message.get("processor.result"),
                    "RELIABILITY",
                    "avg",
                    "(\\d+\\.\\d+)"
            ));
        }

    }

    /**
     * With a single path, min, max and average of each attribute coincide.
     */
    @Test
    public void test_minimal() throws EpcLoaderException {
        load("minimal");
        // All three attributes are processed on the same model. Their result lines accumulate in
        // the printer and are looked up afterwards, so the order of these calls does not matter to
        // the getters.
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        // Each getter below reads its own result line, so every statistic of every attribute must
        // be matched by exactly one line for this test to pass.
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    /**
     * No testNoErrorOrWarning call here, since an error line is the expected outcome and that
     * check would fail on it.
     */
    @Test
    public void test_empty() throws EpcLoaderException {
        // For this test to pass the empty model must still load; a load failure ends the test
        // inside load before any processing.
        load("empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        // Only the first line printed is compared, which is the COST run's if that run prints
        // anything. Later calls may add further messages without affecting the check.
        Assert.assertEquals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("processor.calculation_failed"), null), printer.getMessage(0));
    }

    @Test
    public void test_linear1f() throws EpcLoaderException {
        // Expects the same nine values as test_minimal, so both models must produce identical
        // statistics.
        load("linear1f");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_linear3f() throws EpcLoaderException {
        // Cost and time keep a ratio of 10 to 1 here too: 33.0 against 3.3, as 10.0 against 1.0 in
        // test_minimal.
        load("linear3f");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(33.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(33.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(33.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.3, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.3, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.3, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_1path_1empty() throws EpcLoaderException {
        // Expected values match test_minimal for every attribute and statistic.
        load("and_1path_1empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_1path() throws EpcLoaderException {
        // Expected values match test_minimal and test_and_1path_1empty.
        load("and_1path");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_1empty_1outof2() throws EpcLoaderException {
        load("and_2path_1empty_1outof2");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        // 0.95 is the mean of the minimum 0.9 and the maximum 1.0.
        Assert.assertEquals(0.95, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        // Time is 0.0 for all three statistics while cost stays at 10.0 for each of them, so the
        // two attributes do not move together in this model.
        Assert.assertEquals(0.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_1empty() throws EpcLoaderException {
        // Expected values match test_minimal once more.
        load("and_2path_1empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(10.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_1nestedand() throws EpcLoaderException {
        load("and_2path_1nestedand");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        // Cost 60.0 and time 3.0 break the 10-to-1 ratio seen in the linear models, so each
        // attribute is checked on its own.
        Assert.assertEquals(60.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_1nestedlinear() throws EpcLoaderException {
        // Same cost and reliability as test_and_2path_1nestedand; only time differs, 5.0 instead
        // of 3.0.
        load("and_2path_1nestedlinear");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(60.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_2nestedand() throws EpcLoaderException {
        // Min, max and avg coincide for each attribute, so every average equals both extremes.
        load("and_2path_2nestedand");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(100.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path_2nestedandlinear() throws EpcLoaderException {
        // Same cost and reliability as test_and_2path_2nestedand, with time 7.0 instead of 4.0.
        load("and_2path_2nestedandlinear");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(100.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_2path() throws EpcLoaderException {
        // Reliability 0.72 here recurs in test_and_5path_2empty and as the maximum in the
        // back-empty cycle tests.
        load("and_2path");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(30.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(30.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(2.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(2.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(2.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path_1empty() throws EpcLoaderException {
        // Cost 100.0 differs from the 150.0 of test_and_5path, and reliability 0.504 and time 4.0
        // differ from its 0.3024 and 5.0.
        load("and_5path_1empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(100.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.504, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path_1outof5() throws EpcLoaderException {
        load("and_5path_1outof5");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        // Cost and time stay fixed at 150.0 and 1.0 while only reliability varies between minimum
        // and maximum.
        Assert.assertEquals(150.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.6, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        // 0.8 is the mean of the minimum 0.6 and the maximum 1.0.
        Assert.assertEquals(0.8, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path_2empty() throws EpcLoaderException {
        // Reliability 0.72 matches test_and_2path, while cost is 60.0 and time 3.0.
        load("and_5path_2empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(60.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path_3outof5() throws EpcLoaderException {
        load("and_5path_3outof5");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(150.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.336, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        // Unlike test_and_5path_1outof5, the expected average 0.5 is not the midpoint of 0.336 and
        // 0.72, which would be 0.528.
        Assert.assertEquals(0.5, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path_5outof5() throws EpcLoaderException {
        // Expected values match test_and_5path exactly.
        load("and_5path_5outof5");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(150.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_and_5path() throws EpcLoaderException {
        // Cost 150.0 and time 5.0 do not keep the 10-to-1 ratio; min, max and avg coincide for
        // every attribute.
        load("and_5path");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(150.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3024, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.0, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_cycle_single_backempty() throws EpcLoaderException {
        load("cycle_single_backempty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        // For this cycle model only the minimum cost and time, the maximum reliability and the
        // averages are asserted.
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // The average cost is the minimum plus 5, and the average time below is the minimum plus
        // 0.5.
        Assert.assertEquals(35.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.720, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.6857, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.5, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_cycle_single_mainempty() throws EpcLoaderException {
        // Each expected value here equals the back-empty variant's minus 20 for cost and minus 2
        // for time: 10.0 and 15.0 against 30.0 and 35.0, 1.0 and 1.5 against 3.0 and 3.5.
        load("cycle_single_mainempty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // As in the back-empty variant, the average cost is the minimum plus 5 and the average
        // time is the minimum plus 0.5.
        Assert.assertEquals(15.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8571, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.5, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_cycle_single() throws EpcLoaderException {
        // The averages lie 12.5 above the minimum cost and 1.25 above the minimum time, against 5
        // and 0.5 in the two variants with an empty branch.
        load("cycle_single");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // The average time expected below, 4.25, is a tenth of this average cost.
        Assert.assertEquals(42.5, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8080, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.25, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    /**
     * timeout = 10000 makes the global rule return the statement unwrapped, so this test may run
     * up to 10000 ms instead of 500.
     */
    @Test (timeout = 10000)
    public void test_cycle_tuple1() throws EpcLoaderException {
        load("cycle_tuple1");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(80.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(45.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7163, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8009, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(8.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.5, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    /**
     * Maximum cost 530.0 and maximum time 53.0 keep the 10-to-1 ratio, as do the minimums 30.0 and
     * 3.0.
     */
    @Test (timeout = 10000)
    public void test_cycle_tuple10() throws EpcLoaderException {
        load("cycle_tuple10");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(530.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The average time expected below, 4.838, is a tenth of this average cost.
        Assert.assertEquals(48.38, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.176, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7941, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(53.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.838, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    /**
     * Also raised to 10000 ms; test_cycle_tuple3_mainempty and test_cycle_tuple3 below keep the
     * 500 ms default.
     */
    @Test (timeout = 10000)
    public void test_cycle_tuple3_backempty() throws EpcLoaderException {
        load("cycle_tuple3_backempty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(90.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The average time 3.732 is a tenth of this average cost, 37.32.
        Assert.assertEquals(37.32, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3686, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.72, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.6693, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(9.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.732, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    /**
     * No timeout on the annotation, so the 500 ms global limit applies.
     */
    @Test
    public void test_cycle_tuple3_mainempty() throws EpcLoaderException {
        load("cycle_tuple3_mainempty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(70.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // Average cost 17.32 is 20 below the back-empty variant's 37.32, and average time 1.732 is
        // 2 below its 3.732.
        Assert.assertEquals(17.32, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.4608, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.9, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8367, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.732, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_cycle_tuple3() throws EpcLoaderException {
        load("cycle_tuple3");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(180.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // Average time 4.83 is a tenth of this average cost, 48.30.
        Assert.assertEquals(48.30, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.5244, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7942, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(18.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.83, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1empty() throws EpcLoaderException {
        load("xor_2path_1empty");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(10.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(30.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The averages agree with path weights of 0.3 and 0.7: 0.3*10 + 0.7*30 = 24, 0.3*0.9 +
        // 0.7*0.72 = 0.774, and 0.3*1 + 0.7*3 = 2.4.
        Assert.assertEquals(24.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.720, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.900, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7740, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(1.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(2.4, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1nestedand() throws EpcLoaderException {
        load("xor_2path_1nestedand");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(130.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The averages agree with path weights of 0.3 and 0.7: 0.3*30 + 0.7*130 = 100, 0.3*0.8372
        // + 0.7*0.7557 ≈ 0.7802, and 0.3*3 + 0.7*9 = 7.2.
        Assert.assertEquals(100.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7557, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7802, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(9.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.2, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }


    @Test
    public void test_xor_2path_1nestedand2() throws EpcLoaderException {
        load("xor_2path_1nestedand2");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(190.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The averages agree with path weights of 0.3 and 0.7 on the extremes: 0.3*30 + 0.7*190 =
        // 142, 0.3*0.8372 + 0.7*0.7255 ≈ 0.7590, and 0.3*3 + 0.7*15 = 11.4.
        Assert.assertEquals(142.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7255, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7590, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(15.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(11.4, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }


    @Test
    public void test_xor_2path_1nestedand3() throws EpcLoaderException {
        load("xor_2path_1nestedand3");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(100.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // Same weighting: 0.3*30 + 0.7*100 = 79, 0.3*0.8372 + 0.7*0.8126 ≈ 0.82, and 0.3*3 + 0.7*6
        // = 5.1.
        Assert.assertEquals(79.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8126, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.82, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(6.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(5.1, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1nestedcycle() throws EpcLoaderException {
        load("xor_2path_1nestedcycle");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // Average time 9.2 is a tenth of this average cost, 92.0; as in the cycle tests, no
        // maximum cost or time and no minimum reliability is asserted.
        Assert.assertEquals(92.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7836, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(9.2, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1nestedcycle2() throws EpcLoaderException {
        load("xor_2path_1nestedcycle2");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // Average time 13.4 is a tenth of this average cost, 134.0.
        Assert.assertEquals(134.0 , printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7623, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(13.4, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1nestedcycle3() throws EpcLoaderException {
        load("xor_2path_1nestedcycle3");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        // Average time 7.1 is a tenth of this average cost, 71.0.
        Assert.assertEquals(71.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8554, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8237, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        // The int literal widens to double, so the same delta overload is used as in the other
        // assertions.
        Assert.assertEquals(3, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(7.1, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }


    @Test
    public void test_xor_2path_1nestedlinear() throws EpcLoaderException {
        load("xor_2path_1nestedlinear");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(80.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // The averages agree with path weights of 0.3 and 0.7: 0.3*30 + 0.7*80 = 65, 0.3*0.72 +
        // 0.7*0.378 = 0.4806, and 0.3*3 + 0.7*8 = 6.5.
        Assert.assertEquals(65.0, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.3780, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7200, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.4806, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(8.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(6.5, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_1nestedxor() throws EpcLoaderException {
        load("xor_2path_1nestedxor");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(90.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // Here 0.3*30 + 0.7*90 would give 72, not 68.5, so the average is not the 0.3 and 0.7 mix
        // of minimum and maximum seen in the nested-and tests; time 6.85 is still a tenth of the
        // cost.
        Assert.assertEquals(68.5, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7955, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8110, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(9.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(6.85, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }


    @Test
    public void test_xor_2path_1nestedxor2() throws EpcLoaderException {
        load("xor_2path_1nestedxor2");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(150.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // 0.3*30 + 0.7*150 would give 114, not 110.5; the average time 11.05 is a tenth of this
        // average cost.
        Assert.assertEquals(110.5, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7637, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7886, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(15.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(11.05, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }


    @Test
    public void test_xor_2path_1nestedxor3() throws EpcLoaderException {
        load("xor_2path_1nestedxor3");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        Assert.assertEquals(30.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(60.0, printer.getMaxCost(), ATTRIBUTE_DELTA);
        // 0.3*30 + 0.7*60 would give 51, not 47.5. The minimum reliability here, 0.8372, is the
        // value that is the maximum in the other xor tests.
        Assert.assertEquals(47.5, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8372, printer.getMinReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8645, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8531, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(3.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(6.0, printer.getMaxTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(4.75, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_xor_2path_3nestedcycle_weird() throws EpcLoaderException {
        load("xor_2path_3nestedcycle_weird");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        printer.testNoErrorOrWarning();
        // Minimum cost 110.0 and minimum time 11.0 keep the 10-to-1 ratio, as do the averages
        // 215.8 and 21.58.
        Assert.assertEquals(110.0, printer.getMinCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(215.8, printer.getAvgCost(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.8205, printer.getMaxReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(0.7616, printer.getAvgReliability(), ATTRIBUTE_DELTA);
        Assert.assertEquals(11.0, printer.getMinTime(), ATTRIBUTE_DELTA);
        Assert.assertEquals(21.58, printer.getAvgTime(), ATTRIBUTE_DELTA);
    }

    @Test
    public void test_probability_cycle_num_edges_gt_2() throws EpcLoaderException{
        // No testNoErrorOrWarning call: an error line is the expected result, and that check would
        // fail on it.
        load("probability_cycle_num_edges_gt_2");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        // As in test_empty, only the first line printed is compared against the processor's
        // calculation failure.
        Assert.assertEquals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("processor.calculation_failed"), null), printer.getMessage(0));
    }

    @Test
    public void test_probability_num_cycles_gt_1() throws EpcLoaderException{
        // Loading has to succeed here too; the expected failure comes only from processing.
        load("probability_num_cycles_gt_1");
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        // As in test_empty, only the first line printed is compared against the processor's
        // calculation failure.
        Assert.assertEquals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("processor.calculation_failed"), null), printer.getMessage(0));
    }

    @Test
    public void test_probability_list_on_wrong_edge() throws EpcLoaderException{
        // The accepted errors come from verifier message keys rather than
        // processor.calculation_failed, so the first line must not be the processor's own failure.
        load("probability_list_on_wrong_edge");
        // getMessage(0) is read twice below; with no output both reads give "" and the assertion
        // fails without an exception.
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        // either verifier error is accepted as the first message
        Assert.assertTrue(
                printer.getMessage(0).equals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("verifier.probability_list_on_wrong_edge"), null))
                        || printer.getMessage(0).equals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("verifier.probability_value_missing_on_cycle"), null))
        );
    }

    @Test
    public void test_probability_list_without_cycle() throws EpcLoaderException{
        // As in the other error tests, loading must succeed and the check is left to the first
        // printed line.
        load("probability_list_without_cycle");
        // All three attributes are processed although only the first line of output is compared.
        this.processor.process(epc, AttributeHelper.AttributeType.COST);
        this.processor.process(epc, AttributeHelper.AttributeType.RELIABILITY);
        this.processor.process(epc, AttributeHelper.AttributeType.TIME);
        // The first line must be the verifier's missing-value error, not the processor's
        // calculation failure.
        Assert.assertEquals(TestPrinter.formatMessage(AbstractPrinter.MsgType.ERROR, Message.get("verifier.probability_value_missing"), null), printer.getMessage(0));
    }
}
