/*
 * Compares Base64Util with java.util.Base64 for the standard table and round-trips data through a
 * custom table.
 */
package com.kg.commons.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class Base64UtilTest {

	@Test
	public void standardTableMatchesBase64AndOwnTablesRoundTrip() {
		String table = "zyxwvutsrqponmlkjihgfedcbaZYXWVUTSRQPONMLKJIHGFEDCBA9876543210/+*";
		// Lengths 0 to 6 cover empty input and every remainder mod 3, so both one and two padding
		// characters occur.
		for (int length = 0; length < 7; length++) {
			byte[] data = new byte[length];
			// Bytes from 0xf0 up are negative in Java, which exercises the & 0xff masking.
			Arrays.fill(data, (byte) (0xf0 + length));
			String standard = Base64.getEncoder().encodeToString(data);
			assertEquals(standard, Base64Util.encode(data, "GBK", null));
			assertArrayEquals(data, Base64Util.decodeByte(standard.getBytes()));
			assertArrayEquals(data, Base64Util.decode(Base64Util.encode(data, "GBK", table), "GBK", table));
		}
		// CR LF are outside the table and are skipped.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Base64Util.decode("AQ\r\nID", "GBK", null));
	}
}
