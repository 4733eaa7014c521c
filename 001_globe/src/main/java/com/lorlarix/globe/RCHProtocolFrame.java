/*
 * Builds and parses framed serial messages made of STX, a two-byte address, a three-digit length,
 * a protocol byte, the data, a packet id, a two-hex-digit XOR checksum and ETX. buildRequest
 * writes an outgoing frame into buffer. parseResponse fills the public fields from raw bytes and
 * sets valid through verify, and only a valid frame goes on to checkResponse. checkResponse
 * decodes the data's leading type character into dataAnswerType, the error fields, statoScontrino,
 * cmdResult or payload. chkSum and verify both work from the same XOR over the frame bytes.
 */
package com.lorlarix.globe;

public class RCHProtocolFrame
{
	public char command;
    /**
     * Holds the built request text, or after a parse the characters between STX and ETX; the parse
     * appends with += so earlier content stays.
     */
    String buffer = "";

    public byte stx = 0x00;
    public byte[] address = null;   // address
    public int length = 0;
    public byte protocol = 0x00;
    public byte[] data = null;
    public int packet_id = 0;
    public int checksum = 0;
    public byte etx = 0x00;

	/**
	 * Set to true only by verify on a matching checksum, and cleared by any failed length, digit,
	 * ETX or data-size check.
	 */
	boolean valid = false;

	public int dataAnswerType = 1; //0=errorCode, 1=statusCode, 2=Additionnal data
	public String errorCode;
	public int statoScontrino = 0;

    public char errorFamily = 'N';
    public int flagSegue = 0;
    public String payload = null;

	/**
	 * Starts at 111 and becomes 0 once checkResponse accepts the data; an 'E' answer then maps its
	 * error family to 201, 203, 113 or 202.
	 */
	public int cmdResult = 111; 
  /**
   * Offsets of the fields inside an 'E' answer's data, matching the indices checkResponse reads:
   * family at 1, four code characters from 2, two status digits from 6 and the follow flag at 8.
   */
  static final int ERROR_FAMILY_FIELD = 1;
  static final int ERROR_CODE_START = 2;
  static final int ERROR_CODE_LEN = 4;
  static final int STATO_SCONTRINO_START = 6;
  static final int FLAG_SEGUE_FIELD = 8;

	RCHProtocolFrame()
	{
		address = new byte[2];
	}
	
	/**
	 * XORs every byte and renders the result as two uppercase hex digits, high nibble first, so an
	 * XOR of 0x3A returns "3A".
	 */
	String chkSum(byte buf[])
	{
		int i, res = 0;
		byte b1, b2;
		String ret = null;

		for (i = 0; i < buf.length; i++)
		{
			res = res ^ buf[i];
		}
		// two hex digits: high nibble, low nibble
		b1 = (byte)res; 
		b2 = (byte)(res&0x0f);
		ret = String.format("%X%X", (b1 & 0xf0) >> 4, b2);
		
		return ret;
	}

	/**
	 * The checksum covers everything appended before it, STX and packet id included, and the
	 * finished frame replaces buffer.
	 */
	void buildRequest(StringBuilder data, int packetId)
	{
		StringBuilder cmd = new StringBuilder();
		cmd.append((char)0x02);
		address = "01".getBytes();
		cmd.append("01"); //Command address
		length = data.length();
		String lenStr = Integer.toString(data.length());
		while (lenStr.length() < 3) lenStr = "0" + lenStr;
		cmd.append(lenStr); //Length
		cmd.append('N'); //Protocol byte
		cmd.append(data); //Data
		// Appends the packet id in decimal, so ids above 9 take more than one character.
		cmd.append(packetId); //PacketId
		packet_id = packetId;
		cmd.append(chkSum(cmd.toString().getBytes()));
		cmd.append((char)0x03);
		buffer = cmd.toString();
	}

