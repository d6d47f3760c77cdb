// Bukkit stand-in.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;

public final class Bukkit {
	private static final Server server = new Server();
	public static Server getServer(){ return server; }
	/**
	 * Returns the server itself, not Bukkit's PluginManager.
	 */
	public static Server getPluginManager(){ return server; }
	public static List<Player> getOnlinePlayers(){ return server.players; }
	public static void broadcastMessage(String message){
		for (Player p : server.players) p.sendMessage(message);
	}
}
