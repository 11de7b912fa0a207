/*
 * Records, for each player who logs in, the numeric addresses they connected from, each with a
 * login count, and answers staff commands that list which stored names share those addresses. A
 * login is handled by a task that runs one tick later off the main thread. That task reads the
 * player's entry from the plugin config, bumps or appends an address entry, and saves. The lookups
 * scan the same "players" section. The login task and the synchronized lookup methods lock the
 * same plugin instance, so config reads and writes on these paths do not interleave. Address
 * entries have the form "host[count]", and every parser here splits them on the brackets.
 */
package net.dralavel.altchecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
        @Override
        public void onEnable()
        {
                // Missing keys are filled from the bundled default config, and config.yml is
                // written only if it does not yet exist.
                getConfig().options().copyDefaults(true);
                saveDefaultConfig();
                // Registers this plugin as its own listener so that onPlayerLogin receives login
                // events.
                getServer().getPluginManager().registerEvents(this, this);
        }

        @EventHandler
        public void onPlayerLogin(final PlayerLoginEvent e)
        {
                final Player p = e.getPlayer();
                // The work is deferred by one tick and runs asynchronously, so the file save below
                // does not run inside the login event handler.
                Bukkit
                                .getScheduler()
                                .runTaskLaterAsynchronously(this, new Runnable()
                                {
                                        public void run()
                                        {
                                                // Locks the same monitor as the synchronized getAlts
                                                // and findNames, so a lookup never sees this entry
                                                // half-updated.
                                                synchronized (Main.this)
                                                {
                                                        // This list is changed in place below and written
                                                        // back under the same key before saving.
                                                        List<String> ips = getConfig()
                                                                        .getStringList(
                                                                                        "players."
                                                                                                        + p.getUniqueId()
                                                                                                                        .toString()
                                                                                                        + ".ips");

                                                        // The key is the numeric address string, compared
                                                        // case-insensitively.
                                                        if (contains(p, p.getAddress().getAddress().getHostAddress()))
                                                        {
                                                                update(p, p.getAddress().getAddress().getHostAddress(), ips);
                                                        }
                                                        else
                                                        {
                                                                // A first-seen address starts at 0, so the stored
                                                                // count is the number of logins after the first one
                                                                // from that address.
                                                                ips.add(p.getAddress().getAddress().getHostAddress() + "[0]");
                                                        }

                                                        // Players who are op or hold altcheck.allowChecks
                                                        // get allowChecks set to true. getAlts then hides
                                                        // their addresses from senders without
                                                        // altcheck.bypass. For everyone else the whole entry
                                                        // is replaced by false, which drops any earlier
                                                        // flag. The ips and name writes must therefore come
                                                        // after this step so that the entry is stored again.
                                                        if (!p.isOp() && !p.hasPermission("altcheck.allowChecks"))
                                                        {
                                                                getConfig().set("players." + p.getUniqueId().toString(), false);
                                                        }
                                                        else
                                                        {
                                                                getConfig().set(
                                                                                "players." + p.getUniqueId().toString()
                                                                                                + ".allowChecks", true);
                                                        }
                                                        getConfig().set("players." + p.getUniqueId().toString() + ".ips", ips);
                                                        getConfig().set("players." + p.getUniqueId().toString() + ".name",
                                                                        p.getName());
                                                        // The file is saved on every login, still inside the
                                                        // lock.
                                                        saveConfig();
                                                }
                                        }
                                }, 1L);

        }

        /**
         * Returns true on every path, so Bukkit never prints the command's usage text, and a
         * sender lacking permission gets no message at all.
         */
        public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args)
        {
                if (cmd.getName().equalsIgnoreCase("altcheck"))
                {
                        if (!sender.hasPermission("altcheck.use"))
                        {
                                return true;
                        }
                        if (args.length == 0)
                        {
                                sender.sendMessage("/altcheck <name> OR /altcheck <uuid>");
                                return true;
                        }

                        sender.sendMessage("§6Displaying information for: §e" + args[0]
                                        + ".§6 This may take some time...");

                        // The lookup scans every stored player, so it runs asynchronously one tick
                        // later and sends its replies from that task.
                        Bukkit.getScheduler().runTaskLaterAsynchronously(this, new Runnable()
                        {
                                public void run()
                                {
                                        String targetName = null;
                                        UUID targetUUID = null;

                                        // Only the 8-4-4-4-12 hex form is parsed as a UUID; any
                                        // other argument is treated as a player name.
                                        if (args[0]
                                                        .matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}"))
                                        {
                                                targetUUID = UUID.fromString(args[0]);
                                        }
                                        else
                                        {
                                                targetName = args[0];
                                        }

                                        HashMap<String, List<String>> alts = new HashMap<String, List<String>>();
                                        // Exactly one of targetName and targetUUID is set, so one
                                        // of these branches always runs.
                                        if (targetUUID == null)
                                        {
                                                alts = getAlts(sender, targetName);
                                        }
                                        else if (targetName == null)
                                        {
                                                alts = getAlts(sender, targetUUID);
                                        }

                                        for (Map.Entry<String, List<String>> entry : alts.entrySet())
                                        {
                                                sender.sendMessage("IP: §a" + entry.getKey());
                                                sender.sendMessage("Names That Have Logged Onto This IP: §a"
                                                                + entry.getValue().toString());
                                                sender.sendMessage("");
                                        }
                                }
                        }, 1L);
                }
                else if (cmd.getName().equalsIgnoreCase("iplookup"))
                {
                        if (!sender.hasPermission("altcheck.iplookup"))
                        {
                                return true;
                        }
                        if (args.length == 0)
                        {
                                sender.sendMessage("/iplookup <ip>");
                                return true;
                        }
                        // The argument may include or omit a bracketed count because findNames
                        // strips it. Unlike altcheck, this scan runs on the command's own thread.
                        String ip = args[0];
                        List<String> foundUsers = findNames(ip);
                        sender.sendMessage("§6Displaying all found users that use the IP: §e" + ip);
                        sender.sendMessage("§a" + foundUsers.toString());
                }
                return true;
        }

        /**
         * First finds the player key whose stored name matches case-insensitively; if several keys
         * share a name, the first one returned by getKeys wins. An unknown name and a protected
         * player both yield an empty map.
         */
        public synchronized HashMap<String, List<String>> getAlts(CommandSender sender, String name)
        {
                UUID uuid = null;
                HashMap<String, List<String>> toReturn = new HashMap<String, List<String>>();
                for (String s : getConfig().getConfigurationSection("players").getKeys(false))
                {
                        String foundName = getConfig().getString("players." + s + ".name");
                        if (foundName.equalsIgnoreCase(name))
                        {
                                uuid = UUID.fromString(s);
                                break;
                        }
                }
                if (uuid == null)
                {
                        return toReturn; //Player not found
                }
                List<String> ips = getConfig().getStringList("players." + uuid.toString() + ".ips");
                // A player flagged allowChecks is visible only to senders with altcheck.bypass.
                if (getConfig().getBoolean("players." + uuid.toString() + ".allowChecks")
                                && !sender.hasPermission("altcheck.bypass"))
                {
                        return toReturn;
                }

                for (String ip : ips)
                {
                        // Each full stored entry, count included, becomes a map key; findNames
                        // cuts the count off before searching.
                        toReturn.put(ip, findNames(ip));
                }

                return toReturn;
        }

        /**
         * Works like the name version but skips the name scan. An unknown UUID reads an empty ips
         * list and so returns an empty map. Each searched address is also printed to standard
         * output.
         */
        public synchronized HashMap<String, List<String>> getAlts(CommandSender sender, UUID uuid)
        {
                HashMap<String, List<String>> toReturn = new HashMap<String, List<String>>();
                List<String> ips = getConfig().getStringList("players." + uuid.toString() + ".ips");
                if (getConfig().getBoolean("players." + uuid.toString() + ".allowChecks")
                                && !sender.hasPermission("altcheck.bypass"))
                {
                        return toReturn;
                }
                for (String ip : ips)
                {
                        System.out.println("Finding names for: " + ip);
                        toReturn.put(ip, findNames(ip));
                }
                return toReturn;
        }

        /**
         * Re-reads the player's list from the config rather than taking the caller's list, and
         * compares only the host part before "[".
         */
        public boolean contains(Player player, String ip)
        {
                List<String> ips = getConfig().getStringList("players." + player.getUniqueId().toString() + ".ips");
                for (String s : ips)
                {
                        // Entries are stored as "<host>[<times used>]"
                        String withoutTimesUsed = s.indexOf("[") == -1 ? s : s.substring(0, s.indexOf("["));
                        if (withoutTimesUsed.equalsIgnoreCase(ip))
                        {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Only the first matching entry changes; if none matches, the list is left as it was. That
         * entry must hold a bracketed integer, because the count is cut out between "[" and "]"
         * and parsed before being incremented.
         */
        public void update(Player player, String ip, List<String> ips)
        {
                for (int i = 0; i < ips.size(); i++)
                {
                        String s = ips.get(i);
                        String withoutTimesUsed = s.indexOf("[") == -1 ? s : s.substring(0, s.indexOf("["));
                        if (withoutTimesUsed.equalsIgnoreCase(ip))
                        {
                                s = s.substring(s.indexOf("[") + 1);
                                s = s.substring(0, s.indexOf("]"));
                                ips.set(i, ip + "[" + (Integer.valueOf(s) + 1) + "]");
                                return;
                        }
                }
        }

        public synchronized List<String> findNames(String ip)
        {
                ip = ip.substring(0, ip.indexOf("[") == -1 ? ip.length() : ip.indexOf("["));
                List<String> toReturn = new ArrayList<String>();
                for (String s : getConfig().getConfigurationSection("players").getKeys(false))
                {

                        List<String> ips = getConfig().getStringList("players." + s + ".ips");
                        for (String st : ips)
                        {
                                // The count is parsed from each entry before its host part is
                                // compared.
                                String unparsedNumber = st.substring(st.indexOf("[") + 1);
                                unparsedNumber = unparsedNumber.substring(0, unparsedNumber.indexOf("]"));
                                if (st.substring(0, st.indexOf("[")).equalsIgnoreCase(ip))
                                {
                                        toReturn.add(getConfig().getString("players." + s + ".name") + "["
                                                        + unparsedNumber
                                                        + "]");
                                        // Stops at the first match, so each player appears at most
                                        // once per address.
                                        break;
                                }
                        }
                }
                return toReturn;
        }
}
