/*
 * Keeps players from escaping a fight by logging out, by tracking a per-player combat countdown
 * keyed by UUID. When a player hits another player directly, or with an arrow or snowball, both
 * are tagged, and a repeating task counts each tag down once per second until it expires. While
 * tagged, a player's flight, teleports, disguises and listed commands are blocked. Leaving while
 * tagged broadcasts a message and kills the player. Death, respawn and kick clear the tag, and
 * onEnable reads the config and starts the countdown task.
 */
package com.sollerel.acl;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.java.JavaPlugin;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.api.DisguiseCraftAPI;
import pgDev.bukkit.DisguiseCraft.api.PlayerDisguiseEvent;

public class main extends JavaPlugin implements Listener{

	/**
	 * Remaining combat seconds per player; presence of a key is what inCombat tests.
	 */
	private HashMap<UUID, Integer> incombat = new HashMap<>();
	private boolean disguise = false;
	private boolean fly = false;
	private boolean creative = false;
	private boolean canTP = false;
	/**
	 * Only set when DisguiseCraft is loaded and enabled, so the disguise flag is only true when
	 * this is non-null.
	 */
	private DisguiseCraftAPI disPlugin = null;
	
	public void onEnable(){
		Bukkit.getPluginManager().registerEvents(this, this);
		// Copies missing default keys into config.yml and saves it before any of the options below
		// are read.
		this.getConfig().options().copyDefaults(true); 
		this.saveConfig();
		load();
		this.creative = this.getConfig().getBoolean("disableCreative");
		this.canTP = this.getConfig().getBoolean("canTPincombat");
		this.fly = this.getConfig().getBoolean("disableFly");
		if(Bukkit.getPluginManager().getPlugin("DisguiseCraft") != null && Bukkit.getPluginManager().getPlugin("DisguiseCraft").isEnabled()){
			disPlugin = new DisguiseCraftAPI((DisguiseCraft) Bukkit.getPluginManager().getPlugin("DisguiseCraft"));
			this.disguise = this.getConfig().getBoolean("disableDisguise");
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (sender instanceof Player){
			Player p = (Player)sender;
			if (inCombat(p)){
				// Reports the seconds left as stored in the map, such as "5" when the countdown
				// has five ticks remaining.
				String msg = this.getConfig().getString("Messages.timeleftofcombat").replace("%time%", ""+this.incombat.get(p.getUniqueId()));
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
			}else{
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.notincombat")));
			}
			return true;
		}
		return false;
	}

	public boolean inCombat(Player p){
		if (this.incombat.containsKey(p.getUniqueId())) return true;
		return false;
	}

	@EventHandler 
	public void onfly(PlayerToggleFlightEvent e){
		Player p = e.getPlayer();
		if (inCombat(p) && this.getConfig().getBoolean("disableFly")){
			p.setFlying(false);
			e.setCancelled(true);
		}
	}

	public void setinCombat(Player p){
		// A new tag applies the restrictions and sends the notice, but players with the bypass
		// permission are never added; an existing tag is just reset to the full time without a
		// message.
		if (!this.incombat.containsKey(p.getUniqueId()) && !p.hasPermission("anticombatlog.bypass")){
			if (this.fly){
				p.setAllowFlight(false);
				p.setFlying(false);
			}
			if (this.creative){
				p.setGameMode(GameMode.SURVIVAL);
			}
			// The disguise check short-circuits first, which keeps disPlugin from being used when
			// DisguiseCraft was absent.
			if(this.disguise && this.disPlugin.isDisguised(p)){
				this.disPlugin.undisguisePlayer(p);
			}
			this.incombat.put(p.getUniqueId(), this.getConfig().getInt("combattime"));
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.nowincombat")));
		}else if (this.incombat.containsKey(p.getUniqueId())){
			this.incombat.put(p.getUniqueId(), this.getConfig().getInt("combattime"));
		}
	}

	public void load(){
		// Runs on the main thread every 20 ticks, about once a second, with no initial delay. With
		// combattime 10, the value steps 10 to 0 over ten runs and the eleventh run removes the
		// tag, roughly eleven seconds after the last hit.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			public void run(){
				for (Player p : Bukkit.getOnlinePlayers()){
					if (inCombat(p)){
						if (incombat.get(p.getUniqueId()) <= 0){
							setoutofCombat(p);
						}else if (incombat.get(p.getUniqueId()) > 0){
							incombat.put(p.getUniqueId(), incombat.get(p.getUniqueId()) - 1);
						}
					}
				}
			}
		}, 0, 20);
	}

	public void setoutofCombat(Player p){
		if (this.incombat.containsKey(p.getUniqueId())){
			this.incombat.remove(p.getUniqueId());
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("Messages.outofcombat")));
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onEntityDamage(EntityDamageByEntityEvent e){
		// At MONITOR priority other plugins have already decided, so cancelled or zero-damage hits
		// never tag anyone.
		if (e.isCancelled() || e.getDamage() == 0) return;
		Entity ent = e.getEntity();
		Entity dam = e.getDamager();
		// Only the victim's world is checked against disabledWorlds, case-insensitively.
		for (String s : this.getConfig().getStringList("disabledWorlds")){
			if (ent.getLocation().getWorld().getName().equalsIgnoreCase(s)) return;
		}
		if (ent instanceof Player){
			Player p = (Player)ent;
			if (dam instanceof Player){
				Player damagerPlayer = (Player)dam;
				setinCombat(p);
				setinCombat(damagerPlayer);
			}else if (dam instanceof Arrow){
				Arrow arrow = (Arrow)dam;
				if (arrow.getShooter() instanceof Player){
					Player damagerPlayer = (Player)arrow.getShooter();
					setinCombat(p);
					setinCombat(damagerPlayer);
				}
			}else if (dam instanceof Snowball){
				Snowball snowball = (Snowball)dam;
				if (snowball.getShooter() instanceof Player){
					Player damagerPlayer = (Player)snowball.getShooter();
					setinCombat(p);
					setinCombat(damagerPlayer);
				}
			}
		}
	}

	@EventHandler
	public void ondisguise(PlayerDisguiseEvent e){
		if(this.disguise && this.incombat.containsKey(e.getPlayer().getUniqueId())){
			e.setCancelled(true);
		}
	}

	@EventHandler (priority = EventPriority.HIGHEST)
	public void ontp(PlayerTeleportEvent e){
		Player p = e.getPlayer();
		if (inCombat(p) && !this.canTP){
			e.setCancelled(true);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.canttpincombat")));
		}
	}

	@EventHandler
	public void onkick(PlayerKickEvent e){
		Player p = e.getPlayer();
		if (inCombat(p)){
			// Bukkit fires the kick event before the quit event, so clearing the tag here stops a
			// kicked player from being punished as a combat logger in onquit.
			setoutofCombat(p);
		}
	}

	@EventHandler
	public void onquit(PlayerQuitEvent e){
		Player p = e.getPlayer();
		if (this.incombat.containsKey(p.getUniqueId())){
			// The tag is removed before the kill, so the death handler finds the player out of
			// combat and sends no out-of-combat message.
			this.incombat.remove(p.getUniqueId());
			Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.oncombatlog").replace("%player%", p.getName())));
			p.setHealth(0.0);
			p.setFoodLevel(0);
		}
	}

	@EventHandler
	public void onrespawn(PlayerRespawnEvent e){
		Player p = e.getPlayer();
		if (inCombat(p)){
			setoutofCombat(p);
		}
	}	

	@EventHandler
	public void ondeath(PlayerDeathEvent e){
		Player p = e.getEntity();
		if (inCombat(p)){
			setoutofCombat(p);
		}
	}

	@EventHandler( priority = EventPriority.HIGHEST )
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e){
		String[] args = e.getMessage().split(" ");  
		// Only the first word is compared, without its slash and ignoring case, so "/Spawn home"
		// matches a blocked entry "spawn".
		if(args[0].substring(0, 1).equalsIgnoreCase("/")){
			String command = args[0].substring(1);
			Player p = e.getPlayer();
			if(inCombat(p)){
				for(String s : this.getConfig().getStringList("blocked-cmds")){
					if(s != null)
					if(command.equalsIgnoreCase(s)){
						e.setCancelled(true);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Messages.canttypecommand")));
						return;
					}
				}
			}
		}
	}

}
