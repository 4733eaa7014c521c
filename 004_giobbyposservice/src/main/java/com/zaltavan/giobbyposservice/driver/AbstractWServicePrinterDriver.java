/*
 * Base for web service drivers that adds only a constructor taking the name.
 */
package com.zaltavan.giobbyposservice.driver;

public abstract class AbstractWServicePrinterDriver extends AbstractPrinterDriver {
    
    public AbstractWServicePrinterDriver(String name){
        super(name);
    }
  
    
}
