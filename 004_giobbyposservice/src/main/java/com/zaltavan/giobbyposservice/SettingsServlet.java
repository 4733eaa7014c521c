/*
 * Renders settings.ftl with the printer list from PrinterHandler.printers(). When one of the four
 * caught exceptions is thrown, only its message is logged and no printers variable is set.
 */
package com.zaltavan.giobbyposservice;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SettingsServlet extends BaseServlet {

   @Override
   protected void createVariables() {
      try {
         root.put("printers", PrinterHandler.printers());
      } catch (ParserConfigurationException | SAXException | IOException | PosException ex) {
         Log.error(ex.getMessage());
      }
   }

   @Override
   protected String getTemplate() {
      return "settings.ftl";
   }
}
