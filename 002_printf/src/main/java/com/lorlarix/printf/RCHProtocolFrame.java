package com.lorlarix.printf;

public class RCHProtocolFrame {

	// PROTOCOL FRAME PRIMITIVE
	public byte	stx					= (byte)0x00;
	public byte 			address[]			= null;
	public int				length				= 0x00;
	public byte				protocol			= (byte)0x00;
	public byte[] 				data				= null;
	public int 				packet_id			= 0;
	public int				checksum				= 0;
	public byte				etx					= (byte)0x00;
	
	// IS THE FRAME WAS CORRECTLY DECODED?
	private boolean 		valid				= false;
	
	String frameString="";
	
	public int dataAnswerType = 0x01;
	public String errorCode;
	public int statoScontrino = 0;
	public int flagSegue = 0;
	public char errorFamily = 'N';
	public char command;
	public String payload = null;
	public int cmdResult= 0x6F;
	


	RCHProtocolFrame (){
		address = new byte[2];
	}
	

	private static String xorHex(byte[] a) {
		byte chk = 0x00;
		for (int i = 0; i < a.length; i++)
			chk ^= a[i];
		return String.format("%X%X", (chk & 0xF0) >> 4, chk & 0x0F);
	}
	

	final void buildFrame(StringBuilder buf, int id){
		StringBuilder appo = new StringBuilder();
		appo.append((char) 2);
		
		// set the address
		this.address = "01".getBytes();
		appo.append("01");
		
		this.length = buf.length();
		
		String str = Integer.toString(buf.length());
		
		while(str.length() < 3)
			str = "0" + str;
		
		appo.append(str);
		
		appo.append('N');
		
		// Inserisco i dati presi come parametri in input
		appo.append(buf);
				
		appo.append(id);
		
		// setto il packet id
		this.packet_id = id;
				
		appo.append(xorHex(appo.toString().getBytes()));
		
		appo.append((char)3);
		
		// setto la stringa di frame appena creata
		this.frameString = appo.toString();
	}
	

	final void parseFrame(byte frame[]) {

		// first look for the start byte
		int idx = 0;
		while(idx < frame.length && frame[idx] != (byte)0x02)
			idx++;
		
		// station address, length field and protocol identifier must follow the start byte
		if(frame.length - idx < 7){
			this.valid = false;
			return;
		}
		
		int stxPos = idx;
		byte start = frame[idx++];
		
		this.stx = start;
		
		//INSERT THE STATION ADDRESS IN ADDRESS ARRAY
		this.address[0] = frame[idx++];
		this.address[1] = frame[idx++];
				
		// INSETS THE LENGTH FIELD
		this.length = Character.digit((char)frame[idx], 16) * 100;
		idx++;
		this.length += Character.digit((char)frame[idx], 16) * 10;
		idx++;
		this.length += Character.digit((char)frame[idx], 16);
		idx++;
		
		// INSERT THE PROTOCOL IDENTIFIER
		this.protocol = frame[idx];
		idx++;
		
		// data, packet id, checksum and etx must fit in the received frame
		if(this.length < 0 || frame.length - idx < this.length + 4){
			this.valid = false;
			return;
		}
				
		// INSERT THE DATA OF THE FRAME
		this.data = new byte[this.length];
		for(int i = 0; i < this.length; i++){
			this.data[i] = frame[idx];
			idx++;
		}
		
		// INSERT THE PACKET ID
		this.packet_id += Character.digit((char)frame[idx], 16);
		idx++;
			
		// CHECK THE VALIDATE CHECKSUM EXCLUDING THE ETX BYTE
		byte calcCk[] = new byte[idx - stxPos];
		for(int i = 0; i < calcCk.length; ++i)
		{
			calcCk[i] = frame[stxPos + i];
		}

		// INSERT THE CHECKSUM
		this.checksum = Character.digit((char)frame[idx], 16) * 10;
		idx++;
		this.checksum += Character.digit((char)frame[idx], 16);
		idx++;
		
		// INSERT THE ETX AND CHECK THE FRAME
		this.etx = frame[idx];
		if(this.etx == (byte)0x03)
		{
			// xor of all bytes up to and including the packet id
			try 
			{
				String tempStr = xorHex(calcCk);

				if(tempStr.equalsIgnoreCase("" + (char)frame[idx - 2] + (char)frame[idx - 1]))
					this.valid = true;
				else
					this.valid = false;
			} 
			catch (Exception e) 
			{
				this.valid = false;
			}
			for(int h=stxPos + 1; h <idx; h++)
				this.frameString += (char)frame[h];
		}
		else
			this.valid = false;
		
		if(true == this.valid)
			this.checkResponse();
	}

	public void checkResponse(){
		
		cmdResult = 0;

		this.dataAnswerType = (char)this.data[0];
	
		System.out.println("dataAnswerType = " + this.dataAnswerType);
		
		if((char)this.data[0] == 'O' ){
			dataAnswerType = 1;
			this.errorFamily = 'N';
			return;
		}
		
		if((char)this.data[0] == 'E') {
			this.dataAnswerType = 0;
			this.errorFamily = (char)this.data[1];
			this.errorCode = "";
			for(int i = 0; i < 4; i++)
				this.errorCode += (char)this.data[i + 2];
			this.statoScontrino = Character.digit((char)this.data[6], 10) * 10;
			this.statoScontrino += Character.digit((char)this.data[7], 10);
			this.flagSegue = Character.digit((char)this.data[8], 10);
			
			switch(this.errorFamily){
			
			case 'G':
				this.cmdResult = 0x71;
				break;
				
			case 'C':
				this.cmdResult = 0xC9;
				break;
				
			case 'P':
				this.cmdResult = 0xCB;
				break;
				
			default:
				this.cmdResult = 0xCA;
				break;
			}
		}else{
			this.dataAnswerType = 2;
			this.payload = "";
			for(int i=0; i<this.length-1; i++){
				this.payload += (char)this.data[i+1];
			}
			System.out.println("payload = "+this.payload);
		}
	}
}
