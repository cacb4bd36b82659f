package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for the server API's plug-in.
 */
public interface Plugin {

    String getName();

    boolean isEnabled();

    FileConfiguration getConfig();
}
