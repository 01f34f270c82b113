package de.valrevik.bumb_l_b.qos_tool.printer;

/**
 * Output for a calling modelling tool, one line a message: "TYPE;reference;text". The reference
 * is empty where none is given, and the text comes last, so splitting at the first two semicolons
 * gives the three fields.
 */
public class BflowPrinter extends AbstractPrinter {

    private static final BflowPrinter INSTANCE = new BflowPrinter();

    private BflowPrinter() {
    }

    public static BflowPrinter getInstance() {
        return INSTANCE;
    }

    @Override
    protected void printMessage(MsgType type, String message, String contentID) {
        System.out.println(type + ";" + (contentID == null ? "" : contentID) + ";" + message);
    }
}
