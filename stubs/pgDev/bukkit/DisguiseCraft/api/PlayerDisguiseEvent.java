// DisguiseCraft stand-in.
package pgDev.bukkit.DisguiseCraft.api;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDisguiseEvent extends PlayerEvent {
	public PlayerDisguiseEvent(Player player){ super(player); }
}
