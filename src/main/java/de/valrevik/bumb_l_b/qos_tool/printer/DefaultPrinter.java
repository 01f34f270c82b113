package de.valrevik.bumb_l_b.qos_tool.printer;

import java.io.PrintStream;

/**
 * Human-readable output, one line a message: "TYPE: text", followed by " (reference)" where an
 * element reference is given.
 */
public class DefaultPrinter extends AbstractPrinter {

    private static final DefaultPrinter INSTANCE = new DefaultPrinter();

    /**
     * Null means System.out as it is at the time of printing.
     */
    private PrintStream out;

    private DefaultPrinter() {
    }

    public static DefaultPrinter getInstance() {
        return INSTANCE;
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    @Override
    protected void printMessage(MsgType type, String message, String contentID) {
        String line = type + ": " + message + (contentID == null ? "" : " (" + contentID + ")");
        (out == null ? System.out : out).println(line);
    }
}
