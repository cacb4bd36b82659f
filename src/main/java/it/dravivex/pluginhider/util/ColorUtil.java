package it.dravivex.pluginhider.util;

import org.bukkit.ChatColor;

/**
 * Turns '&' colour codes from the config into the '§' codes the client reads.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static String translateColorCodes(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
