/*
 * Builds a driver from a printer type name. Epson and Custom map directly to their drivers. For
 * RCH Group, the flagRCHWS property of the RCHPrintfFiscalPrinter entry in jpos.xml decides the
 * driver. The file is read from the working directory with plain text search. "true" gives the web
 * service driver and "false" the other RCH driver, and the choice is stored through checked.
 */
package com.zaltavan.giobbyposservice.driver;

import com.zaltavan.giobbyposservice.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrinterDriverFactory {

    private PrinterDriverFactory(){
    
    }
    
    public static final String CUSTOM = "Custom";
    public static final String EPSON = "Epson";
    public static final String RCH_GROUP = "RCH Group";
    
    /**
     * Returns null for an unknown type and for an RCH flag that is neither true nor false,
     * including the empty string. It also returns null when the web service driver throws
     * MalformedURLException, which is logged.
     */
    public static IPrinterDriver createPrinterDriver(String type, String name){
        IPrinterDriver driver;
        switch(type){
            case EPSON:
                driver = new EpsonPrinterDriver(name);
                break;
            case CUSTOM:
                driver = new CustomPrinterDriver(name);
                break;
            case RCH_GROUP:
                driver = null;
                String flagRCHWS = getFlagToJpos();
                if(flagRCHWS.equals("true")){
                    try {
                        driver = new RCHWSPrinterDriver(name);
                        driver.checked(true);
                    } catch (MalformedURLException ex) {
                        Log.error(new StringBuilder(name).append(" - ").append("createPrinterDriver").toString(),ex.getMessage());
                    }
                }else if(flagRCHWS.equals("false")){
                    driver = new RCHPrinterDriver(name);
                    driver.checked(false);
                }
                break;
            default:
                driver = null;
        }
        return driver;
    }
    
    /**
     * Reads jpos.xml line by line, trimming and joining the lines, so indentation and line breaks
     * do not affect the search. Returns an empty string when the file is missing or when the entry
     * or property is not found.
     */
    private static String getFlagToJpos(){
        String filename = "jpos.xml";
        BufferedReader br = null;
        try {
            br = new BufferedReader (new FileReader(new File (filename)));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PrinterDriverFactory.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
        String jposxml;
        StringBuilder sb = new StringBuilder ();
        try
        {
            while ((jposxml = br.readLine()) != null)
            {
                jposxml = jposxml.trim();
                sb.append(jposxml);
            }
        } catch (IOException ex) {
            Logger.getLogger(PrinterDriverFactory.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                br.close();
            } catch (IOException ex) {
                Logger.getLogger(PrinterDriverFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // The entry and prop must match these strings exactly, with attributes in this order,
        // single spaces and double quotes. For example, a prop with name flagRCHWS, type String
        // and value true yields "true".
        int beginIndex = sb.indexOf("<JposEntry logicalName=\"RCHPrintfFiscalPrinter\">");
        if(beginIndex < 0){
            return "";
        }
        String parziale = sb.substring(beginIndex);
        // The search is limited to the text up to this entry's closing tag, so a flagRCHWS prop in
        // another entry is not picked up.
        int endIndex = parziale.indexOf("</JposEntry>");
        String JposEntryRCH = parziale.substring(0, endIndex);
        
        String toFind = "<prop name=\"flagRCHWS\" type=\"String\" value=\"";
        beginIndex = JposEntryRCH.indexOf(toFind);
        if(beginIndex < 0){
            return "";
        }
        beginIndex += toFind.length();
        parziale = JposEntryRCH.substring(beginIndex);
        toFind = "\"/>";
        endIndex = parziale.indexOf(toFind);
        return parziale.substring(0, endIndex);
    }
}
