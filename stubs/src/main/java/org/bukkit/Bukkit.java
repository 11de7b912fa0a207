// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
	private static final BukkitScheduler scheduler = new BukkitScheduler();

	public static BukkitScheduler getScheduler()
	{
		return scheduler;
	}
}
