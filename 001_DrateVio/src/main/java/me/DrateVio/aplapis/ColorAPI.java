/*
 * Translates ampersand colour codes into the section-sign codes that chat shows.
 */
package me.DrateVio.aplapis;

import org.bukkit.ChatColor;

public class ColorAPI {
	
	/*
	 * 	Turns & colour codes into §
	 */
	public static String color(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}

}
