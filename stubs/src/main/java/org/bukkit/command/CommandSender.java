// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.command;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CommandSender
{
	private final String name;
	private final boolean op;
	private final Set<String> permissions;

	public CommandSender(String name, boolean op, Collection<String> permissions)
	{
		this.name = name;
		this.op = op;
		this.permissions = new HashSet<String>(permissions);
	}

	public String getName()
	{
		return name;
	}

	public boolean isOp()
	{
		return op;
	}

	public boolean hasPermission(String permission)
	{
		return op || permissions.contains(permission);
	}

	/** Prints the message on standard output as "[name] message", colour codes taken out. */
	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message.replaceAll("§.", ""));
	}
}
