// Bukkit stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
	String getName();
	UUID getUniqueId();
	boolean hasPermission(String permission);
	void setAllowFlight(boolean flight);
	void setFlying(boolean flying);
	void setGameMode(GameMode mode);
	void setHealth(double health);
	void setFoodLevel(int food);
}
