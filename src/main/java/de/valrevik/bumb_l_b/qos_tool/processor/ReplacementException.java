/*
 * Signals that a pattern could not be turned into a replacement function, for example because a
 * probability is missing. It optionally records the vertex involved so callers can point to it.
 */
package de.valrevik.bumb_l_b.qos_tool.processor;

import org.jbpt.hypergraph.abs.Vertex;

/**
 * Exception on replacement of a pattern with the replacement strategies
 * 
 */
public class ReplacementException extends Exception {

	/**
	 * The affected node that caused this {@link ReplacementException}
	 */
	private Vertex affectedNode;

	public ReplacementException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReplacementException(String message) {
		super(message);
	}

	public ReplacementException(Throwable cause) {
		super(cause);
	}

	/**
	 * The three constructors that take a vertex store it, while the others leave affectedNode
	 * null. ReliabilityReplacementStrategy passes the pattern's entry node.
	 */
	public ReplacementException(String message, Throwable cause,
			Vertex affectedNode) {
		super(message, cause);
		this.setAffectedNode(affectedNode);
	}

	public ReplacementException(String message, Vertex affectedNode) {
		super(message);
		this.setAffectedNode(affectedNode);
	}

	public ReplacementException(Throwable cause,
			Vertex affectedNode) {
		super(cause);
		this.setAffectedNode(affectedNode);
	}

	public Vertex getAffectedNode() {
		return affectedNode;
	}

	public void setAffectedNode(Vertex affectedNode) {
		this.affectedNode = affectedNode;
	}

}
