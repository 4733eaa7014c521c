/*
 * Supplies the fixed relative names jpos.xml and printer.xml for the two configuration files.
 */
package com.zaltavan.giobbyposservice;

public class DefaultConfigurationProvider implements ConfigurationProvider {

   @Override
   public String getJposConfigurationFile() {
      return "jpos.xml";
   }

   @Override
   public String getPrinterConfigurationFile() {
      return "printer.xml";
   }

}
