// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
	private final UUID uniqueId;
	private final InetSocketAddress address;

	public Player(String name, UUID uniqueId, String ip, boolean op, Collection<String> permissions)
			throws UnknownHostException
	{
		super(name, op, permissions);
		this.uniqueId = uniqueId;
		// Made from the numeric address alone, as a connection gives it, so only a reverse lookup finds a name.
		this.address = new InetSocketAddress(InetAddress.getByName(ip), 0);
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
