/*
 * Command that asks the given printer driver to stop when executed, carrying only the printer and
 * command names.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandStopPrinter extends AbstractCommand {
    
    public CommandStopPrinter(String printer, String command) {
        super(printer, command);
    }

    @Override
    public void execute(IPrinterDriver printer) {
        printer.stop();
    }
}
