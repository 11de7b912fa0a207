// Stand-in for the Bukkit server, which no registry serves: a short console server that loads the
// plug-in named by plugin.yml, enables it and feeds it the logins and commands typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final PluginManager pluginManager = new PluginManager();

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public static void main(String[] args) throws Exception
	{
		new Server().run(new File("plugins"), System.in);
	}

	/**
	 * Enables the plug-in with the data folder pluginsFolder/name, then takes each line:
	 * "login name uuid ip [op] [permission ...]" or "sender command [args ...]", where the
	 * sender is console or a player who has logged in. After each line it waits for the
	 * scheduled tasks.
	 */
	@SuppressWarnings("unchecked")
	public void run(File pluginsFolder, InputStream input) throws Exception
	{
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File(pluginsFolder, name));
		plugin.onEnable();

		Map<String, Object> commands = (Map<String, Object>) description.get("commands");
		Map<String, CommandSender> senders = new HashMap<String, CommandSender>();
		senders.put("console", new CommandSender("console", true, Collections.<String>emptyList()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("login") && words.length >= 4)
			{
				boolean op = words.length > 4 && words[4].equals("op");
				Player player = new Player(words[1], UUID.fromString(words[2]), words[3], op,
						Arrays.asList(words).subList(op ? 5 : 4, words.length));
				senders.put(player.getName(), player);
				pluginManager.callEvent(new PlayerLoginEvent(player));
			}
			else if (words.length >= 2 && senders.containsKey(words[0]) && commands.containsKey(words[1]))
			{
				plugin.onCommand(senders.get(words[0]), new Command(words[1]), words[1],
						Arrays.copyOfRange(words, 2, words.length));
			}
			else if (!line.trim().isEmpty())
			{
				System.out.println("Unknown sender or command: " + line.trim());
			}
			Bukkit.getScheduler().waitForTasks();
		}
	}
}
