package de.valrevik.bumb_l_b.qos_tool.loader;

import org.jbpt.pm.ControlFlow;
import org.jbpt.pm.FlowNode;
import org.jbpt.pm.NonFlowNode;
import org.jbpt.pm.epc.IEpc;

public interface IEpcLoader {

    /**
     * Loads the EPC of the given file.
     * @param filename path of the model file
     * @return the loaded EPC
     */
    public IEpc<ControlFlow<FlowNode>, FlowNode, NonFlowNode> loadFile(String filename) throws EpcLoaderException;
}
