/*
 * Exposes each player's saved play time through PlaceholderAPI under the expansion name
 * "PlayTime". A request whose identifier equals the requesting player's own name plus "_playtime",
 * compared ignoring case, reads that player's millisecond total from the config file under their
 * UUID. The total is returned as text built by formatTime, and any other identifier gets null.
 * formatTime splits milliseconds into days, hours, minutes and seconds and takes its unit labels
 * and plural setting from the same file.
 */
package me.DrateVio;

import java.io.File;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PapiHandler extends PlaceholderExpansion {

    @Override
    public String getIdentifier() {
        return "PlayTime";
    }

    @Override
    public String getPlugin() {
        return null;
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
	
	public String onPlaceholderRequest(Player p, String identifier) {
		if(p == null) return null; // no player to answer for.
		if(identifier.equalsIgnoreCase(p.getName() + "_playtime")) {
			// The file is read from disk on every request, so this shows only totals already saved
			// by addPlayTime and leaves out the session still running.
			File config = new File("plugins/PlayTime/config.yml");
			FileConfiguration cfg = YamlConfiguration.loadConfiguration(config);
			// A player with no saved entry reads as 0, which formats to an empty string.
			long time = cfg.getLong(p.getUniqueId().toString() , 0);
			return formatTime(time);
			}
		return null;
	}
	
	/**
	 * Trace: 90061000 ms becomes 90061 s, which is 1 day, then 3661 s gives 1 hour, 61 s gives 1
	 * minute, and 1 second is left. Units that come out as zero are skipped.
	 */
	public static String formatTime(long time) {
	    time = time / 1000;
	    int days = (int) (time / 86400);
	    time = time - (86400 * days);
	    int hours = (int) (time / 3600);
	    time = time - (3600 * hours);
	    int minutes = (int) (time / 60);
	    time = time - (60 * minutes);
	    int seconds = (int) (time);
		StringBuilder sb = new StringBuilder();
		// The labels are read fresh from disk on each call, so edits to the file take effect
		// without a reload.
		File config = new File("plugins/PlayTime/config.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(config);
		if(cfg.getBoolean("settings.Append-Formats-With-An-S")) {
			if(days != 0) {
				// The plural "s" goes after the label, so 2 with the label " Day" gives "2 Days ".
				sb.append(days).append(cfg.getString("settings.Time-Formats.Day")).append(days == 1 ? " " : "s ");
			}
			if(hours != 0) {
				sb.append(hours).append(cfg.getString("settings.Time-Formats.Hour")).append(hours == 1 ? " " : "s ");
			}
			if(minutes != 0) {
				sb.append(minutes).append(cfg.getString("settings.Time-Formats.Minute")).append(minutes == 1 ? " " : "s ");
			}
			if(seconds != 0) {
				// The seconds part gets no trailing space, and the trim below removes the one left
				// behind when seconds is zero.
				sb.append(seconds).append(cfg.getString("settings.Time-Formats.Second")).append(seconds == 1 ? "" : "s");
			}	
		}
		else {
			// No separator is added here, so any spacing has to come from the labels themselves.
			if(days != 0) {
				sb.append(days).append(cfg.getString("settings.Time-Formats.Day"));
			}
			if(hours != 0) {
				sb.append(hours).append(cfg.getString("settings.Time-Formats.Hour"));
			}
			if(minutes != 0) {
				sb.append(minutes).append(cfg.getString("settings.Time-Formats.Minute"));
			}
			if(seconds != 0) {
				sb.append(seconds).append(cfg.getString("settings.Time-Formats.Second"));
			}
		}
			
		
		return sb.toString().trim();
	}

}
