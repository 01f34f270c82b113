/*
 * Parses command-line options of the form "-x:value", builds a QoSTool with the chosen printer,
 * loads the EPC file if one was given and runs the tool. Options are read in order, so a later -f
 * or -o overrides an earlier one. Either -h or any unknown option ends the process before the tool
 * is built.
 */
package de.valrevik.bumb_l_b.qos_tool;

import de.valrevik.bumb_l_b.qos_tool.printer.StaticPrinterFactory;

public class QoSToolLauncher {

    /**
     * Launching method of the QoSTool
     *
     * @params args is an array of command line arguments
     * **/
    public static void main(String[] args){

        String epcfile = "";
        StaticPrinterFactory.PrinterType printerType = StaticPrinterFactory.PrinterType.DEFAULT;

        // evaluate passed cmd line args
        for(String arg : args){

            // Splitting at most once keeps further colons in the value, so "-f:C:\models\a.epml"
            // gives "-f" and "C:\models\a.epml".
            String splittedArgs[] = arg.split(":", 2);

            switch (splittedArgs[0]){

                case "-f":
                    // A bare "-f" without a colon splits into a single element, and the process
                    // exits with status 1.
                    if(splittedArgs.length < 2){
                        System.out.println(Message.get("launcher.missing_filename"));
                        System.exit(1);
                    }
                    epcfile = splittedArgs[1];
                    break;

                case "-o":
                    if(splittedArgs.length < 2){
                        System.out.println(Message.get("launcher.missing_output_type"));
                        System.exit(1);
                    }

                    // The match ignores case, and any output type other than default or bflow is
                    // skipped silently, which keeps the previous choice.
                    if("default".equals(splittedArgs[1].toLowerCase())){
                        printerType = StaticPrinterFactory.PrinterType.DEFAULT;
                    }else if("bflow".equals(splittedArgs[1].toLowerCase())){
                        printerType = StaticPrinterFactory.PrinterType.BFLOW;
                    }
                    break;

                case "-h" :
                    printOptionsHelp();
                    System.exit(0);
                    break;
                default:
                    System.out.println(String.format(Message.get("launcher.unknown_option"), splittedArgs[0]));
                    System.exit(1);
                    break;
            }
        }

        QoSTool qosTool = new QoSTool(StaticPrinterFactory.getPrinterInstance(printerType));

        if(epcfile != ""){
            qosTool.loadEpcFromFile(epcfile);
        }
        qosTool.execute();
    }

    /**
     * Prints a list of available cmd line options on stdout
     *
     * **/
    public static void printOptionsHelp(){
       System.out.println(Message.get("launcher.help"));
    }
}
