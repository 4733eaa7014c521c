/*
 * Stand-in for the JavaPOS service factory of Custom's own fiscal printer service, which can't be
 * had here: named as factoryClass by the Custom entry of jpos.xml, it makes the stand-in service.
 */
package stubs.custom;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class CustomServiceInstanceFactory implements JposServiceInstanceFactory {

   public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
      return new CustomFiscalPrinterService(entry);
   }
}
