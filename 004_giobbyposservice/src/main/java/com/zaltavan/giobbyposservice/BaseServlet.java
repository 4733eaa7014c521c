/*
 * Base for servlets that render a FreeMarker template from the classpath folder /templates into an
 * HTML response. init builds a template configuration and stores it as the servlet context
 * attribute cfg, where service later fetches it. Each request fills the root map with address,
 * version and platform strings. The subclass then adds its own variables through createVariables
 * and names the template through getTemplate.
 */
package com.zaltavan.giobbyposservice;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseServlet extends HttpServlet {

   /**
    * Shared by all requests to one servlet instance and never cleared, so keys from earlier
    * requests stay visible to later renders; service is synchronized so only one request fills and
    * renders it at a time.
    */
   protected Map root = new HashMap();

   @Override
   public void init(ServletConfig config) throws ServletException {
      initializeTemplateEngine(config);

      super.init(config);
   }

   /**
    * Hook run after the common entries are set, so a subclass may also overwrite them.
    */
   protected void createVariables() {
   }

   protected abstract String getTemplate();

   @Override
   protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      resp.setContentType("text/html");

      root.put("ipaddress", Application.ipAddress());
      root.put("version", Application.version());
      root.put("os_version", getOsVersion());
      root.put("jdk_version", getJdkVersion());

      createVariables();

      Configuration cfg = (Configuration)req.getServletContext().getAttribute("cfg");

      Template template = cfg.getTemplate(getTemplate());

      try {
         template.process(root, resp.getWriter());
      } catch (TemplateException e) {
         throw new ServletException(e);
      }
   }

   private String getOsVersion() {
      return new StringBuilder(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).append(' ').append(System.getProperty("os.arch")).toString();
   }

   private String getJdkVersion() {
      return new StringBuilder(System.getProperty("java.runtime.version")).append(' ').append(System.getProperty("java.vm.name")).toString();
   }

   private void initializeTemplateEngine(ServletConfig config) {
      // Each servlet's init replaces the cfg attribute, so the servlet initialized last supplies
      // the configuration all of them read; every one is built the same way.
      Configuration cfg = new Configuration(Configuration.VERSION_2_3_25);

      ServletContext context = config.getServletContext();
      cfg.setClassForTemplateLoading(this.getClass(), "/templates");
      cfg.setDefaultEncoding("UTF-8");
      // Template errors reach service as TemplateException, where they are wrapped in
      // ServletException.
      cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

      context.setAttribute("cfg", cfg);
   }
}
