/*
 * Contract that every printer driver meets. It covers identity and JavaPOS logical names, start,
 * stop and reset, fiscal and non-fiscal printing, and opening the cash drawer. It also covers
 * edits to the JavaPOS configuration file for the address and the flagRCHWS property.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.PosException;

public interface IPrinterDriver {

    public String[] libraries() throws PosException;

    public String name();
    
    public String ipAddress();

    /**
     * Takes one configuration property and its value; an implementation keeps the value as its
     * address only for a property it recognizes.
     */
    public void ipAddress(String property, String value);
    
    public boolean isActive();
    
    public String fiscalPrinterLogicalName();
    
    public String cashDrawerLogicalName();

    public void fiscalPrinterLogicalName(String fiscalPrinterLogicalName);
    
    public void cashDrawerLogicalName(String cashDrawerLogicalName);
    
    public void start();
    
    public void stop();
    
    public void reset();
    
    public void openCashDrawer();
    
    public void printNoFiscalTicket(String[] rows);
    
    public void printFiscalTicketRows(String[] rows, double totalAmount);
    
    public void printFiscalTicketPayments(String[] rows);
    
    public void printFiscalTicketRefound(String[] rows, double totalAmount, String typeOfPayment);

    public void printFiscalTicketNotPayed(String description, double price);
    
    public void printFinancialReport();
    
    public void printFiscalClosing();
    
    public void changeIpAddress(String ipAddress);
    
    public void setPaymentList(String[] paymentItem);
    
    public void changeFlagRCHWS(String checked);
    
    /**
     * The factory sets this to match the flagRCHWS value it used to choose an RCH driver.
     */
    public boolean isChecked();
    
    public void checked(boolean value);
    
    public void printFiscalCode(String fiscalCode);
    
}
