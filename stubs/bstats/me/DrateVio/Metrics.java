// Stand-in for bStats' Metrics class (stubs/bstats), built into PlayerReport's jar. bStats can't be
// reached here: this only keeps bStats' opt-out file plugins/bStats/config.yml and sends nothing.
package me.DrateVio;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) {
		File file = new File(plugin.getDataFolder().getParentFile(), "bStats/config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		if(!config.isSet("enabled")) {
			config.set("enabled", true);
			try {
				config.save(file);
			} catch (IOException e) {
				plugin.getLogger().warning("Could not save " + file + ": " + e);
			}
		}
		if(config.getBoolean("enabled")) {
			plugin.getLogger().info("bStats stand-in: would report for " + plugin.getName() + ", sends nothing.");
		}
	}
}
