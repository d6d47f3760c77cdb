// Plays the server for one fight, printing what each player is told.
package com.sollerel.acl;

import static org.mockito.Mockito.*;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {

	/**
	 * Each mock gets a random UUID, echoes every sent message to stdout as "name: text", and joins
	 * the online list so broadcasts reach it.
	 */
	public static Player player(String name, String world){
		Player p = mock(Player.class, RETURNS_DEEP_STUBS);
		when(p.getName()).thenReturn(name);
		when(p.getUniqueId()).thenReturn(UUID.randomUUID());
		when(p.getLocation().getWorld().getName()).thenReturn(world);
		doAnswer(a -> { System.out.println(name + ": " + a.getArgument(0)); return null; }).when(p).sendMessage(anyString());
		Bukkit.getServer().players.add(p);
		return p;
	}

	public static void main(String[] args) throws Exception {
		// enable builds the main class named in plugin.yml; the cast needs that class to be main.
		main plugin = (main) JavaPlugin.enable();
		Server server = Bukkit.getServer();
		Player alice = player("Alice", "world");
		server.callEvent(new EntityDamageByEntityEvent(player("Bob", "world"), alice, 2));
		// Lets the plugin's repeating tasks run before Alice asks for her time.
		server.runTicks(80);
		server.callEvent(new PlayerCommandPreprocessEvent(alice, "/combat"));
		// Called directly because this server routes no commands; the event above reaches
		// listeners only.
		plugin.onCommand(alice, null, "combat", null);
		server.callEvent(new PlayerCommandPreprocessEvent(alice, "/spawn"));
		server.callEvent(new PlayerQuitEvent(alice));
	}
}
