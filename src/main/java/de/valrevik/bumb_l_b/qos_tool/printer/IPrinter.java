package de.valrevik.bumb_l_b.qos_tool.printer;

/**
 * Receives the messages of the tool: errors, warnings and informations such as the results.
 */
public interface IPrinter {

    public void printError(String message);

    /**
     * @param elementReference id of the EPC element the error is about
     */
    public void printError(String message, String elementReference);

    public void printWarning(String message);

    public void printInfo(String message);
}
