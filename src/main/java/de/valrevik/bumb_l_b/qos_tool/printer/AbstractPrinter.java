/*
 * Maps each of the four IPrinter calls to a single printMessage call carrying a MsgType.
 * Subclasses then only decide how a line looks and where it goes.
 */
package de.valrevik.bumb_l_b.qos_tool.printer;

/**
 * Hands every message with its type and element reference (null where none) to printMessage.
 */
public abstract class AbstractPrinter implements IPrinter {

    public enum MsgType { INFO, WARNING, ERROR }

    @Override
    public void printError(String message) {
        printMessage(MsgType.ERROR, message, null);
    }

    @Override
    public void printError(String message, String elementReference) {
        printMessage(MsgType.ERROR, message, elementReference);
    }

    @Override
    public void printWarning(String message) {
        printMessage(MsgType.WARNING, message, null);
    }

    @Override
    public void printInfo(String message) {
        printMessage(MsgType.INFO, message, null);
    }

    /**
     * contentID holds the element reference given to the two-argument printError, and is null for
     * all other calls.
     */
    protected abstract void printMessage(MsgType type, String message, String contentID);
}
