// Stand-in for ProtocolLib's com.comphenix.protocol.ProtocolManager.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Declares only three of ProtocolLib's ProtocolManager methods.
 */
public interface ProtocolManager {
	void addPacketListener(PacketListener listener);

	void sendServerPacket(Player receiver, PacketContainer packet);

	void removePacketListeners(Plugin plugin);
}
