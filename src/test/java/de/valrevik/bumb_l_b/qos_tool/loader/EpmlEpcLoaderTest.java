/*
 * Exercises EpmlEpcLoader by loading EPML models from testContent through a File, a path string or
 * the file's text, then walking the resulting EPC from its entry node along getDirectSuccessors.
 * At each step the walk checks the node's class, name and attributes. A fresh loader is built
 * before every test, so tests share no loader state. Where a node has two successors, the list is
 * sorted by id before indexing, and both branches are followed until they are shown to reach the
 * very same join object. Double attributes are compared within ATTRIBUTE_DELTA, and the last test
 * checks which element reference EpcLoaderException carries for bad input.
 */
package de.valrevik.bumb_l_b.qos_tool.loader;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomAndConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomOrConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test depends only on the loader made in setUp and on model files under testContent. The
 * paths are relative, so they resolve against the JVM's working directory, and the tests must run
 * from the directory that contains testContent.
 */
public class EpmlEpcLoaderTest {
	// define a delta for attribute checking
	private final static double ATTRIBUTE_DELTA = 0.0000001;

	/**
	 * Assigned in setUp rather than at declaration. JUnit 4 makes a new test-class instance for
	 * every test method, and each gets its own loader here.
	 */
	EpmlEpcLoader loader;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		loader = new EpmlEpcLoader();
	}

	/**
	 * Covers the File overload of loadFile. Only a non-null result is asserted here; the
	 * node-by-node content of parsed models is checked by the testLoadEpc tests below.
	 */
	@Test
	public void testLoadFileFile() throws EpcLoaderException {
		// The relative path resolves against the working directory, not against this class's
		// location.
		File file = new File("testContent/Test.epml");
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		// If parsing fails, EpcLoaderException leaves the method through its throws clause, and
		// JUnit reports an error rather than an assertion failure.
		epc = loader.loadFile(file);
		assertNotNull(epc);
	}

	/**
	 * Same input file as testLoadFileFile, through the String-path overload, so both entry points
	 * are held to the same file.
	 */
	@Test
	public void testLoadFileString() throws EpcLoaderException {
		String filePath = "testContent/Test.epml";
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile(filePath);
		assertNotNull(epc);
	}

	/**
	 * Reads the whole file into memory and hands the text to loadString, so this path exercises
	 * parsing from a string without the loader opening any file. IOException covers the reading
	 * done here, not the loader.
	 */
	@Test
	public void testLoadString() throws EpcLoaderException, IOException, URISyntaxException {
		// FileReader decodes with the platform default charset, so the string given to loadString
		// is the file as decoded under that charset.
		BufferedReader br = new BufferedReader(new FileReader("testContent/Test.epml"));
		String str = "";
		try {
		    StringBuilder sb = new StringBuilder();
		    // readLine strips each line terminator and returns null at end of file. The loop
		    // appends System.lineSeparator after every line, including the last. The rebuilt text
		    // can therefore differ from the file in line endings, and always ends with a separator
		    // unless the file is empty.
		    String line = br.readLine();

		    while (line != null) {
		        sb.append(line);
		        sb.append(System.lineSeparator());
		        line = br.readLine();
		    }
		    // For an empty file the loop body never runs and str becomes the empty string. The
		    // initial "" is only replaced once reading completes without an exception.
		    str = sb.toString();
		} finally {
		    // Runs in finally, so the reader is closed even when readLine throws. That IOException
		    // then still propagates as declared.
		    br.close();
		}
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadString(str);
		assertNotNull(epc);
	}

	/**
	 * Expects a strictly linear model, Startereignis → F1 → E1 → F2 → Endereignis. Every node has
	 * exactly one successor except the last, which has none.
	 */
	@Test
	public void testLoadEpc_Check_Start_End_Funtions_Events_BflowId_Cost_Time_Reliability() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcr_linear_small_1.epml");
		assertNotNull(epc);

		// getEntries is copied into an ArrayList so it can be indexed. Exactly one entry node is
		// required, and it must be a CustomEvent.
		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		// Both ints are autoboxed to Integer, and assertSame compares identity. This holds for
		// equal small counts because Integer.valueOf caches values from -128 to 127.
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomEvent);
		assertEquals("Startereignis", nodes.get(0).getName());
		// The node is cast to IContainAttribute to read loader-set attributes. BFLOW_ID must equal
		// the id string from the model file exactly.
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));

		// Reassigning nodes moves the walk one edge forward. get(0) is only meaningful because the
		// preceding assertSame proved the list has one element.
		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomFunction);
		assertEquals("F1", nodes.get(0).getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));
		// getAttribute returns an Object. The cast to Double also fixes the stored type, since an
		// Integer or String here would throw ClassCastException. The delta of 1e-7 accepts any
		// value from 99.9999999 to 100.0000001.
		assertEquals(100, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomEvent);
		assertEquals("E1", nodes.get(0).getName());
		assertEquals("_7-i2ANEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomFunction);
		assertEquals("F2", nodes.get(0).getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomEvent);
		assertEquals("Endereignis", nodes.get(0).getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));

		// The end event must have no successors, so it is the sink of the graph.
		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(0, nodes.size());
	}

	/**
	 * Expects Startereignis → AND split → F1 and F2 in parallel → AND join → Endereignis. The
	 * join, not the split, carries an N_OUT_OF_M value.
	 */
	@Test
	public void testLoadEpc_Check_AND__with_n_out_of_m() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcrn_and_small_1.epml");
		assertNotNull(epc);

		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomEvent);
		assertEquals("Startereignis", nodes.get(0).getName());
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomAndConnector);
		assertEquals("_TFzEcNElEeOrKdkTrDz40Q", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));
		// getAttribute must return null for an attribute the model does not set on this connector,
		// rather than a default value.
		assertNull(((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.N_OUT_OF_M));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		// The split's two outgoing branches. Their order from getDirectSuccessors is not relied
		// on, which is why the list is sorted next.
		assertSame(2, nodes.size());

		// Sorting by getId gives a fixed order, so get(0) and get(1) name the same nodes on every
		// run. The test expects F1 at index 0 and F2 at index 1.
		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		assertTrue("Incorrect type", nodes.get(0) instanceof CustomFunction);
		assertEquals("F1", nodes.get(0).getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(100, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		assertTrue("Incorrect type", nodes.get(1) instanceof CustomFunction);
		assertEquals("F2", nodes.get(1).getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) nodes.get(1)).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) nodes.get(1)).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) nodes.get(1)).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) nodes.get(1)).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		// Each branch is followed separately so that both end points are available for the
		// identity check below.
		ArrayList<FlowNode> nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodesTmp1.size());
		ArrayList<FlowNode> nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(1)));
		assertSame(1, nodesTmp2.size());
		// assertSame, not assertEquals, so both branches must lead to one shared join object
		// rather than two equal copies.
		assertSame(nodesTmp1.get(0), nodesTmp2.get(0));

		nodes = nodesTmp1;
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomAndConnector);
		assertEquals("_Tl45wNElEeOrKdkTrDz40Q", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));
		// assertEquals uses equals, so the stored value must be an Integer. A Long or Double
		// holding 2 would not be equal to Integer.valueOf(2). Here the value 2 matches the join's
		// two incoming branches.
		assertEquals(Integer.valueOf(2), ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.N_OUT_OF_M));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		assertTrue("Incorrect type", nodes.get(0) instanceof CustomEvent);
		assertEquals("Endereignis", nodes.get(0).getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(0, nodes.size());
	}

	/**
	 * Expects Startereignis → F0 → OR split → E1 and E2 → F1 and F2 → OR join → Endereignis. Each
	 * branch is checked node by node before the join.
	 */
	@Test
	public void testLoadEpc_Check_OR() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcr_or_small_1.epml");
		assertNotNull(epc);

		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		assertSame(1, nodes.size());

		FlowNode node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Startereignis", node.getName());
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F0", node.getName());
		assertEquals("_EXRy0NErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		// F0 carries cost 0, reliability 1 and time 0. Reading through nodes.get(0) reaches the
		// same object that node holds.
		assertEquals(0, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(1, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0, ((Double) ((IContainAttribute) nodes.get(0)).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomOrConnector);
		assertEquals("_GdXVkNErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(2, nodes.size());

		// After sorting by id, the test expects E1 at index 0 and E2 at index 1. The branch walks
		// below rely on that order.
		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E1", node.getName());
		assertEquals("_KOxxsNErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		node = nodes.get(1);

		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E2", node.getName());
		assertEquals("_LbcZINErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		// nodesTmp1 follows the E1 branch and nodesTmp2 the E2 branch. Each is advanced on its
		// own, so both ends are known when the branches meet.
		ArrayList<FlowNode> nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodesTmp1.size());
		node = nodesTmp1.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F1", node.getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(100, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		ArrayList<FlowNode> nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(1)));
		assertSame(1, nodesTmp2.size());
		node = nodesTmp2.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F2", node.getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		// Both branch lists are advanced one more step, from F1 and F2 to their single successors,
		// which must be the same OR join object.
		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp1.get(0)));
		assertSame(1, nodesTmp1.size());
		nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp2.get(0)));
		assertSame(1, nodesTmp2.size());
		assertSame(nodesTmp1.get(0), nodesTmp2.get(0));

		nodes = nodesTmp1;
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomOrConnector);
		assertEquals("_uGAwMNEqEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Endereignis", node.getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		// Uses node, the end event, directly. An empty successor list confirms it is the graph's
		// sink.
		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(node));
		assertSame(0, nodes.size());
	}

	/**
	 * Same shape as the OR test but with XOR connectors. The split's outgoing edges also carry
	 * branch probabilities.
	 */
	@Test
	public void testLoadEpc_Check_XOR() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcr_xor_small_1.epml");
		assertNotNull(epc);

		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		assertSame(1, nodes.size());
		FlowNode node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Startereignis", node.getName());
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F0", node.getName());
		assertEquals("_EXRy0NErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(1, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_sm_3sNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		// The split's two successors. They are sorted next so the probability and event checks can
		// index them.
		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(2, nodes.size());

		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		// node still holds the XOR split assigned at 312, because it is not reassigned until 326.
		// getEdge(node, successor) therefore returns the split's outgoing control-flow edge. The
		// cast shows that edges carry attributes the same way nodes do. The expected values 0.2
		// toward E1 and 0.8 toward E2 sum to 1.0.
		assertEquals(0.2, ((Double) ((IContainAttribute) epc.getEdge(node, nodes.get(0))).getAttribute(AttributeType.PROBABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) epc.getEdge(node, nodes.get(1))).getAttribute(AttributeType.PROBABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		// node is reassigned only after both edge lookups. Moving this line above them would make
		// getEdge look up edges that start at E1.
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E1", node.getName());
		assertEquals("_KOxxsNErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		node = nodes.get(1);

		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E2", node.getName());
		assertEquals("_LbcZINErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		ArrayList<FlowNode> nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodesTmp1.size());
		node = nodesTmp1.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F1", node.getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(100, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		ArrayList<FlowNode> nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(1)));
		assertSame(1, nodesTmp2.size());
		node = nodesTmp2.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F2", node.getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp1.get(0)));
		assertSame(1, nodesTmp1.size());
		nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp2.get(0)));
		assertSame(1, nodesTmp2.size());
		// The two branches must meet at one XOR join object, checked by identity after one step
		// past F1 and F2.
		assertSame(nodesTmp1.get(0), nodesTmp2.get(0));

		nodes = nodesTmp1;
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_s8DhsNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Endereignis", node.getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(node));
		assertSame(0, nodes.size());
	}

	/**
	 * Expects Startereignis → F0 → XOR → E1 → F1 → XOR with two successors, Endereignis and E2,
	 * then E2 → F2. The test stops at F2 without following its successors.
	 */
	@Test
	public void testLoadEpc_Check_Loop_Geometric() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcr_loop_geometric_small_1.epml");
		assertNotNull(epc);

		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		assertSame(1, nodes.size());
		FlowNode node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Startereignis", node.getName());
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F0", node.getName());
		assertEquals("_EXRy0NErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(1, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		FlowNode xorJoinNode = nodes.get(0);

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_sm_3sNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		// In this model the first XOR connector has a single successor, E1, so its list has one
		// element.
		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());

		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E1", node.getName());
		assertEquals("_KOxxsNErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		ArrayList<FlowNode> nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodesTmp1.size());
		node = nodesTmp1.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F1", node.getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(100, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp1.get(0)));
		assertSame(1, nodesTmp1.size());
		// nodes now points at the second XOR connector's list. node is set from it at 435 and is
		// still that connector when the edge probabilities are read at 446.
		nodes = nodesTmp1;

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_s8DhsNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		// The second XOR connector has two outgoing branches, one to the end event and one to E2.
		assertSame(2, nodes.size());

		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		// node is the second XOR connector assigned at 435. After sorting, the test expects
		// Endereignis at index 0 with probability 0.7 and E2 at index 1 with 0.3. Together they
		// sum to 1.0.
		assertEquals(0.7, ((Double) ((IContainAttribute) epc.getEdge(node, nodes.get(0))).getAttribute(AttributeType.PROBABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.3, ((Double) ((IContainAttribute) epc.getEdge(node, nodes.get(1))).getAttribute(AttributeType.PROBABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Endereignis", node.getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		// A separate list holds the end event's successors, so nodes still keeps the two sorted
		// branches needed at 456 and 462. An empty result confirms Endereignis is a sink.
		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(node));
		assertSame(0, nodesTmp1.size());
		node = nodes.get(1);

		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E2", node.getName());
		assertEquals("_LbcZINErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		ArrayList<FlowNode> nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(1)));
		assertSame(1, nodesTmp2.size());
		node = nodesTmp2.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F2", node.getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
	}

	/**
	 * Same graph as the geometric loop test. Here the edge from the second XOR connector to E2
	 * carries a PROBABILITY_LIST instead of a single probability.
	 */
	@Test
	public void testLoadEpc_Check_Loop_Tuple() throws EpcLoaderException {
		IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;
		epc = loader.loadFile("testContent/test_tcr_loop_tuple_small_1.epml");
		assertNotNull(epc);

		ArrayList<FlowNode> nodes = new ArrayList<FlowNode>(epc.getEntries());
		assertSame(1, nodes.size());
		FlowNode node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Startereignis", node.getName());
		assertEquals("_2Oe74NEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F0", node.getName());
		assertEquals("_EXRy0NErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(1, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());
		FlowNode xorJoinNode = nodes.get(0);

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_sm_3sNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodes.size());

		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E1", node.getName());
		assertEquals("_KOxxsNErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		ArrayList<FlowNode> nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(1, nodesTmp1.size());
		node = nodesTmp1.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F1", node.getName());
		assertEquals("_4HIfkNEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(100, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.9, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(10, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodesTmp1.get(0)));
		assertSame(1, nodesTmp1.size());
		nodes = nodesTmp1;

		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomXorConnector);
		assertEquals("_s8DhsNEuEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodes = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(0)));
		assertSame(2, nodes.size());

		Collections.sort(nodes, new Comparator<FlowNode>(){ // sort the nodes to control order
			public int compare(FlowNode n1, FlowNode n2) { return n1.getId().compareTo(n2.getId()); }
		});

		// The attribute comes back as an Object and is cast unchecked to List<Double>. A list
		// holding another element type would only fail when an element is read as Double below.
		// The edge checked runs from the connector at node to nodes.get(1), which is E2 after
		// sorting.
		@SuppressWarnings("unchecked")
		List<Double> tuple = ((List<Double>)((IContainAttribute) epc.getEdge(node, nodes.get(1))).getAttribute(AttributeType.PROBABILITY_LIST));
		// The size is checked first so that get(2) below cannot go out of bounds. Order matters:
		// the test expects 0.3, 0.2 and 0.1 at indices 0, 1 and 2.
		assertSame(3, tuple.size());
		assertEquals(0.3, tuple.get(0).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.2, tuple.get(1).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.1, tuple.get(2).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);

		// Only the edge to E2 is read for a probability list; the edge to Endereignis at index 0
		// is not inspected in this test.
		node = nodes.get(0);
		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("Endereignis", node.getName());
		assertEquals("_BJt6YNEaEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		nodesTmp1 = new ArrayList<FlowNode>(epc.getDirectSuccessors(node));
		assertSame(0, nodesTmp1.size());
		node = nodes.get(1);

		assertTrue("Incorrect type", node instanceof CustomEvent);
		assertEquals("E2", node.getName());
		assertEquals("_LbcZINErEeOrKdkTrDz40Q", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));

		ArrayList<FlowNode> nodesTmp2 = new ArrayList<FlowNode>(epc.getDirectSuccessors(nodes.get(1)));
		assertSame(1, nodesTmp2.size());
		node = nodesTmp2.get(0);
		assertTrue("Incorrect type", node instanceof CustomFunction);
		assertEquals("F2", node.getName());
		assertEquals("__su_ANEZEeOs355zyZvogA", ((IContainAttribute) node).getAttribute(AttributeType.BFLOW_ID));
		assertEquals(200, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.COST)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(0.8, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.RELIABILITY)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
		assertEquals(20, ((Double) ((IContainAttribute) node).getAttribute(AttributeType.TIME)).doubleValue(), EpmlEpcLoaderTest.ATTRIBUTE_DELTA);
	}

	/**
	 * Checks the element reference that EpcLoaderException carries for three malformed strings and
	 * a missing file. No model file is needed for the string cases.
	 */
	@Test
	public void testLoadErrors() {
		// An arc to an unknown node names the arc; a document without epc element, text that is
		// not XML and a missing file name no element.
		String[] models = {
				"<epml><epc><event id=\"s\"/><arc id=\"a9\"><flow source=\"s\" target=\"x\"/></arc></epc></epml>",
				"<epml><model/></epml>",
				"not xml" };
		// Matched to models by index. The arc model must report "a9". The other two must report
		// null, and assertEquals(null, x) passes only when x is null.
		String[] references = { "a9", null, null };
		for (int i = 0; i < models.length; i++) {
			try {
				// Each model is parsed by the same loader in turn, so the later cases also cover a
				// loader that has just thrown.
				loader.loadString(models[i]);
				// fail throws AssertionError, which is not an EpcLoaderException. It therefore
				// escapes the catch below and fails the test whenever loadString returns normally.
				fail("No exception for " + models[i]);
			} catch (EpcLoaderException e) {
				// The message names no failing input; the model that failed is identified by which
				// reference was expected.
				assertEquals(references[i], e.getElementReference());
			}
		}
		try {
			// The file does not exist, so loadFile must report this as an EpcLoaderException. Any
			// other exception type leaves the method and fails the test as an error.
			loader.loadFile("testContent/missing.epml");
			fail("No exception for a missing file");
		} catch (EpcLoaderException e) {
			// A missing file involves no model element, so the reference must be null.
			assertNull(e.getElementReference());
		}
	}

}
