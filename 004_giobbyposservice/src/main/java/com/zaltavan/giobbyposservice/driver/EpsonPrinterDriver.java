/*
 * Driver for Epson printers, built on the JavaPOS driver base. It refuses 64-bit runtimes with
 * UNSUPPORTED_ARCHITECTURE and otherwise asks for the epsonDriverV49 library. A refund uses the
 * refund receipt type, one printRecRefund call per item, and a closing total equal to the refund
 * amount.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.Application;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import jpos.FiscalPrinterConst;
import jpos.JposException;

public class EpsonPrinterDriver extends AbstractJposPrinterDriver {

    public EpsonPrinterDriver(String name){
        super(name);
    }
    
    @Override
    public String[] libraries() throws PosException {
        if(Application.architecture().contentEquals("64"))
            throw new PosException(PosMessage.UNSUPPORTED_ARCHITECTURE);
        return new String[]{"epsonDriverV49"};
    }
    
    @Override
    protected void beginTicketRefound(String[] items, double amount, String typeOfPayment)
    throws JposException{
        fiscalprinter.setFiscalReceiptType(FiscalPrinterConst.FPTR_RT_REFUND);
        fiscalprinter.beginFiscalReceipt(true);
    }
    
    @Override
    protected void executeTicketRefound(TicketRefound ticketRefound)
    throws JposException{
        fiscalprinter.printRecRefund(ticketRefound.description, ticketRefound.price, ticketRefound.vatRate);
    }
    
    @Override
    protected void endTicketRefound(String[] items, double amount, String typeOfPayment)
    throws JposException{
        // The amount is scaled and rounded once, then passed as both total and payment; 12.5 with
        // factor 100 gives 1250.
        long _amount = Math.round(amount*amountDecimalFactor);
        fiscalprinter.printRecTotal(_amount, _amount, typeOfPayment);
        fiscalprinter.endFiscalReceipt(false);
    }

    @Override
    protected String getIpAddressPropertyName() {
        // No address property, so changeIpAddress edits no entry for this driver.
        return null;
    }
    
}
