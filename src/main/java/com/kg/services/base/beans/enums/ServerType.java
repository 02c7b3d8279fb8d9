/*
 * Lists the server kinds, each mapped to a digit string; getType looks up a kind by that string.
 */
package com.kg.services.base.beans.enums;

/**
 * 服务器类型
 *
 */
public enum ServerType {

	SERVER_0("0"), SERVER_1("1"), SERVER_2("2"), SERVER_3("3");

	private final String serverType;

	public String getServerType() {
		return serverType;
	}

	ServerType(String serverType) {
		this.serverType = serverType;
	}

	public static ServerType getType(String type) {
		for (ServerType s : values()) {
			if (s.getServerType().equals(type))
				return s;
		}
		// Unknown or null text returns null.
		return null;
	}
}
