/*
 * Supplies the file names of the JPOS and printer configuration.
 */
package com.zaltavan.giobbyposservice;

public interface ConfigurationProvider {

   public String getJposConfigurationFile();

   public String getPrinterConfigurationFile();
}
