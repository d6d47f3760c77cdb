// Bukkit stand-in: the server, its plug-in manager and scheduler.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	public final List<Player> players = new ArrayList<>();
	public final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<Runnable, Long> tasks = new HashMap<>();
	private long tick;

	public Server getScheduler(){ return this; }
	public JavaPlugin getPlugin(String name){ return plugins.get(name); }
	public void registerEvents(Listener listener, JavaPlugin plugin){ listeners.add(listener); }

	/**
	 * Calls handlers in method order and ignores EventPriority, unlike Bukkit.
	 */
	public void callEvent(Event e){
		for (Listener l : listeners) for (Method m : l.getClass().getMethods()){
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(e)){
				try { m.invoke(l, e); } catch (ReflectiveOperationException x){ throw new IllegalStateException(x); }
			}
		}
	}

	/**
	 * Ignores delay, unlike Bukkit; the task runs whenever the tick is a multiple of period.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period){ tasks.put(task, period); }
	public void runTicks(long ticks){
		for (long end = tick + ticks; tick < end;){
			tick++;
			tasks.forEach((task, period) -> { if (tick % period == 0) task.run(); });
		}
	}
}
