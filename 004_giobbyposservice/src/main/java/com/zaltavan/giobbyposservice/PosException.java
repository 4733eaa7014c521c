/*
 * Checked exception carrying the PosMessage that handlers send back to the client as the error
 * reply.
 */
package com.zaltavan.giobbyposservice;

public class PosException extends Exception {

   private final PosMessage errorMessage;

   public PosException(PosMessage errorMessage) {
      this.errorMessage = errorMessage;
   }

   public PosMessage errorMessage() {
      return errorMessage;
   }
}
