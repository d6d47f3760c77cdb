// DisguiseCraft stand-in.
package pgDev.bukkit.DisguiseCraft.api;

import org.bukkit.entity.Player;
import pgDev.bukkit.DisguiseCraft.DisguiseCraft;

public class DisguiseCraftAPI {
	private final DisguiseCraft plugin;
	public DisguiseCraftAPI(DisguiseCraft plugin){ this.plugin = plugin; }
	public boolean isDisguised(Player p){ return plugin.disguised.contains(p.getUniqueId()); }
	public void undisguisePlayer(Player p){ plugin.disguised.remove(p.getUniqueId()); }
}
