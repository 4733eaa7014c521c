/*
 * Driver for Custom printers, built on the JavaPOS driver base. It needs no native libraries and
 * takes its address from the portName property. A refund is printed as a series of direct I/O
 * command strings. It opens a fiscal receipt, sends two fixed commands, one line command per
 * refunded item and two closing commands, then ends the receipt. Descriptions are cleaned of
 * symbols the printer rejects.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.PosException;

import jpos.JposException;

public class CustomPrinterDriver extends AbstractJposPrinterDriver {
    
    public CustomPrinterDriver(String name){
        super(name);
    }

    @Override
    public String[] libraries() throws PosException {
        return new String[0];
    }
     
    @Override
    public void ipAddress(String property, String value) {
        // Only the portName property sets ipAddress; other properties are ignored.
        if(property.contentEquals("portName"))
            ipAddress = value;
    }

    @Override
    protected void beginTicketRefound(String[] items, double amount, String typeOfPayment)
    throws JposException{
        fiscalprinter.beginFiscalReceipt(true);
        executeDirectIO("7102600000");
        executeDirectIO("3010P12");
    }
    
    @Override
    protected void executeTicketRefound(TicketRefound ticketRefound)
    throws JposException{
        // Line command: "31011", the two-digit VAT rate, the unpadded description length, the
        // description, then the price zero-padded to nine digits. For example, rate 4, "PANE" and
        // price 150 give "31011044PANE000000150".
        executeDirectIO(new StringBuilder("31011").append(String.format("%02d", ticketRefound.vatRate)).append(ticketRefound.description.length()).append(ticketRefound.description)
            .append(String.format("%09d", ticketRefound.price)).toString());
    }
    
    @Override
    protected void endTicketRefound(String[] items, double amount, String typeOfPayment)
    throws JposException{
        executeDirectIO("3011");
        executeDirectIO("3013");
        fiscalprinter.endFiscalReceipt(false);
    }
    
    @Override
    protected String getIpAddressPropertyName() {
        return "portName";
    }
    
    /**
     * Drops symbols the printer does not accept and replaces accented vowels
     * with the plain vowel followed by an apostrophe.
     * @param input
     * @return 
     */
    @Override
    protected String removeInvalidChar(String input) {        
        char[] charArray = input.toCharArray();
        // Any character in this list is dropped, so "5€ pane" becomes "5 pane".
        char[] not_allowed = "€$£%°§ç".toCharArray();
        StringBuilder result = new StringBuilder();
        for (char c : charArray) {
            boolean toRemove = false;
            for(char na : not_allowed) {
                if(c==na)
                    toRemove=true;
            }
            if(toRemove==false)
                result.append(c);
        }
        // Accented vowels are replaced after symbol removal, and each grows by one character, so
        // caffè 2€ becomes caffe' 2.
        String res = result.toString();
        res = res.replace("à", "a'");
        res = res.replace("è","e'");
        res = res.replace("é","e'");
        res = res.replace("ì","i'");
        res = res.replace("ò","o'");
        res = res.replace("ù","u'");
        return  res;
    }
    
}
