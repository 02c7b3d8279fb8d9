/*
 * Round-trips a message through both MsgVariant methods and checks that a reply not in the message
 * format is reported as an error.
 */
package com.kg.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class iMsgServerTest {

	@Test
	public void namesAndValuesComeBackUnchanged() {
		char[] base64 = new char[5000];
		Arrays.fill(base64, 'Q');
		String[][] fields = { { "OPTION", "GETNETFILESIGNATURES" }, { "USERINFO", "K001,张三,示例单位,e10adc" },
				{ "NETFILESIGNATURES", "1,公章;2,合同章" }, { "a=b:3", "x=1\r\ny:2\n" }, { "EMPTY", "" },
				{ "DATA", new String(base64) } };
		iMsgServer msg = new iMsgServer();
		msg.setCharset("GBK");
		for (String[] field : fields) {
			msg.SetMsgByName(field[0], field[1]);
		}
		byte[] data = msg.MsgVariant();
		// Clearing before reading proves the values come from the bytes, not from what was left in
		// the map.
		msg.MsgTextClear();
		assertNull(msg.GetMsgByName("OPTION"));
		msg.MsgVariant(data);
		for (String[] field : fields) {
			assertEquals(field[1], msg.GetMsgByName(field[0]));
		}
		assertNull(msg.getError());
	}

	@Test
	public void malformedReplyIsAnError() {
		iMsgServer msg = new iMsgServer();
		msg.MsgVariant("<html>404</html>".getBytes());
		assertEquals("消息格式错误", msg.getError());
	}
}
