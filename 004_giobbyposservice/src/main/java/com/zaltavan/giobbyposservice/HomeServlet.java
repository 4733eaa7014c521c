/*
 * Renders the home.ftl template with only the variables BaseServlet sets.
 */
package com.zaltavan.giobbyposservice;

public class HomeServlet extends BaseServlet {

   @Override
   protected String getTemplate() {
      return "home.ftl";
   }
}
