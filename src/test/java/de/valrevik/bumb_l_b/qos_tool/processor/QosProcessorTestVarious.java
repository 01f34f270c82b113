/*
 * Tests QoSProcessor end to end by loading EPML models, running process for TIME, COST and
 * RELIABILITY, and reading the printed min, max and avg values back out of the captured output.
 * Every processor writes through the DefaultPrinter from getInstance, whose stream is pointed once
 * at a shared byte buffer. The helpers parse that buffer with regular expressions. Each test must
 * therefore keep the order process, read, reset, or a later parse would find numbers left over
 * from an earlier attribute type or test.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType;
import de.valrevik.bumb_l_b.qos_tool.loader.EpcLoaderException;
import de.valrevik.bumb_l_b.qos_tool.loader.EpmlEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.printer.DefaultPrinter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class QosProcessorTestVarious {

	/**
	 * The processor prints values rounded by roundTo4SignificantDigits, and this delta is far
	 * below that rounding step. Expected numbers must therefore equal the printed rounded figure,
	 * such as 0.7695 or 22.86, and not the unrounded result.
	 */
	private static final double ATTRIBUTE_DELTA = 0.0000001;
	private static final DefaultPrinter printer = DefaultPrinter.getInstance();
	/**
	 * Static and shared by all tests, so it holds everything printed since the last reset. Correct
	 * parsing depends on the resets in setUp and inside each test.
	 */
	private static final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private static final PrintStream ps = new PrintStream(bos);
	private static EpmlEpcLoader loader;
	private QoSProcessor processor; // test-object
	
	/**
	 * Redirects the printer once per class, so every message printed during these tests lands in
	 * the buffer instead of the console.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		// set out stream
		printer.setOut(ps);
		loader = new EpmlEpcLoader();
	}
	
	/**
	 * Clears output from any earlier test and builds a fresh processor around the redirected
	 * printer.
	 */
	@Before
	public void setUp() throws Exception {
		
		// reset the stream
		bos.reset();
			
		//	 init the processor test-object
		processor = new QoSProcessor(printer);
	}
	
	
	/**
	 * Searches the whole buffered output and returns the first capture group of the first match as
	 * a Double. find(1) starts scanning at index 1. When nothing matches, the result is null, and
	 * the caller's assertEquals then fails with a NullPointerException while unboxing. A group
	 * that does not parse as a number is turned into a test failure by the catch block.
	 */
	private Double parseDoubleByPattern(String pattern)
	{
		// init pattern parser
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(bos.toString());
		Double value = null;
		
		//check if the pattern could be found
		  try {
			  if(m.find(1)) value = new Double(m.group(1));
		    }
		    catch(Exception e)
		    {
				Assert.fail("Pattern not found");
		    }

		  return value;
	}
	
	// helper to parse the value from output-stream
	private Double getMinTime() {
		// Each pattern expects the result message to contain the attribute type, a space, the
		// label and a colon before the number. The number must include a decimal point and digits
		// on both sides, such as "7.0", so negative values, "Infinity" or integers without a
		// fraction would not match.
		return parseDoubleByPattern("TIME min: (\\d+\\.\\d+)");
	}
	private Double getMaxTime() {
		return parseDoubleByPattern("TIME max: (\\d+\\.\\d+)");
	}
	private Double getAvgTime() {
		return parseDoubleByPattern("TIME avg: (\\d+\\.\\d+)");
	}
	private Double getMinCost() {
		return parseDoubleByPattern("COST min: (\\d+\\.\\d+)");
	}
	private Double getMaxCost() {
		return parseDoubleByPattern("COST max: (\\d+\\.\\d+)");
	}
	private Double getAvgCost() {
		return parseDoubleByPattern("COST avg: (\\d+\\.\\d+)");
	}
	private Double getMinReliability() {
		return parseDoubleByPattern("RELIABILITY min: (\\d+\\.\\d+)");
	}
	private Double getMaxReliability() {
		return parseDoubleByPattern("RELIABILITY max: (\\d+\\.\\d+)");
	}
	private Double getAvgReliability() {
		return parseDoubleByPattern("RELIABILITY avg: (\\d+\\.\\d+)");
	}
	
	/**
	 * Every asserted statistic of this model is identical for min, max and avg within each
	 * attribute type. The same loaded EPC is reused for all three calls, because process gives the
	 * reducer a copy built by cloneEpc rather than the EPC itself.
	 */
	@Test
	public void test_process_test_tcr_and_small_2() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcr_and_small_2.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
	// TEST TIME
		// check values
		Assert.assertEquals(7, getMinTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(7, getMaxTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(7, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
	// TEST COST
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(130, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(130, getMaxCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(130, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
	// TEST RELIABILITY
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);
		
		// 0.7695 has exactly four significant digits, which is what the rounding step yields for a
		// value below one.
		Assert.assertEquals(0.7695, getMinReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.7695, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.7695, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}
	/**
	 * As in the previous test, min, max and avg coincide for each attribute type, so these checks
	 * show that all three lines are printed, not that they differ.
	 */
	@Test
	public void test_process_time_test_tcrn_and_small_1() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcrn_and_small_1.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
		// check values
		Assert.assertEquals(20, getMinTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(20, getMaxTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(20, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
	// COST
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(300, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(300, getMaxCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(300, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
	// Reliability
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);

		// check values
		Assert.assertEquals(0.72, getMinReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.72, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.72, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}

	/**
	 * Maximum time and cost, and minimum reliability, are not asserted for this model. Only the
	 * bounds and averages below are checked.
	 */
	@Test
	public void test_process_time_test_tcr_loop_geometric_small_1() throws EpcLoaderException {
		// with TCR and loop
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcr_loop_geometric_small_1.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
		// check values
		Assert.assertEquals(10, getMinTime(), ATTRIBUTE_DELTA);
		// 22.86 is the four-significant-digit form of the computed average, and the cost average
		// of 228.6 in the next block is ten times it.
		Assert.assertEquals(22.86, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(100, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(228.6, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);

		// check values
		Assert.assertEquals(0.9, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.8036, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}
	
	/**
	 * Unlike the geometric loop model, this one asserts all three statistics for every attribute
	 * type. For reliability, min 0.3359 sits far below max 0.9.
	 */
	@Test
	public void test_process_time_test_tcr_loop_tuple_small_1() throws EpcLoaderException {
		// with TCR and loop
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcr_loop_tuple_small_1.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
		// check values
		Assert.assertEquals(10, getMinTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(100, getMaxTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(20.98, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(100, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(1000, getMaxCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(209.8, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);

		// check values
		Assert.assertEquals(0.3359, getMinReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.9, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.8127, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}
	
	/**
	 * Min and max differ here, and the average lies strictly between them for each attribute type.
	 * This exercises the separate min, max and avg attributes written by the reducer.
	 */
	@Test
	public void test_process_time_test_tcr_xor_small_1() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcr_xor_small_1.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
		// check values
		Assert.assertEquals(10, getMinTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(20, getMaxTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(18, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(100, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(200, getMaxCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(180, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);

		// check values
		Assert.assertEquals(0.8, getMinReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.9, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.82, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}
	/**
	 * Cost values are on a smaller scale than time in this model, such as 3.6 against 26. This
	 * confirms that each attribute type is reduced from its own attributes and not from a shared
	 * value.
	 */
	@Test
	public void test_process_time_test_tcr_xorand_medium_3() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc = loader.loadFile("testContent/test_tcr_xorand_medium_3.epml");
		Assert.assertNotNull(epc);

		// process the epc
		processor.process(epc, AttributeType.TIME);
		
		// check values
		Assert.assertEquals(26, getMinTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(27, getMaxTime(), ATTRIBUTE_DELTA);
		Assert.assertEquals(26.6, getAvgTime(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.COST);
		
		// check values
		Assert.assertEquals(3.6, getMinCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(3.7, getMaxCost(), ATTRIBUTE_DELTA);
		Assert.assertEquals(3.66, getAvgCost(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
		
		// process the epc
		processor.process(epc, AttributeType.RELIABILITY);

		// check values
		Assert.assertEquals(0.45, getMinReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.81, getMaxReliability(), ATTRIBUTE_DELTA);
		Assert.assertEquals(0.594, getAvgReliability(), ATTRIBUTE_DELTA);
		
		// reset out-stream
		bos.reset();
	}
}
