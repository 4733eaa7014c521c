/*
 * Command that passes its stored array of payment names to the printer driver's setPaymentList
 * when executed; the array reference is kept as given, not copied.
 */
package com.zaltavan.giobbyposservice.command;

import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.driver.IPrinterDriver;

public class CommandSetPaymentList extends AbstractCommand {
    
    private final String [] paymentList;
    
    public CommandSetPaymentList(String printer, String command, String [] items) {
        super(printer, command);
        paymentList = items;
    }
    
    @Override
    public void execute(IPrinterDriver printer) throws PosException {
        printer.setPaymentList(paymentList);
    }
}
