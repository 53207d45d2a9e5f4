// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketAdapter.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
	protected Plugin plugin;

	/**
	 * Types ignored; ProtocolLib filters packets by them.
	 */
	public PacketAdapter(Plugin plugin, PacketType... types) {
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}
}
