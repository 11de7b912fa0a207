// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.event;

public interface Listener
{
}
