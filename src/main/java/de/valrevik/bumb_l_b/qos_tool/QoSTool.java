/*
 * Runs the QoS check on one EPC model. loadEpcFromFile fills the epc field through an EPML loader,
 * and execute then verifies the model's attributes and processes each attribute type the verifier
 * reports as processable. Problems go to the injected printer rather than being thrown.
 * loadEpcFromFile must run before execute, or execute only reports that no model is loaded. A
 * failed load leaves the epc field unchanged, because the assignment is skipped when loadFile
 * throws.
 */
package de.valrevik.bumb_l_b.qos_tool;

import de.valrevik.bumb_l_b.qos_tool.customJBPT.AttributeHelper;
import de.valrevik.bumb_l_b.qos_tool.loader.EpcLoaderException;
import de.valrevik.bumb_l_b.qos_tool.loader.EpmlEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.loader.IEpcLoader;
import de.valrevik.bumb_l_b.qos_tool.printer.IPrinter;
import de.valrevik.bumb_l_b.qos_tool.printer.StaticPrinterFactory;
import de.valrevik.bumb_l_b.qos_tool.processor.IQoSProcessor;
import de.valrevik.bumb_l_b.qos_tool.processor.QoSProcessor;
import de.valrevik.bumb_l_b.qos_tool.verifier.EpcVerifier;
import de.valrevik.bumb_l_b.qos_tool.verifier.IEpcVerifier;

import java.security.InvalidParameterException;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public class QoSTool {

    /**
     * The constructor always replaces this default printer, because setPrinter rejects null.
     */
    private IPrinter printer = StaticPrinterFactory.getPrinterInstance(StaticPrinterFactory.PrinterType.DEFAULT);
    private IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> epc;

    public QoSTool(IPrinter printer){
        this.setPrinter(printer);
    }

    public void execute(){

        // check if epc is loaded, otherwise break
        if(this.epc == null){
            this.printer.printError(Message.get("common.no_epc_loaded"));
            return;
        }

        // check if all qos attributes of epc are correct, otherwise break
        IEpcVerifier epcVerifier = new EpcVerifier(this.getPrinter());
        if(!epcVerifier.verify(this.epc)){
            this.printer.printError(Message.get("common.attribute_verifiaction_failed"));
            return;
        }

        // calculate specified qos attributes of epc
        IQoSProcessor qosProcessor = new QoSProcessor(this.getPrinter());
        // An empty set of processable types is reported as a warning, not an error, and nothing is
        // processed.
        if(epcVerifier.getProcessableAttributeTypes().size() == 0){
            this.printer.printWarning(Message.get("common.no_qos_attributes"));
            return;
        }else {
            for (AttributeHelper.AttributeType attributeType : epcVerifier.getProcessableAttributeTypes()) {
                qosProcessor.process(this.epc, attributeType);
            }
        }
    }

    private void setPrinter(IPrinter printer){
        if(printer == null){
            // Rejecting null here keeps the printer field non-null for execute and
            // loadEpcFromFile, which call it without checks.
            throw new InvalidParameterException("printer must not be null");
        }
        this.printer = printer;
    }

    public IPrinter getPrinter(){
        return this.printer;
    }

    public void loadEpcFromFile(String filename){
        try {
            IEpcLoader epcLoader = new EpmlEpcLoader();
            this.epc = epcLoader.loadFile(filename);

        }catch (EpcLoaderException e){
            // The loading-failed message is a format string that takes the filename as its only
            // argument, and both lines pass on the loader's element reference.
            this.printer.printError(String.format(Message.get("common.loading_file_failed"), filename), e.getElementReference());
            this.printer.printError(e.getMessage(), e.getElementReference());
        }
    }
}
