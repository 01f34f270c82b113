/*
 * Returns the shared printer for an output type: BFLOW gives the bflow printer, and any other
 * value, null included, gives the default printer.
 */
package de.valrevik.bumb_l_b.qos_tool.printer;

public class StaticPrinterFactory {

    public enum PrinterType { DEFAULT, BFLOW }

    public static IPrinter getPrinterInstance(PrinterType type) {
        if (type == PrinterType.BFLOW) {
            return BflowPrinter.getInstance();
        }
        return DefaultPrinter.getInstance();
    }
}
