package de.valrevik.bumb_l_b.qos_tool.loader;

/**
 * A model that cannot be read. The element reference names the element at fault, or is null.
 */
public class EpcLoaderException extends Exception {

    private final String elementReference;

    public EpcLoaderException(String message, String elementReference, Throwable cause) {
        super(message, cause);
        this.elementReference = elementReference;
    }

    public String getElementReference() {
        return elementReference;
    }
}
