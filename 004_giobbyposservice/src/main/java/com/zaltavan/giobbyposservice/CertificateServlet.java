package com.zaltavan.giobbyposservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CertificateServlet extends HttpServlet {

   private static final int BYTES_DOWNLOAD = 1024;

   /**
    * Executes the servlet to download a certificate.
    * 
    * @param request
    *       the HTTP request we are processing.
    * @param response
    *       the HTTP response we are creating.
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
      int read = 0;
      byte[] bytes = new byte[BYTES_DOWNLOAD];

      response.setContentType("application/x-pem-file");
      response.setHeader("Content-Disposition", "attachment;filename=rootCA.pem");

      try (InputStream input = new FileInputStream("rootCA.pem")) {
         ServletOutputStream outputStream = response.getOutputStream();
         while((read = input.read(bytes)) != -1) {
            outputStream.write(bytes, 0, read);
         }
         outputStream.flush();
         outputStream.close();
      }
   }
}
