// Stand-in for the Bukkit server API, which no registry serves: only the members AltChecker calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to a YAML file, with defaults it may copy in. */
public class FileConfiguration extends ConfigurationSection
{
	private final Map<String, Object> defaults;

	public FileConfiguration(File file, InputStream defaults) throws IOException
	{
		super(file.exists() ? read(new FileInputStream(file)) : new LinkedHashMap<String, Object>());
		this.defaults = read(defaults);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(InputStream in) throws IOException
	{
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			Object loaded = new Yaml().load(reader);
			return loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		}
	}

	public Options options()
	{
		return new Options();
	}

	public class Options
	{
		/** With true, copies each default that the live configuration lacks. */
		public Options copyDefaults(boolean value)
		{
			if (value)
			{
				copyMissing(defaults, values);
			}
			return this;
		}
	}

	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> to)
	{
		for (Map.Entry<String, Object> entry : from.entrySet())
		{
			Object present = to.get(entry.getKey());
			if (present == null)
			{
				to.put(entry.getKey(), entry.getValue());
			}
			else if (present instanceof Map && entry.getValue() instanceof Map)
			{
				copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
			}
		}
	}

	/** Writes the live configuration as block-style YAML. */
	public void save(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(values, writer);
		}
	}
}
