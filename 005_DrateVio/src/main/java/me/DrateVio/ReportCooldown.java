package me.DrateVio;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class ReportCooldown {
	// when each player's cooldown of each key ends, in epoch milliseconds.
	static Map<String, Long> cooldowns = new HashMap<>();
	
	public static void setCooldown(Player p, String key, long ms) { // starts a cooldown of ms, replacing a running one.
		cooldowns.put(p.getUniqueId() + "." + key, System.currentTimeMillis() + ms);
	}
	public static boolean tryCooldown(Player p, String key, long ms) { // true and starts a new cooldown when none is running.
		if(getCooldown(p, key) > 0) {
			return false;
		}
		setCooldown(p, key, ms);
		return true;
	}
	public static long getCooldown(Player p, String key) { // milliseconds left, 0 when none.
		Long end = cooldowns.get(p.getUniqueId() + "." + key);
		if(end == null) {
			return 0;
		}
		return Math.max(0, end - System.currentTimeMillis());
	}
}
