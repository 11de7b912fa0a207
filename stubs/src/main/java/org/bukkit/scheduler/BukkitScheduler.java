// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory()
	{
		public Thread newThread(Runnable task)
		{
			Thread thread = new Thread(task, "Scheduler");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final List<Future<?>> pending = new ArrayList<Future<?>>();

	/** Runs the task on a scheduler thread after the given ticks of 50 ms; what it throws is printed. */
	public void runTaskLaterAsynchronously(JavaPlugin plugin, final Runnable task, long ticks)
	{
		Runnable printing = new Runnable()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		};
		synchronized (pending)
		{
			pending.add(executor.schedule(printing, ticks * 50, TimeUnit.MILLISECONDS));
		}
	}

	/** Waits until every task scheduled so far, and any they schedule, has run. */
	public void waitForTasks() throws Exception
	{
		while (true)
		{
			Future<?> next;
			synchronized (pending)
			{
				if (pending.isEmpty())
				{
					return;
				}
				next = pending.remove(0);
			}
			next.get();
		}
	}
}
