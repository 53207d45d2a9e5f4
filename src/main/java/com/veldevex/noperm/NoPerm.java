/*
 * Rewrites outgoing chat messages using rules kept in the plugin config, and offers commands to
 * edit those rules. onEnable registers a ProtocolLib listener on server chat packets, fills in
 * missing config defaults and saves the config. Each outgoing chat component is parsed as JSON,
 * and evaluateAll passes every string in it to evaluate, which swaps in a permission-specific or
 * global message when a trigger phrase appears and then applies substring replacers. onCommand
 * handles nps, setnps, addnps and delnps, which read or change the "messages" and "globalmessage"
 * keys. The shared enabled flag makes evaluate return text unchanged while commands echo trigger
 * phrases.
 */
package com.veldevex.noperm;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class NoPerm extends JavaPlugin implements Listener {

	/**
	 * Read by the packet listener: while true, chat packets go out unmodified.
	 */
	boolean disabled=false;
	private static final Logger log = Logger.getLogger("Minecraft");
	private static Map<String, Object> globals = new HashMap<String, Object>();
	private int recursion=0;
	private static ProtocolManager protocolmanager;
	NoPerm plugin;
	private Player currentplayer = null;
	private Player currentsender = null;
	/**
	 * Gate for evaluate. Commands set it false around messages that quote trigger text and set it
	 * back to true afterwards.
	 */
	boolean enabled=true;
	private ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
	
	public String getmsg(String key) {
		// The file name comes from the "language" setting, lowercased, so "English" resolves to
		// english.yml in the data folder.
		File yamlFile = new File(getDataFolder(), getConfig().getString("language").toLowerCase() + ".yml");
		YamlConfiguration.loadConfiguration(yamlFile);
		// Any exception, such as colorise receiving null for an absent key, yields an empty
		// string.
		try{return colorise(YamlConfiguration.loadConfiguration(yamlFile).getString(key)); } catch (Exception e){return "";}
	}
	
	public String colorise(String mystring){
		// Only these lowercase codes are converted. For example, "&4LOL" becomes "§4LOL", while
		// "&A" stays as typed.
		String[] codes={"&1","&2","&3","&4","&5","&6","&7","&8","&9","&0","&a","&b","&c","&d","&e","&f","&r","&l","&m","&n","&o","&k"};
		for(String code:codes){
			mystring=mystring.replace(code,"§"+code.charAt(1));
		}
		return mystring;
	}
	
	public boolean checkperm(Player player , String perm){
		boolean hasperm=false;
		// Splits on literal dots, so "a.b.c" gives three nodes, and the loop below tests the
		// wildcards "a.*" and "a.b.*" but not "a.b.c.*".
		String[] nodes=perm.split("\\.");
		String prefix="";
		// A null player stands for the console, which passes every check.
		if(player==null) return true;
		if(player.hasPermission(perm)){
			hasperm=true;
		} else if(player.isOp()) {
			hasperm=true;
		} else {
			for(int i=0;i<nodes.length-1;i++){
				prefix+=nodes[i]+".";
				if(player.hasPermission(prefix+"*")){hasperm=true;}
			}
		}
		return hasperm;	
	}
	
	public void msg(Player player,String mystring){
		if(player==null)
			getServer().getConsoleSender().sendMessage(colorise(mystring));
		else if(!(player instanceof Player))
			getServer().getConsoleSender().sendMessage(colorise(mystring));
		else
			player.sendMessage(colorise(mystring));
	}
	
	@Override
    public void onDisable() {
		this.reloadConfig();
		this.saveConfig();
		msg(null,"&f&oThanks for using &aNo Perm&f by &aPluginAuthor&f!");
    }
	
	public String evaluate(String line,Player player){
		if(enabled){
			// Every trigger is checked against the current line, so a later trigger is matched
			// against text that an earlier match already replaced.
			List<String> sentences = getConfig().getStringList("messages");
			for(String current:sentences){
				// The match is a case-insensitive substring test, and a hit replaces the whole
				// line, not just the phrase.
				if(line.toLowerCase().contains(current.toLowerCase())){
					boolean tochange=true;
					try{
						Set<String> perms=getConfig().getConfigurationSection("nps").getKeys(false);
						for (String perm:perms){
							// Every "nps" key the player holds overwrites line, so the last
							// granted key in the section's iteration order wins.
							if(checkperm(player,("nps."+perm))){
								line=colorise(getConfig().getString("nps."+perm));
								tochange=false;
							}
						}
					} catch (Exception e){}
					if(tochange) line=colorise(getConfig().getString("globalmessage"));
				}
			}
			Set<String> replacers = getConfig().getConfigurationSection("replacers").getKeys(false);
			for(String current:replacers){
				String original=getConfig().getString("replacers."+current + ".original");
				// The replacement is case-sensitive and covers every occurrence; after it, the
				// whole line is colorised again.
				if(line.contains(original)) line=colorise(line.replace(original, getConfig().getString("replacers."+current + ".final")));
			}
			return line;
		} else return line;
	}

	// Walks the chat JSON tree and runs evaluate on every string value in place.
	@SuppressWarnings("rawtypes")
	private void evaluateAll(Object input, Player player) {
	    if (input instanceof JSONObject) {
	        JSONObject object = (JSONObject)input;
	        for (Object k : object.keySet()) {
	            final Object value = object.get(k);
	            if (value instanceof JSONObject) {
	                evaluateAll(value,player);
	            } else if (value instanceof JSONArray) {
	                evaluateAll(value,player);
	            } else if (value instanceof String) {
	                 // put on a key that already exists replaces its value without adding keys, so
	                 // the key set is not changed structurally during the loop.
	                 object.put(k, evaluate(value.toString(),player));
	            }
	        }
	    } else if (input instanceof JSONArray) {
	        JSONArray array = (JSONArray) input;
	        for (int i=0;i<array.size();i++) {
	            final Object value = array.get(i);
	            if (value instanceof JSONObject) {
	                evaluateAll(value,player);
	            } else if (value instanceof JSONArray) {
	                evaluateAll(value,player);
	            } else if (value instanceof String) {
	                 // Nested objects and arrays are edited in place by the recursive calls; only
	                 // direct string elements need to be written back here.
	                 array.set( i, evaluate(value.toString(),player));
	            }
	        }
	    }
	}

	@Override
	public void onEnable() {		
		String version = getDescription().getVersion();
		protocolmanager = ProtocolLibrary.getProtocolManager();
		plugin = this;
		// Passing true overwrites english.yml with the bundled copy on every enable.
		saveResource("english.yml", true);
		
		protocolmanager.addPacketListener(new PacketAdapter(this, 
				new PacketType[] {
			PacketType.Play.Server.CHAT
			}) {
			@Override
			public void onPacketSending(PacketEvent event) 
			{
				if(!disabled){
					StructureModifier<WrappedChatComponent> chat = event.getPacket().getChatComponents();
					// Packets whose first chat component is absent are sent unchanged.
					if(chat.read(0)==null) return;
					try {
						// The parsed tree is rewritten in place, then serialised and written back
						// into the same slot of the outgoing packet.
						final JSONObject jsonObject = (JSONObject)new JSONParser().parse(chat.read(0).getJson());
			            evaluateAll(jsonObject, event.getPlayer());
			            chat.write(0, WrappedChatComponent.fromJson(jsonObject.toJSONString()));
					} catch (final ParseException e) {
						e.printStackTrace();
					}
			        
		        }
			}
		});

		getConfig().options().copyDefaults(true);
		Map<String, Object> defaults = new HashMap<String, Object>();
		// The version key is overwritten on every enable, unlike the defaults below.
		this.getConfig().set("version", version);
		defaults.put("language", "english");
		defaults.put("replacers.msg1.original", "message before it is replaced");
		defaults.put("replacers.msg1.final", "message after it is replaced");
		defaults.put("nps.custom", "This is a custom message which you will get instead if you have nps.custom");
		defaults.put("globalmessage", "&4LOL! YOU HAVE NO PERM!");
		List<String> mylist = Arrays.asList("example message one", "example message two");
		defaults.put("messages",mylist);
		for (Map.Entry<String, Object> node : defaults.entrySet()) {
			// Only absent keys are filled, so values an admin has edited survive restarts.
			if (!this.getConfig().contains(node.getKey())) {
				this.getConfig().set(node.getKey(), node.getValue());
			}
		}
		saveConfig();
		saveDefaultConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){	
		// Console senders become null, which checkperm treats as fully permitted and msg routes to
		// the console.
		Player player=(sender instanceof Player)?(Player) sender:null;	
		if(cmd.getName().equalsIgnoreCase("nps")){
			if(args.length>0){
				// Any first argument other than "reload" falls through to the help text.
				if(args[0].equalsIgnoreCase("reload")){
					if(checkperm(player,"nps.reload")){
						reloadConfig();	
						msg(player,"&aReloaded NPS!");
						return true;
					} else msg(player,getConfig().getString("globalmessage"));
				} else msg(player,	"&6Commands for `&cNoPerm&6':"+
									"\n&6 - /nps &7- Shows the current message"+
									"\n&6 - /nps reload &7- Reloads the plugin"+
									"\n&6 - /setnps &7- Sets the NoPerm message"+
									"\n&6 - /addnps &7- Adds a message"+
									"\n&6 - /delnps &7- Deletes a message");
			} else {
				if (checkperm(player,"nps.see")){
					try{
						// While enabled is false, evaluate returns text untouched, so the listed
						// trigger messages are shown as written rather than replaced. enabled=true below
						// turns it back on after either branch.
						enabled=false;
						msg(player,"&6Messages for `&cNoPerm&6':\n&6 - &c" + StringUtils.join( getConfig().getStringList("messages"), "&6\n - &c"));
					} catch (Exception e) {}
					msg(player,"&6Global message:\n&6 - &c" + getConfig().getString("globalmessage"));
					enabled=true;
					return true;
				} else msg(player,getConfig().getString("globalmessage"));
			}
		} else if(cmd.getName().equalsIgnoreCase("setnps")){
			if(checkperm(player,"nps.set")){
				if(args.length>0) {
					// All arguments are joined with single spaces, so "/setnps No &cway" stores
					// "No &cway"; colour codes are converted only when the message is shown.
					this.getConfig().set("globalmessage", StringUtils.join( args, " "));
					saveConfig();
					return true;
				} else msg(player,"/setnps <message>");
			} else msg(player,getConfig().getString("globalmessage"));
		} else if(cmd.getName().equalsIgnoreCase("addnps")){
			if(checkperm(player,"nps.add")){
				if(args.length>0) {
					List<String> mylist=getConfig().getStringList("messages");
					mylist.add(StringUtils.join( args, " "));
					// The new phrase is echoed with rewriting off so that it is not immediately
					// replaced by the global message.
					enabled=false;
					msg(player,"&6Added message: &c" + StringUtils.join( args, " ")+"&6.");
					enabled=true;
					this.getConfig().set("messages",mylist);
					saveConfig();
					return true;
				} else msg(player,"&6Usage: &c/addnps <message>");
			} else msg(player,getConfig().getString("globalmessage"));
		} else if(cmd.getName().equalsIgnoreCase("delnps")){
			if(checkperm(player,"nps.delete")){
				if(args.length>0) {
					StringUtils.join( args, " ");
					List<String> messages=getConfig().getStringList("messages");
					try{
						enabled=false;
						// A non-numeric index throws NumberFormatException and an out-of-range one
						// throws IndexOutOfBoundsException; both jump to the catch with nothing
						// removed.
						msg(player,"&6Removed message: &c" + messages.get(Integer.parseInt(args[0])) + "&6.");
						enabled=true;
						// Passing the parsed int selects List.remove(int), so the entry is removed
						// by position and not by value.
						messages.remove(Integer.parseInt(args[0]));
						this.getConfig().set("messages",messages);
						saveConfig();
						return true;
					} catch (Exception e){
						// Restores rewriting, since the failure may have skipped the reset above.
						enabled=true;
						try{
							// An empty list is reported before the index is re-parsed, so "/delnps
							// x" on an empty list says there are no messages. With three messages,
							// "/delnps 5" reports a range of 0 to 2.
							if(messages.size()==0) msg(player,"&6There are &cno messages&6 currently.");
							else msg(player,"&c" + Integer.parseInt(args[0]) + "&6 must be between &c0 &6and &c" + (messages.size()-1) + "&6.");
						} catch (Exception e2){
							// Reached when re-parsing args[0] fails, meaning it was not a number.
							msg(player,"&c" + args[0] + " &6must be a number\n&6Usage: &c/delnps <index>");
						}
					}
				} else msg(player,"&6Usage: &c/delnps <index>");
			} else msg(player,getConfig().getString("globalmessage"));
		}
		// A false return lets Bukkit show the command's usage text.
		return false; 
	}
}
