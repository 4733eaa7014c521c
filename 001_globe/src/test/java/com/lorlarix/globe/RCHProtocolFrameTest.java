package com.lorlarix.globe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frames every command and answer to an RCH printer goes through. */
public class RCHProtocolFrameTest {

   static RCHProtocolFrame parse(String frame) {
      RCHProtocolFrame response = new RCHProtocolFrame();
      response.parseResponse(frame.getBytes());
      return response;
   }

   @Test
   public void requestsCarryLengthSequenceAndChecksum() {
      assertEquals("\u000201019N=R1/$250/*2/(Acqua)77E\u0003", RCHFiscalPrinter.composeCmd("=R1/$250/*2/(Acqua)", 7));
      assertEquals("\u000201005N<</?s328\u0003", RCHFiscalPrinter.composeCmd("<</?s", 3));
   }

   @Test
   public void answersAreCheckedAndDecoded() {
      RCHProtocolFrame status = parse("\u000201007Ns00000473A\u0003");
      assertTrue(status.valid);
      assertEquals(1, status.dataAnswerType);
      assertEquals(4, status.statoScontrino);
      assertEquals(0, status.cmdResult);

      RCHProtocolFrame error = parse("\u000201009NEW0002010762\u0003");
      assertTrue(error.valid);
      assertEquals(0, error.dataAnswerType);
      assertEquals('W', error.errorFamily);
      assertEquals("0002", error.errorCode);
      assertEquals(1, error.statoScontrino);
      assertEquals(202, error.cmdResult);

      RCHProtocolFrame data = parse("\u000201005Nd123472F\u0003");
      assertEquals(2, data.dataAnswerType);
      assertEquals("1234", data.payload);

      RCHProtocolFrame corrupted = parse("\u000201007Ns00000473B\u0003");
      assertFalse(corrupted.valid);
      assertEquals(111, corrupted.cmdResult);
   }
}
