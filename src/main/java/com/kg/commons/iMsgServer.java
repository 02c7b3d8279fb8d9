/*
 * Holds a server message as ordered name/value pairs and converts it to and from bytes in the
 * chosen charset, which must be the same on both sides. Parsing adds or replaces entries and
 * records a malformed message under ERROR.
 */
package com.kg.commons;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 签章服务器的消息:按名称存取的一组文本值.
 * 
 * 消息文本依次为每一项的名称与值,各写作"字符数:文本",按charset转成字节;
 * 应答的错误放在ERROR项中,没有错误时该项为空.
 */
public class iMsgServer {
	public static final String ERROR = "ERROR";

	private Charset charset = Charset.forName("GBK");
	/**
	 * LinkedHashMap keeps insertion order, so fields are written in the order first set; setting a
	 * name again replaces its value in place.
	 */
	private Map<String, String> fields = new LinkedHashMap<String, String>();

	public void setCharset(String charset) {
		this.charset = Charset.forName(charset);
	}

	/**
	 * null值按空串保存
	 */
	public void SetMsgByName(String name, String value) {
		this.fields.put(name, value == null ? "" : value);
	}

	public String GetMsgByName(String name) {
		return this.fields.get(name);
	}

	public String getError() {
		return GetMsgByName(ERROR);
	}

	public void MsgTextClear() {
		this.fields.clear();
	}

	/**
	 * 要发送的消息字节
	 */
	public byte[] MsgVariant() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : this.fields.entrySet()) {
			text.append(field.getKey().length()).append(':').append(field.getKey());
			// For example, OPTION=A is written as "6:OPTION1:A"; the counts are characters, not
			// bytes, so parsing works on the decoded string.
			text.append(field.getValue().length()).append(':').append(field.getValue());
		}
		return text.toString().getBytes(this.charset);
	}

	/**
	 * 读取收到的消息,格式不对时记为错误
	 */
	public void MsgVariant(byte[] data) {
		String text = new String(data, this.charset);
		try {
			int i = 0;
			while (i < text.length()) {
				String[] field = new String[2];
				for (int k = 0; k < 2; k++) {
					int colon = text.indexOf(':', i);
					int end = colon + 1 + Integer.parseInt(text.substring(i, colon));
					field[k] = text.substring(colon + 1, end);
					i = end;
				}
				this.fields.put(field[0], field[1]);
			}
		} catch (RuntimeException e) {
			this.fields.put(ERROR, "消息格式错误");
		}
	}
}
