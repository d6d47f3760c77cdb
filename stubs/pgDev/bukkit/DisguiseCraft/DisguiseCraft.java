// DisguiseCraft stand-in.
package pgDev.bukkit.DisguiseCraft;

import java.util.*;
import org.bukkit.plugin.java.JavaPlugin;

public class DisguiseCraft extends JavaPlugin {
	public final Set<UUID> disguised = new HashSet<>();
}
