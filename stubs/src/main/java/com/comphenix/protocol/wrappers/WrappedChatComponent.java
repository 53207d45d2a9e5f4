// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.WrappedChatComponent: a chat component as JSON.
package com.comphenix.protocol.wrappers;

public class WrappedChatComponent {
	private final String json;

	private WrappedChatComponent(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	public static WrappedChatComponent fromJson(String json) {
		return new WrappedChatComponent(json);
	}
}
