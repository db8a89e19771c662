/*
 * Checks that SMResponse rebuilds a reply's attributes when the stream hands its bytes over only a
 * few at a time. The reply bytes are those of an SMRequest carrying a balance and a user name.
 */
package com.calletec.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/** The reply framing every request rests on, as NetWorkUtil reads it from the socket. */
public class SMResponseTest {

	@Test
	public void aReplyThatArrivesInSmallPiecesKeepsItsValues() throws Exception {
		SMRequest reply = new SMRequest(); // a reply is framed like a request
		reply.setRequestType(RequestType.QUERY_BALANCE);
		reply.addAttribute(Attribute.UserBalance, "10.00");
		reply.addAttribute(Attribute.UserName, "80000000");
		SMResponse response = new SMResponse(RequestType.QUERY_BALANCE);
		response.getResponseContent(new FilterInputStream(new ByteArrayInputStream(reply.getRequestContent())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Every array read returns at most 3 bytes, so a value such as "80000000" arrives
				// over several reads. The values come back whole only if the reader keeps reading
				// until each field is complete. The single-byte read() is not capped.
				return super.read(b, off, Math.min(len, 3));
			}
		});
		assertEquals("10.00", response.getResultMap().get(Attribute.UserBalance));
		assertEquals("80000000", response.getResultMap().get(Attribute.UserName));
	}
}
