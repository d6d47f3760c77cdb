/*
 * Drives the plugin through the stub server: tests build mock players, fire Bukkit events or call
 * onCommand, advance scheduler ticks, then check the messages sent, the changes to players and
 * which events were cancelled. The server, the DisguiseCraft stub and the plugin are static and
 * set up once, so config edits and the tick count carry over from one test to the next.
 */
package com.sollerel.acl;

import static com.sollerel.acl.Example.player;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.Arrays;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.*;
import pgDev.bukkit.DisguiseCraft.*;
import pgDev.bukkit.DisguiseCraft.api.*;

public class mainTest {
	static Server server = Bukkit.getServer();
	static DisguiseCraft disguises = new DisguiseCraft();
	static main plugin;
	/**
	 * Instance fields, so every test gets a new Alice and Bob with fresh UUIDs, though all of them
	 * stay in the shared online list.
	 */
	Player alice = player("Alice", "world"), bob = player("Bob", "world");

	@BeforeClass
	public static void enable() throws Exception {
		// Registered first, so getPlugin("DisguiseCraft") already finds it while onEnable runs.
		server.plugins.put("DisguiseCraft", disguises);
		plugin = (main) JavaPlugin.enable();
	}

	/**
	 * Unset keys fall back to the bundled config.yml defaults, then '&' becomes the section sign.
	 */
	static String msg(String key){
		return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages." + key));
	}

	static Event call(Event e){ server.callEvent(e); return e; }

	static void hit(Entity damager, Entity victim){ call(new EntityDamageByEntityEvent(damager, victim, 1)); }

	@Test
	public void startWritesEveryDefault(){
		// Every nested default key must appear in the file written at start, and no other key may.
		assertEquals(plugin.getConfig().getDefaults().getKeys(true), YamlConfiguration.loadConfiguration(new File("plugins/acl/config.yml")).getKeys(true));
	}

	@Test
	public void firstHitTagsBothAndStripsFlightCreativeDisguise(){
		disguises.disguised.add(alice.getUniqueId());
		// The shooter of a projectile, not the projectile itself, is expected to be tagged.
		for (Projectile shot : new Projectile[] {mock(Arrow.class), mock(Snowball.class)}){
			Player carol = player("Carol", "world");
			when(shot.getShooter()).thenReturn(carol);
			hit(shot, alice);
			verify(carol).sendMessage(msg("nowincombat"));
		}
		verify(alice).sendMessage(msg("nowincombat"));
		verify(alice).setAllowFlight(false);
		verify(alice).setGameMode(GameMode.SURVIVAL);
		assertTrue(disguises.disguised.isEmpty());
	}

	@Test
	public void noTagForBypassDisabledWorldOrHarmlessHit(){
		// A lower-case setting against world ARENA expects a case-insensitive match, and the
		// setting persists into later tests.
		plugin.getConfig().set("disabledWorlds", Arrays.asList("arena"));
		hit(bob, player("Carol", "ARENA"));
		call(new EntityDamageByEntityEvent(bob, alice, 0));
		assertFalse(plugin.inCombat(bob));
		when(alice.hasPermission("anticombatlog.bypass")).thenReturn(true);
		hit(bob, alice);
		assertFalse(plugin.inCombat(alice));
	}

	@Test
	public void countdownEndsTagTheRunAfterZero(){
		hit(bob, alice);
		// The second hit must restart the timer: 300 ticks after the first hit Alice is still
		// tagged, and the next 20 ticks end it.
		server.runTicks(100);
		hit(bob, alice);
		server.runTicks(200);
		assertTrue(plugin.inCombat(alice));
		server.runTicks(20);
		verify(alice).sendMessage(msg("outofcombat"));
	}

	@Test
	public void combatCommandTellsTimeLeft(){
		plugin.onCommand(alice, null, null, null);
		verify(alice).sendMessage(msg("notincombat"));
		hit(bob, alice);
		server.runTicks(80);
		plugin.onCommand(alice, null, null, null);
		// After 80 ticks, 6 is expected in place of %time%.
		verify(alice).sendMessage(msg("timeleftofcombat").replace("%time%", "6"));
		assertFalse(plugin.onCommand(mock(CommandSender.class), null, null, null));
	}

	@Test
	public void taggedPlayerCannotFlyTeleportOrUseBlockedCommands(){
		hit(bob, alice);
		assertTrue(call(new PlayerToggleFlightEvent(alice)).isCancelled());
		assertTrue(call(new PlayerTeleportEvent(alice)).isCancelled());
		verify(alice).sendMessage(msg("canttpincombat"));
		assertTrue(call(new PlayerCommandPreprocessEvent(alice, "/Spawn home")).isCancelled());
		verify(alice).sendMessage(msg("canttypecommand"));
		assertFalse(call(new PlayerCommandPreprocessEvent(alice, "/msg")).isCancelled());
	}

	@Test
	public void quitWhileTaggedKillsAndBroadcastsUnlessKicked(){
		hit(bob, alice);
		call(new PlayerQuitEvent(alice));
		verify(bob).sendMessage(msg("oncombatlog").replace("%player%", "Alice"));
		verify(alice).setHealth(0.0);
		verify(alice).setFoodLevel(0);
		// Bob was tagged by the hit too, so only the kick spares him.
		call(new PlayerKickEvent(bob));
		call(new PlayerQuitEvent(bob));
		verify(bob, never()).setHealth(0.0);
	}

	@Test
	public void deathAndRespawnEndTag(){
		hit(bob, alice);
		call(new PlayerDeathEvent(alice));
		call(new PlayerRespawnEvent(bob));
		verify(alice).sendMessage(msg("outofcombat"));
		verify(bob).sendMessage(msg("outofcombat"));
	}

	@Test
	public void taggedPlayerCannotDisguise(){
		hit(bob, alice);
		assertTrue(call(new PlayerDisguiseEvent(alice)).isCancelled());
	}
}
