// Stand-in for ProtocolLib's com.comphenix.protocol.PacketType: the one packet type NoPerm uses.
package com.comphenix.protocol;

public class PacketType {
	public static class Play {
		public static class Server {
			public static final PacketType CHAT = new PacketType();
		}
	}
}
