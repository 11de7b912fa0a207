// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin
{
	private Server server;
	private File configFile;
	private FileConfiguration config;

	/** Called by the host before onEnable. */
	public final void init(Server server, File dataFolder)
	{
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public void onEnable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	/** Loads config.yml from the data folder, if there is one, with the bundled config.yml as its defaults. */
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			try
			{
				config = new FileConfiguration(configFile, getClass().getResourceAsStream("/config.yml"));
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot load " + configFile, e);
			}
		}
		return config;
	}

	/** Writes the bundled config.yml only when none exists. */
	public void saveDefaultConfig()
	{
		if (configFile.exists())
		{
			return;
		}
		try (InputStream in = getClass().getResourceAsStream("/config.yml"))
		{
			configFile.getParentFile().mkdirs();
			Files.copy(in, configFile.toPath());
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot write " + configFile, e);
		}
	}

	public void saveConfig()
	{
		try
		{
			getConfig().save(configFile);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot save " + configFile, e);
		}
	}
}
