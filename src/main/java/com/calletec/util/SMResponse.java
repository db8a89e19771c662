/*
 * Reads one framed reply from a stream into a map from Attribute to text, using the layout
 * SMRequest writes: header, type-length-value entries, end byte. A non-zero system type skips the
 * stream and records only that type under ReplayStatus.
 */
package com.calletec.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;

public class SMResponse {
	private int type = 0;//0:正常返回
	private RequestType requestType = null;
	public SMResponse(RequestType requestType){
		this.requestType = requestType;
	}
	public SMResponse(RequestType requestType,int type){
		this.type = type;
		this.requestType = requestType;
	}
	public int getSystemType(){
		return type;
	}
	public RequestType getRequestType(){
		return requestType;
	}
	public void getResponseContent(InputStream in) throws IOException{
		if(type==0){
			int readCount = 0;
			in.read(); readCount++;//start
			in.read(); readCount++;//版本
			int len = GetInteger(in.read(),in.read());readCount+=2;
			for(int i =0;i<=16;i++){//包标识
				in.read();
			}
			readCount+=17;
			EnumSet<Attribute> allSet = EnumSet.allOf(Attribute.class);
			Attribute[] allattr = allSet.toArray(new Attribute[0]);
			// The last of len's bytes is the end marker, consumed after the loop; readCount grows
			// by 21 for the header and by 3 plus attrLen for each entry.
			while(readCount +1 < len){
				int attrType = in.read();
				int attrLen = GetInteger(in.read(),in.read());
				if(attrType < 0 || attrLen < 0 || (attrType==3 && attrLen < 1)){
					throw new IOException("Malformed response attribute");
				}
				readCount += (3+attrLen);
				byte[] buffer = new byte[attrLen];
				
				new DataInputStream(in).readFully(buffer);
				// Unknown types are skipped only after their payload is read, which keeps the
				// stream aligned. allOf lists constants in ordinal order, so attrType n maps to
				// ordinal n-1.
				if(attrType < 1 || attrType > allattr.length){
					continue;
				}
				if(attrType!=3){
					resultMap.put(allattr[attrType-1], new String(buffer,0,attrLen,"utf-8"));
				}else{
					// Type 3 keeps only its first byte, as a signed decimal, so 0xFF becomes "-1".
					resultMap.put(allattr[attrType-1], ""+buffer[0]);
				}
			}
			
			in.read();
		}else{
			resultMap.put(Attribute.ReplayStatus,""+type);
		}
	}
	/**
	 * Joins two bytes low first: lo 0x34 and hi 0x12 give 0x12FF & 0xFF34 = 0x1234.
	 */
	static int GetInteger(int lo,int hi){
		int t = (hi << 8) | 0xff;
		int t1 = 0xff00 | lo;
		return t & t1;
	}
	HashMap<Attribute,String> resultMap = new HashMap<Attribute,String>();
	public HashMap<Attribute,String> getResultMap(){
		return resultMap;
	}
}
