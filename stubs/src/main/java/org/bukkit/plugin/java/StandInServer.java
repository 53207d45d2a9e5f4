// Stand-in for the Minecraft server: loads the plug-in of plugin.yml and runs console lines (see README).
package org.bukkit.plugin.java;

import java.io.*;
import java.util.*;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.*;
import org.json.simple.*;

public class StandInServer implements Server, PluginManager, ConsoleCommandSender {
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	public final JavaPlugin plugin;

	public StandInServer(File folder, PrintStream out) throws Exception {
		this.out = out;
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		plugin.description = description;
		plugin.dataFolder = new File(folder, "plugins/" + description.getName());
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) server.run(line);
		server.stop();
	}

	public void run(String line) {
		String[] words = line.trim().split(" +");
		String rest = line.trim().substring(words[0].length()).trim();
		if (words[0].equals("join")) {
			Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(2, words.length));
			players.put(words[1], player(words[1], permissions.remove("op"), permissions));
		} else if (players.containsKey(words[0]) && rest.startsWith("/")) {
			command(players.get(words[0]), rest.substring(1).split(" +"));
		} else if (players.containsKey(words[0])) {
			for (Player player : players.values()) player.sendMessage("<" + words[0] + "> " + rest);
		} else if (!line.trim().isEmpty()) command(this, words);
	}

	private void command(CommandSender sender, String[] words) {
		if (description.getCommands().containsKey(words[0])) {
			// The result is dropped; Bukkit shows plugin.yml's usage when onCommand returns false.
			plugin.onCommand(sender, new Command(words[0]) {}, words[0], Arrays.copyOfRange(words, 1, words.length));
		} else sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	public void stop() {
		plugin.onDisable();
		ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
	}

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	// No events are fired here, so a listener needs no handlers looked up.
	public void registerEvents(Listener listener, Plugin plugin) {
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	private Player player(String name, boolean op, Set<String> permissions) {
		return new Player() {
			public String getName() {
				return name;
			}

			public boolean hasPermission(String permission) {
				// Only listed nodes count and op is ignored; in Bukkit an op also holds nodes
				// whose default is op.
				return permissions.contains(permission);
			}

			public boolean isOp() {
				return op;
			}

			public void sendMessage(String message) {
				PacketContainer packet = new PacketContainer(PacketType.Play.Server.CHAT);
				packet.getChatComponents().write(0, WrappedChatComponent.fromJson(JSONValue.toJSONString(Collections.singletonMap("text", message))));
				ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
				// Bukkit sends the packet to the client; this prints its text after the listeners
				// ran.
				out.println("[" + name + "] " + ((JSONObject) JSONValue.parse(packet.getChatComponents().read(0).getJson())).get("text"));
			}
		};
	}
}
