// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
	private final UUID uniqueId;
	private final InetSocketAddress address;

	public Player(String name, UUID uniqueId, String host, boolean op, Collection<String> permissions)
	{
		super(name, op, permissions);
		this.uniqueId = uniqueId;
		// Unresolved, so that no name lookup is made for the host.
		this.address = InetSocketAddress.createUnresolved(host, 0);
	}

	public UUID getUniqueId()
	{
		return uniqueId;
	}

	public InetSocketAddress getAddress()
	{
		return address;
	}
}
