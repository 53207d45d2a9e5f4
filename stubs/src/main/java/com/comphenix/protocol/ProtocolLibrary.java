// Stand-in for ProtocolLib's ProtocolLibrary: keeps the packet listeners and runs them on each packet sent.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolLibrary {
	private static final ProtocolManager manager = new ProtocolManager() {
		private final List<PacketListener> listeners = new ArrayList<PacketListener>();

		public void addPacketListener(PacketListener listener) {
			listeners.add(listener);
		}

		public void sendServerPacket(Player receiver, PacketContainer packet) {
			// Every listener gets every packet, nothing is delivered; ProtocolLib filters
			// listeners by packet type.
			for (PacketListener listener : listeners) listener.onPacketSending(new PacketEvent(packet, receiver));
		}

		public void removePacketListeners(Plugin plugin) {
			listeners.removeIf(listener -> listener.getPlugin() == plugin);
		}
	};

	public static ProtocolManager getProtocolManager() {
		return manager;
	}
}
