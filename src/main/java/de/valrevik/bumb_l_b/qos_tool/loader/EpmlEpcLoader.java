/*
 * Reads EPML text from a file or a string into a jBPT EPC. The load method parses the XML, takes
 * the first epc element in any namespace, and builds the model in two passes. The first pass turns
 * each event, function and connector child into a node, keyed by its EPML id. The second pass
 * resolves each arc's flow against those keys and creates the edges. Attributes on nodes and arcs
 * go through readAttributes, and any parse or lookup failure surfaces as an EpcLoaderException.
 */
package de.valrevik.bumb_l_b.qos_tool.loader;

import de.valrevik.bumb_l_b.qos_tool.Message;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeContainer;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper.AttributeType;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomAndConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomControlFlow;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomEvent;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomFunction;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomOrConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.CustomXorConnector;
import de.valrevik.bumb_l_b.qos_tool.customJBPT.IContainAttribute;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.Epc;
import org.jbpt.pm.epc.IEpc;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds an EPC from the first epc element of an EPML document. Events, functions and the and, or
 * and xor connectors become the custom jBPT nodes, arcs become CustomControlFlow edges, and the
 * attribute children of both are stored under the type AttributeContainer names.
 */
public class EpmlEpcLoader implements IEpcLoader {

    @Override
    public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> loadFile(String filename) throws EpcLoaderException {
        return loadFile(new File(filename));
    }

    public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> loadFile(File file) throws EpcLoaderException {
        // The file's URI is handed over as the system id, so the parser opens and reads the file
        // itself, and a relative path is resolved against the working directory.
        return load(new InputSource(file.toURI().toString()));
    }

    public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> loadString(String epml) throws EpcLoaderException {
        return load(new InputSource(new StringReader(epml)));
    }

    private IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> load(InputSource input) throws EpcLoaderException {
        Element epcElement;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed because getLocalName, used in the switch and in
            // children, returns null on a parser without it.
            factory.setNamespaceAware(true);
            // Only the first epc element anywhere in the document is loaded, and item(0) gives
            // null when there is none.
            epcElement = (Element) factory.newDocumentBuilder().parse(input).getElementsByTagNameNS("*", "epc").item(0);
        } catch (IOException e) {
            throw new EpcLoaderException(Message.get("loader.file_unreadable"), null, e);
        } catch (SAXException | ParserConfigurationException e) {
            throw new EpcLoaderException(Message.get("loader.not_epml"), null, e);
        }
        if (epcElement == null) {
            throw new EpcLoaderException(Message.get("loader.not_epml"), null, null);
        }

        Epc epc = new Epc();
        // Nodes are looked up by their EPML id, which the arcs name.
        HashMap<String, FlowNode> nodes = new HashMap<>();
        // Only direct children are looked at, and any kind outside the five node kinds, arcs
        // included, is skipped here.
        for (Element element : children(epcElement, null)) {
            FlowNode node;
            switch (element.getLocalName()) {
                case "event": node = new CustomEvent(); break;
                case "function": node = new CustomFunction(); break;
                case "and": node = new CustomAndConnector(); break;
                case "or": node = new CustomOrConnector(); break;
                case "xor": node = new CustomXorConnector(); break;
                default: continue;
            }
            // With several name children the last one wins.
            for (Element name : children(element, "name")) {
                node.setName(name.getTextContent().trim());
            }
            IContainAttribute attributes = (IContainAttribute) node;
            readAttributes(element, attributes);
            // A bflow id given as an attribute child takes precedence, otherwise the EPML id
            // attribute is stored as the bflow id.
            if (!attributes.hasAttribute(AttributeType.BFLOW_ID)) {
                attributes.setAttribute(AttributeType.BFLOW_ID, element.getAttribute("id"));
            }
            // jBPT hashes nodes by id, so it is set before the node is added.
            node.setId((String) attributes.getAttribute(AttributeType.BFLOW_ID));
            // The map is keyed by the EPML id even when the node id came from a bflow id
            // attribute, because arcs refer to EPML ids.
            nodes.put(element.getAttribute("id"), node);
            epc.addFlowNode(node);
        }

        // Arcs are read in a second pass, so an arc may name nodes that appear after it in the
        // document.
        for (Element arc : children(epcElement, "arc")) {
            FlowNode source = null;
            FlowNode target = null;
            // With several flow children the last one decides, and an arc without one keeps both
            // ends null and fails below.
            for (Element flow : children(arc, "flow")) {
                source = nodes.get(flow.getAttribute("source"));
                target = nodes.get(flow.getAttribute("target"));
            }
            if (source == null || target == null) {
                String id = arc.getAttribute("id");
                // An arc without an id attribute is reported with a null element reference.
                throw new EpcLoaderException(Message.get("loader.arc_without_node"), id.isEmpty() ? null : id, null);
            }
            readAttributes(arc, new CustomControlFlow<FlowNode>(epc, source, target));
        }
        return epc;
    }

    /**
     * Stores the attributes whose typeRef AttributeContainer knows, each with the Java type that
     * AttributeHelper expects. A probability written as a list becomes a PROBABILITY_LIST.
     */
    private void readAttributes(Element element, IContainAttribute container) {
        // Only direct attribute children are read, and a later attribute of the same type replaces
        // an earlier one.
        for (Element attribute : children(element, "attribute")) {
            AttributeType type = AttributeContainer.getAttributeType(attribute.getAttribute("typeRef"));
            String value = attribute.getAttribute("value").trim();
            // An attribute whose typeRef AttributeContainer does not know is dropped silently.
            if (type == null) {
                continue;
            }
            if (type == AttributeType.BFLOW_ID) {
                container.setAttribute(type, value);
            } else if (type == AttributeType.N_OUT_OF_M) {
                // For example "2" becomes 2, while "2.5" or "two" becomes Integer.MIN_VALUE.
                container.setAttribute(type, parseInteger(value));
            } else if (type == AttributeType.PROBABILITY && value.startsWith("[")) {
                ArrayList<Double> probabilities = new ArrayList<>();
                // The brackets are stripped, and a missing closing bracket is tolerated: "[0.2,
                // 0.8]" and "[0.2, 0.8" both give items "0.2, 0.8", and "[]" gives an empty list.
                String items = value.substring(1, value.endsWith("]") ? value.length() - 1 : value.length()).trim();
                if (!items.isEmpty()) {
                    // Each item is parsed on its own, so "[0.2,,0.8]" gives 0.2, NaN and 0.8.
                    for (String item : items.split(",")) {
                        probabilities.add(parseDouble(item.trim()));
                    }
                }
                container.setAttribute(AttributeType.PROBABILITY_LIST, probabilities);
            } else {
                // All remaining types, including a probability without a bracket, are stored as
                // Double.
                container.setAttribute(type, parseDouble(value));
            }
        }
    }

    /**
     * Text that is not a number becomes NaN, which the verifier reports as not numeric.
     */
    private static Double parseDouble(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Text that is not an integer becomes Integer.MIN_VALUE, which the verifier reports as not an
     * integer.
     */
    private static Integer parseInteger(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * The child elements with the given local name, or all child elements for null.
     */
    private static List<Element> children(Element parent, String localName) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text and comment nodes are skipped, and the match uses only the local name, so a
            // child from any namespace counts.
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                children.add((Element) child);
            }
        }
        return children;
    }
}
