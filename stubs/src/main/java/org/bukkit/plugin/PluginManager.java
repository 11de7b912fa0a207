// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
			{
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}

	/** Calls each registered handler whose parameter takes this event. */
	public void callEvent(Object event) throws Exception
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			if (handlers.get(i).getParameterTypes()[0].isInstance(event))
			{
				handlers.get(i).invoke(listeners.get(i), event);
			}
		}
	}
}
