/*
 * Command that, when executed against a printer driver, tells that driver to start; it carries
 * only printer and command names.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandStartPrinter extends AbstractCommand {
    
    public CommandStartPrinter(String printer, String command) {
        super(printer, command);
    }
    
    @Override
    public void execute(IPrinterDriver printer) {
        printer.start();
    }
    
}
