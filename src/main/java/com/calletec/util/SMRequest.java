/*
 * Builds the binary frame for one request. The frame is a 21-byte header (marker, version 1, two
 * length bytes, the type byte and 16 zero bytes), then one type-length-value entry per attribute,
 * then an end marker.
 */
package com.calletec.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SMRequest {
	private static final byte START = (byte)0xd6;
	private static final byte END = (byte)('l'+ 1);
	private RequestType type;
	private HashMap<Attribute,String> data = new HashMap<Attribute,String>();
	public void addAttribute(Attribute attribute,String val){
		if(data.containsKey(attribute)){
			data.remove(attribute);
		}
		data.put(attribute, val);
	}
	public void setRequestType(RequestType type){
		this.type = type;
	}
	public RequestType getRequestType(){
		return type;
	}

	public byte[] getRequestContent() throws UnsupportedEncodingException{
		// Each attribute adds 3 bytes (type plus two length bytes) and its UTF-8 value, and the 22
		// covers the header and end byte. For example, one value "ab" gives dataLen 5, a 27-byte
		// frame and length bytes 27, 0.
		int dataLen = 0;
		for(String value :data.values()){
			dataLen +=3;
			dataLen += value.getBytes("utf-8").length;
		}
		byte[] ret = new byte[22+dataLen];
		int i = 0;
		ret[i++] = START;
		ret[i++] = 0x1;
		ret[i++] = (byte) (ret.length & 0x00ff);
		ret[i++] = (byte) ((ret.length >>> 8)& 0x00ff);
		ret[i++] = (byte) (type.getType()& 0x00ff); 
		for(int j=0;j<16;j++){
			ret[i++] = 0x0; 
		}
		// Attributes come out in HashMap order, not enum order. Each type byte is ordinal plus 1,
		// which SMResponse reverses, and each length is written low byte first, keeping 16 bits.
		for(Attribute attr : data.keySet()){
			byte[] value = data.get(attr).getBytes("utf-8");
			ret[i++] = (byte) (attr.ordinal()+1); 
			ret[i++] = (byte) (value.length& 0x00ff); 
			ret[i++] = (byte) ((value.length >>> 8)& 0x00ff);
			for(int k=0;k<value.length;k++){
				ret[i++] = value[k]; 
			}
		}
		ret[i++] = END;
		return ret;
	}
}
