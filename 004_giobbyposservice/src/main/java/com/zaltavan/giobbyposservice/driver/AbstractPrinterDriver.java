/*
 * Holds the state and helpers shared by printer drivers: names, address, flags, and two operations
 * that rewrite the JavaPOS XML configuration file in place. Both rewrites follow the same steps.
 * They parse the file at the path given by DefaultConfigurationProvider, edit the matching
 * JposEntry elements, and write the whole document back over the same file. The nested ticket
 * classes turn rows of string fields into numbers, scaling decimal amounts and quantities by
 * amountDecimalFactor and quantityDecimalFactor. arrayToRows cuts a flat field array into
 * fixed-size rows for them. Failures are logged with the driver name in front and are often also
 * sent to the client.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.ClientConnection;
import com.zaltavan.giobbyposservice.DefaultConfigurationProvider;
import com.zaltavan.giobbyposservice.Log;
import com.zaltavan.giobbyposservice.PosException;
import com.zaltavan.giobbyposservice.PosMessage;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractPrinterDriver implements IPrinterDriver {
    /**
     * Fields per row for arrayToRows. The matching constructors read exactly this many leading
     * entries: TicketItem reads row[0] to row[5] and PaymentItem reads row[0] to row[7].
     */
    protected static final int NUMBER_OF_FIELDS_IN_TICKET_ITEM = 6;
    protected static final int NUMBER_OF_FIELDS_IN_TICKET_PAYMENT = 3;
    protected static final int NUMBER_OF_FIELDS_IN_TICKET_REFOUND = 3;
    protected static final int NUMBER_OF_FIELDS_IN_SET_PAYMENT_LIST = 8;
    
    /**
     * Driver name, fixed at construction and put in front of every line written by logInfo,
     * logError and logException.
     */
    protected final String name;
    /**
     * Starts empty and is set by a subclass's ipAddress(property, value). changeIpAddress only
     * edits the file and never updates this field.
     */
    protected String ipAddress;
    protected boolean active = false;
    protected String fiscalPrinterLogicalName;
    protected String cashDrawerLogicalName;
    protected boolean checked;

    
    /**
     * Longest description that TicketItem and TicketRefound keep; longer text is cut to its first
     * 20 characters.
     */
    protected static final int DESCRIPTION_MAX = 20;
    
    /**
     * Multiplier that turns a decimal amount into the long held by the ticket classes. With 100, a
     * price of 1.50 becomes 150; the default is 1.
     */
    protected double amountDecimalFactor = 1;
    
    /**
     * Same role for quantities, which are rounded into an int after scaling.
     */
    protected double quantityDecimalFactor = 1;
    
    protected long ticketTotal = 0;
    protected boolean printTicketRowsSuccess = false;

    protected AbstractPrinterDriver(String name){
        this.name=name;
        this.ipAddress="";
        this.active = false;
        this.checked=false;
    }
    
    @Override
    public String[] libraries() throws PosException {
        return new String[0];
    }
    
    @Override
    public String name() {
        return name;
    }
    
    @Override
    public String ipAddress() {
        return ipAddress;
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }
    
    @Override
    public void checked(boolean value) {
        this.checked=value;
    }
    
    @Override
    public String fiscalPrinterLogicalName() {
        return fiscalPrinterLogicalName;
    }

    @Override
    public String cashDrawerLogicalName() {
        // A null field is returned as an empty string, so callers never get null here.
        return cashDrawerLogicalName !=null?cashDrawerLogicalName:"";
    }

    @Override
    public void fiscalPrinterLogicalName(String fiscalPrinterLogicalName) {
        this.fiscalPrinterLogicalName=fiscalPrinterLogicalName;
    }

    @Override
    public void cashDrawerLogicalName(String cashDrawerLogicalName) {
        this.cashDrawerLogicalName=cashDrawerLogicalName;
    }

    @Override
    public void changeIpAddress(String ipAddress) {
        try {
            // The path is fetched and the file parsed again on every call.
            String filepath = new DefaultConfigurationProvider().getJposConfigurationFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Turns off external general and parameter entities, so the parser does not pull
            // outside content into the document.
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filepath);
            
            //Get all JPos entries
            NodeList entries = doc.getElementsByTagName("JposEntry");
            //Look for Fiscal Printer and Cash Drawer JPos entry
            for(int i=0;i<entries.getLength();i++){
                Node entry = entries.item(i);
                Node logicalName = entry.getAttributes().getNamedItem("logicalName");
                // Matches the fiscal printer entry and, when one is set, the cash drawer entry.
                // fiscalPrinterLogicalName must be set first because it is passed to
                // contentEquals, and every entry needs a logicalName attribute.
                if(logicalName.getTextContent().contentEquals(fiscalPrinterLogicalName) || (cashDrawerLogicalName!=null && logicalName.getTextContent().contentEquals(cashDrawerLogicalName)) )
                    changeIpAddressAttributeValue(entry,ipAddress);
            }
            
            // Writes the whole edited document back over the same file, replacing its earlier
            // content.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filepath));
            transformer.transform(source, result);	
        } catch (ParserConfigurationException | TransformerException | IOException | SAXException ex) {
            // On failure the error is logged and also sent to the client as
            // CANNOT_CHANGE_IP_ADDRESS.
            logError("changeIpAddress", ex.getMessage());
            ClientConnection.getInstance().sendMessage(PosMessage.CANNOT_CHANGE_IP_ADDRESS.printer(name).text(ex.getMessage()));
        }
    }
    
    /**
     * Name of the prop element that holds the address inside a JposEntry. Returning null makes
     * changeIpAddress rewrite the file without editing any entry.
     */
    protected abstract String getIpAddressPropertyName();
    
    /**
     * Sets the value attribute of the first prop child whose name attribute equals the property
     * name, then stops. If no such prop exists, the entry is left as it is.
     */
    protected void changeIpAddressAttributeValue(Node entry, String ipAddress) {
        String propertyName = getIpAddressPropertyName();
        if(propertyName!=null) {
            NodeList list = entry.getChildNodes();
            for(int i=0; i<list.getLength(); i++) {
                Node node = list.item(i);
                if(node.getNodeName().contentEquals("prop")) {
                    Node ipAddressNode = node.getAttributes().getNamedItem("name");
                    if(ipAddressNode!=null && ipAddressNode.getNodeValue().contentEquals(propertyName)) {
                        node.getAttributes().getNamedItem("value").setTextContent(ipAddress);
                        return;
                    }
                }
            }
        }
    }
    
    @Override
    public void changeFlagRCHWS(String checked) {
        try {
            String filepath = new DefaultConfigurationProvider().getJposConfigurationFile();
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(filepath);
            
            //Get all JPos entries
            NodeList entries = doc.getElementsByTagName("JposEntry");
            //Look for the RCH fiscal printer JPos entry
            for(int i=0;i<entries.getLength();i++){
                Node entry = entries.item(i);
                Node logicalName = entry.getAttributes().getNamedItem("logicalName");
                // Only the entry with this fixed logical name is edited, whatever logical names
                // are set on this driver.
                if(logicalName.getTextContent().contentEquals("RCHPrintfFiscalPrinter") )
                    changeFlagRCHWSattributeValue(entry,checked);
            }
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filepath));
            transformer.transform(source, result);	
        } catch (ParserConfigurationException | TransformerException | IOException | SAXException ex) {
            // Unlike in changeIpAddress, a failure here is only logged and not sent to the client.
            logError("changeFlagRCHWS", ex.getMessage());
        }
    }
    
    /**
     * Sets flagRCHWS on the entry. An existing prop gets its value replaced and the method
     * returns. Otherwise a prop found at the second-to-last child position is deep-copied,
     * appended to the entry, and given name flagRCHWS, type String and the new value.
     */
    protected void changeFlagRCHWSattributeValue(Node entry, String checked) {
        String propertyName = "flagRCHWS";
        NodeList list = entry.getChildNodes();
        Node nodeFlag = null;
        for(int i=0; i<list.getLength(); i++) {
            Node node = list.item(i);
            if(node.getNodeName().contentEquals("prop")) {
                Node nameAttribute = node.getAttributes().getNamedItem("name");
                if(nameAttribute!=null && nameAttribute.getNodeValue().contentEquals(propertyName)) {
                    node.getAttributes().getNamedItem("value").setTextContent(checked);
                    return;
                }
                // DOM child lists count text nodes too. Only a prop element found at this exact
                // index is kept as the copy to append.
                if(i==list.getLength()-2){
                    nodeFlag = node.cloneNode(true);
                }
            }   
        }   
        entry.appendChild(nodeFlag);    
        nodeFlag.getAttributes().getNamedItem("name").setTextContent(propertyName);
        nodeFlag.getAttributes().getNamedItem("type").setTextContent("String");
        nodeFlag.getAttributes().getNamedItem("value").setTextContent(checked);  
    }
    
    /**
     * Both log helpers put the driver name and " - " before the message and pass the extra
     * arguments on to Log unchanged.
     */
    protected final void logInfo(String message, Object... os){
        Log.info(new StringBuilder(name).append(" - ").append(message).toString(),os);
    }
    
    protected final void logError(String message, Object... os){
        Log.error(new StringBuilder(name).append(" - ").append(message).toString(),os);
    }
    
    /**
     * Logs the method name followed by the error code and text carried by the PosException.
     */
    protected final void logException(PosException e, String method){
        Log.error(new StringBuilder(name).append(" - ").append(method).append(" PosException: ({} - {})").toString(), e.errorMessage().code(),e.errorMessage().text());
    }
    
    /**
     * Rounds half up to the given number of decimal places, using a BigDecimal built with 34-digit
     * precision. For example, round(2.125, 2) gives 2.13. A null decimalPlaces returns the amount
     * unrounded.
     */
    protected final double round(Double amount, Integer decimalPlaces) {
        try{
            if(decimalPlaces==null || amount==null) 
                return amount;
            BigDecimal bg = new BigDecimal(amount, MathContext.DECIMAL128);
            bg = bg.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            return bg.doubleValue();
        } catch (Exception e) {
            logError("round exception: {}", e.toString());
            ClientConnection.getInstance().sendMessage(PosMessage.ERROR_CODE_22.printer(name).text(e.getMessage()));
            return amount;
        }
    }
    
    /**
     * Splits a flat array into consecutive rows of rowSize entries. 12 items with rowSize 6 give
     * two rows. 13 items leave one over and throw WRONG_NUMBER_OF_TICKET_FIELDS. An empty array
     * gives an empty list.
     */
    protected final ArrayList<String[]> arrayToRows(String[] items, int rowSize) throws PosException{
        ArrayList<String[]> rows = new ArrayList<>();
        int numberOfRows = items.length/rowSize;
        int currentItem=0;
        for(int currentBatch=0; currentBatch<numberOfRows; currentBatch++){
            String[] row = new String[rowSize];
            rows.add(row);
            for(int j=0;j<rowSize;j++){
                row[j] = items[currentItem++];
            }
        }
        if(currentItem<items.length)
            throw new PosException(PosMessage.WRONG_NUMBER_OF_TICKET_FIELDS);
        return rows;
    }
   
    /**
     * Wraps the TicketItem constructor. A bad row is logged and reported to the client, and null
     * is returned instead of an exception, so callers must check for null.
     */
    protected TicketItem createTicketItem(String[] row) throws PosException {
        TicketItem ticketItem = null;
        try {
            ticketItem = new TicketItem(row);
        } catch (PosException e) {
            logException(e, "createTicketItem");
            ClientConnection.getInstance().sendMessage(e.errorMessage().printer(name));
        }
        return ticketItem;
    }
    
    /**
     * One sale line built from six fields: description, VAT rate, quantity, unit price, unit name
     * and discount rate in percent.
     */
    protected class TicketItem{
        String description;
        int vatRate;
        int quantity;
        long unitPrice;
        long price;
        
        String  unitName;
        double discountRate;
        long discountAmount;
        
        double quantityDouble;
        double unitPriceDouble;
        
        TicketItem(String[] row) throws PosException{
            try{

                // The line price is the product of quantity and unit price before any scaling. For
                // example, 2 × 1.50 = 3.0, which with an amount factor of 100 gives unitPrice 150
                // and price 300.
                double qty = Double.parseDouble(row[2]);
                double _unitPrice = Double.parseDouble(row[3]);
                double _price = qty*_unitPrice;
                
                quantityDouble = qty;
                unitPriceDouble = _unitPrice;
                
                // Characters are filtered before the text is cut to DESCRIPTION_MAX, so
                // replacements that lengthen it still end within the limit.
                description = removeInvalidChar(row[0]);
                if(description.length()>DESCRIPTION_MAX)
                    description = description.substring(0, DESCRIPTION_MAX);
                vatRate = Integer.parseInt(row[1]);
                // Scaled and rounded to an int; for example, 2.5 with a quantity factor of 1000
                // gives 2500.
                quantity = (int) Math.round(qty*quantityDecimalFactor);
                
                unitName = row[4];
                unitPrice = Math.round(_unitPrice*amountDecimalFactor);
                price = Math.round(_price*amountDecimalFactor);
                // A null or empty discount field means no discount, and discountAmount stays 0
                // unless the rate is above zero.
                discountRate = row[5]!=null && !row[5].isEmpty()?Double.parseDouble(row[5]):0d;
                if(discountRate > 0d){
                    // The discount is price × rate / 100, rounded to two decimals, then scaled.
                    // For example, price 3.0 at 10 percent gives 0.30, and with factor 100 that
                    // becomes 30.
                    discountAmount = Math.round(round(_price*discountRate/100d,2)*amountDecimalFactor);
                }
            }catch(NumberFormatException e){
                throw new PosException(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS);
            }
        }
    }
    
    /**
     * Payment row of three fields: total amount, received payment and payment type, with both
     * amounts scaled by amountDecimalFactor.
     */
    protected class TicketPayment{
        long totalAmount;
        long receivedPayment;

        double receivedPaymentDouble;
        
        String type;
        
        TicketPayment(String[] row) throws PosException{
            try{
                totalAmount = Math.round(Double.parseDouble(row[0])*amountDecimalFactor);
                receivedPayment = Math.round(Double.parseDouble(row[1])*amountDecimalFactor);
                
                // Kept scaled but unrounded, alongside the rounded long.
                receivedPaymentDouble = Double.parseDouble(row[1])*amountDecimalFactor;
                type =row[2];
            }catch(NumberFormatException e){
                throw new PosException(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS);
            }
        }
    }
    
    protected TicketPayment buildTicketPayment(String[] items) throws PosException{
        return new TicketPayment(items);
    }
    
    /**
     * Refund line of three fields: description, VAT rate and price. The description is cut to
     * DESCRIPTION_MAX but is not passed through removeInvalidChar.
     */
    protected class TicketRefound{
        String description;
        int vatRate;
        long price;

        double priceDouble;
        
        TicketRefound(String[] row) throws PosException{
            try {
                description = row[0];
                if(description.length()>DESCRIPTION_MAX)
                    description = description.substring(0, DESCRIPTION_MAX);
                vatRate = Integer.parseInt(row[1]);
                price = Math.round(Double.parseDouble(row[2])*amountDecimalFactor);
                
                priceDouble = Double.parseDouble(row[2])*amountDecimalFactor;
            } catch (NumberFormatException e){
                throw new PosException(PosMessage.WRONG_FORMAT_OF_TICKET_FIELDS);
            }
        }
    }
    
    /**
     * The default only reports NOT_SUPPORTED_COMMAND to the log and the client, and leaves items
     * unread; a driver with payment lists must override it.
     */
    @Override
    public void setPaymentList(String[] items) {
        try {
            throw new PosException(PosMessage.NOT_SUPPORTED_COMMAND);
        } catch (PosException e) {
                logException(e, "setPaymentList");
                ClientConnection.getInstance().sendMessage(e.errorMessage().printer(name));
        }
    }
    
    protected PaymentItem createPaymentItem(String[] row) throws PosException {
        return new PaymentItem(row);
    }
    
    /**
     * Payment list entry of eight fields: index, code, name, rest, in cash desk, on credit, open
     * cash drawer and mandatory import. When null or empty, each field after the code falls back
     * to a default.
     */
    protected class PaymentItem{
        static final String DEFAULT_PAYMENT_NAME = "PAGAMENTO ";
        static final String DEFAULT_REST = "1";
        static final String DEFAULT_IN_CASH_DESK = "1";
        static final String DEFAULT_ON_CREDIT = "0";
        static final String DEFAULT_OPEN_CASH_DRAWER = "1";
        static final String DEFAULT_MANDATORY_IMPORT = "0";
        
        String index;
        String paymentName;
        String paymentCode;
        String rest;
        String inCashDesk;
        String onCredit;
        String openCashDrawer;
        String mandatoryImport;
        
        PaymentItem(String[] row) throws PosException {
            this.index=row[0];
            // The index is required; a null or empty index throws COMMAND_SYNTAX_ERROR before any
            // other field is read.
            if(index==null || index.equals("") )
                throw new PosException(PosMessage.COMMAND_SYNTAX_ERROR);
            paymentCode=row[1];
            String _temp = row[2];
            // The default name adds the index to the end, so index 3 gives "PAGAMENTO 3".
            paymentName = (_temp==null||_temp.equals(""))?(DEFAULT_PAYMENT_NAME +index):_temp;
            _temp = row[3];
            rest = (_temp==null||_temp.equals(""))?DEFAULT_REST:_temp;
            _temp = row[4];
            inCashDesk = (_temp==null||_temp.equals(""))?DEFAULT_IN_CASH_DESK:_temp;
            _temp = row[5];
            onCredit = (_temp==null||_temp.equals(""))?DEFAULT_ON_CREDIT:_temp;
            _temp = row[6];
            openCashDrawer = (_temp==null||_temp.equals(""))?DEFAULT_OPEN_CASH_DRAWER:_temp;
            _temp = row[7];
            mandatoryImport = (_temp==null||_temp.equals(""))?DEFAULT_MANDATORY_IMPORT:_temp;
            
        }
    }
    
    /**
     * Hook for printers that reject some characters; the default returns the text unchanged.
     */
    protected String removeInvalidChar(String input) {
        return input;
    }
    
}
