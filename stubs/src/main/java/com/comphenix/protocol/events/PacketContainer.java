// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketContainer: a packet with its chat components.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {
	private final StructureModifier<WrappedChatComponent> chatComponents = new StructureModifier<WrappedChatComponent>();

	/**
	 * Type dropped; ProtocolLib builds a packet of that type.
	 */
	public PacketContainer(PacketType type) {
	}

	public StructureModifier<WrappedChatComponent> getChatComponents() {
		return chatComponents;
	}
}
