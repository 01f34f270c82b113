package de.valrevik.bumb_l_b.qos_tool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the tool as the command line does and reads what the bflow printer writes.
 */
public class QoSToolLauncherTest {

    /**
     * The real stream is kept so tearDown can restore it after each test.
     */
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Autoflush makes every println reach the buffer before main returns and the test reads
        // it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
    }

    @Test
    public void testBflowOutputOfXorModel() {
        // The model is a xor split between two functions, run with the bflow output.
        QoSToolLauncher.main(new String[] {"-f:testContent/test_tcr_xor_small_1.epml", "-o:bflow"});
        // Expected cost is 0 + 0.2 * 100 + 0.8 * 200 = 180, each branch weighted by its
        // probability.
        String printed = out.toString();
        // Branches 0.2 * (F1: 100, 10, 0.9) and 0.8 * (F2: 200, 20, 0.8) after F0 (0, 0, 1).
        Assert.assertTrue(printed, printed.contains("INFO;;COST avg: 180.0"));
        // Time takes the larger branch value, max(10, 20) = 20.
        Assert.assertTrue(printed, printed.contains("INFO;;TIME max: 20.0"));
        // Reliability takes the weaker branch times F0, min(0.9, 0.8) * 1 = 0.8.
        Assert.assertTrue(printed, printed.contains("INFO;;RELIABILITY min: 0.8"));
    }

    @Test
    public void testBflowErrorNamesOrConnector() {
        // The same options as in the first test, given in the reverse order.
        QoSToolLauncher.main(new String[] {"-o:bflow", "-f:testContent/test_tcr_or_small_1.epml"});
        String printed = out.toString();
        // The middle field carries the id of the element the error refers to.
        Assert.assertTrue(printed, printed.contains("ERROR;_GdXVkNErEeOrKdkTrDz40Q;" + Message.get("verifier.model_contains_or")));
        // After the error no INFO line is printed, so no results are reported.
        Assert.assertFalse(printed, printed.contains("INFO"));
    }
}