	/**
	 * Each failure path returns with valid false before reading past the array, and fields decoded
	 * before the failure keep their new values.
	 */
	void parseResponse(byte[] rawResponse)
	{
		//1. Scan the stream for 0x02
		//2. Get address
		//3. Get length
		//4. Get protocol
		//5. get length bytes
		//6. get packet_id
		//7. get chksum
		//8. get etx
		//9. compute checksum
		//10. construct frame

		int offset = 0;
		byte b1 = 0x00;
		do
		{
			if (offset >= rawResponse.length)
			{
				valid = false;
				return;
			}
			b1 = rawResponse[offset++];
		} while (b1 != 0x02);
		stx = b1;
		int stxPos = offset - 1;
		// address (2) + length (3) + protocol (1)
		if (rawResponse.length - offset < 6
				|| !isDigitAt(rawResponse, offset + 2, 16)
				|| !isDigitAt(rawResponse, offset + 3, 16)
				|| !isDigitAt(rawResponse, offset + 4, 16))
		{
			valid = false;
			return;
		}
		address[0] = rawResponse[offset++];
		address[1] = rawResponse[offset++];
		char c1 = ' ';
		c1 = (char)rawResponse[offset];
		// Each of the three length characters is read as a hex digit weighted 100, 10 and 1, so
		// "012" gives 12.
		length = Character.digit(c1, 16) * 100;
		offset++;
		c1 = (char) rawResponse[offset];
		length += Character.digit(c1, 16) * 10;
		offset++;
		c1 = (char) rawResponse[offset];
		length += Character.digit(c1, 16);
		offset++;
		protocol = rawResponse[offset];
		offset++;
		// data (length) + packet_id (1) + checksum (2) + etx (1)
		if (rawResponse.length - offset < length + 4
				|| !isDigitAt(rawResponse, offset + length + 1, 16)
				|| !isDigitAt(rawResponse, offset + length + 2, 16))
		{
			valid = false;
			return;
		}
		data = new byte[length];
		for (int i = 0; i < length; i++)
		{
			data[i] = rawResponse[offset];
			offset++;
		}
		c1 = (char) rawResponse[offset];
		// Adds the digit to packet_id's current value rather than replacing it.
		packet_id += Character.digit(c1, 16);
		offset++;
		// The checksummed range runs from STX through the packet id, so it excludes any bytes
		// skipped before STX.
		byte[] subFrame = new byte[offset - stxPos];
		for (int i = 0; i < subFrame.length; i++) subFrame[i] = rawResponse[stxPos + i];
		c1 = (char) rawResponse[offset];
		offset++;
		// Stores the received checksum as high digit * 10 + low digit, the same form verify
		// computes, so "3A" gives 40.
		checksum = Character.digit(c1, 16) * 10;
		c1 = (char) rawResponse[offset];
		offset++;
		checksum += Character.digit(c1, 16);
		etx = rawResponse[offset];
		offset++;

		if (etx == 0x03)
		{
			verify(subFrame);
			// fill the buffer with data
			for (int i = stxPos + 1; i < offset - 1; i++)
			{
				buffer += (char)rawResponse[i];
			}
		}
		else
		{
			valid = false;
		}
		if (valid == true)
		{
			checkResponse();
		}
	}

  private boolean isDigitAt(byte[] buf, int pos, int radix)
  {
	  return pos >= 0 && pos < buf.length && Character.digit((char)buf[pos], radix) >= 0;
  }

  /**
   * Uses data[0] to pick a layout: 's' needs 7 bytes, 'E' needs 9 and anything else needs 1;
   * shorter data clears valid and leaves cmdResult unchanged.
   */
  public void checkResponse()
  {
	  int minLength = 1;
	  if (data != null && data.length > 0)
	  {
		  if ((char)data[0] == 's') minLength = 7;
		  else if ((char)data[0] == 'E') minLength = 9;
	  }
	  if (data == null || data.length < minLength)
	  {
		  valid = false;
		  return;
	  }
	  cmdResult = 0;
	  

	  dataAnswerType = (char)data[0];
    if ((char)data[0] == 's')
    {
      // Normal command execution with answer
      int idx = 1; //skip the status code.
      dataAnswerType = 1;
      errorFamily = 'N';
      errorCode = "";
      for (int i = 0; i < 4; i++)
      {
          errorCode += (char)data[idx++];
      }
      char c1 = (char)data[idx++];
      // Two decimal digits form the status, so '0' then '5' give 5.
      statoScontrino = 10 * Character.digit(c1, 10);
      c1 = (char)data[idx++];
      statoScontrino += Character.digit(c1, 10);
	  return;
    }
    else if ((char)data[0] == 'O')
    {
      //exec ok
      dataAnswerType = 1;
      errorFamily = 'N';
	  return;
    }
    else if ((char)data[0] == 'E')
    {
      //exec ko
        dataAnswerType = 0;
		errorFamily = (char)data[1];
		errorCode = "";
		for (int i = 0; i < 4; i++)
		{
			errorCode += (char)data[2+i];
		}
		char c1 = (char)data[6];
		statoScontrino = 10 * Character.digit(c1, 10);
		c1 = (char)data[7];
		statoScontrino += Character.digit(c1, 10);
		c1 = (char)data[8];
		flagSegue = Character.digit(c1, 10);

		//mapping :
		switch (errorFamily)
		{
		case 'C': //CommonError
			cmdResult = 201;  break;
		case 'P': //PrinterError:
			cmdResult = 203;  break;
		case 'G': //GenericError
			cmdResult = 113;  break;
		default: //Fall-back
			cmdResult = 202;
		}

	  return;
    }
    else
    {
      dataAnswerType = 2;
      payload ="";
      // Takes the length - 1 characters that follow the type character.
      for (int i = 0; i < length-1; i++)
      {
        payload+=(char)data[1+i];
      }
	  return;
    }
  }

	/**
	 * Recomputes the XOR over STX through packet id, puts it in the same digit form as the
	 * received checksum and sets valid either way.
	 */
	void verify(byte[] frame)
	{
		int res = 0;
		for (int i = 0; i < frame.length; i++)
		{
			res = res ^ frame[i];
		}

		// checksum holds the two received hex digits as high * 10 + low
		int calcSum = ((res & 0xf0) >> 4) * 10 + (res & 0x0f);

		if (checksum == calcSum)
		{
			valid = true;
		}
		else
		{
			valid = false;
		}
	}
	
}
