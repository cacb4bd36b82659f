/*
 * Trims the command list a player receives for client-side suggestions, unless the plugin is
 * disabled, the player holds pluginhider.view.suggestions, or the filter is switched off in the
 * config. The config then chooses between clearing the whole list, keeping only entries of
 * suggestionsWhitelist, or, in reverse mode, removing those entries; matching ignores case.
 */
package it.dravivex.pluginhider.listener;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class TabCompleteListener implements Listener {

    private final PluginHiderPlus plugin;

    public TabCompleteListener(PluginHiderPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority runs after lower-priority listeners, so commands they add to the list are
     * filtered too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandSend(PlayerCommandSendEvent event) {
        if (!plugin.isPluginEnabled()) {
            return;
        }
        Player player = event.getPlayer();

        // Bypass permission
        if (player.hasPermission("pluginhider.view.suggestions")) {
            return;
        }

        FileConfiguration config = plugin.getConfig();
        // Missing keys take these defaults: filter on, block-all off, reverse mode off.
        boolean filterEnabled = config.getBoolean("enable-suggestionsFilter", true);
        if (!filterEnabled) {
            return; // Let default behavior (normal tab completion)
        }

        boolean blockAll = config.getBoolean("blockAllTabCompletions", false);
        if (blockAll) {
            // An empty list leaves the player with no command suggestions at all.
            event.getCommands().clear();
            return;
        }

        boolean reverse = config.getBoolean("reverse-suggestionsWhitelist", false);
        // Entries are lower-cased once; an absent key gives an empty list, so normal mode then
        // removes every command and reverse mode removes none.
        List<String> whitelist = config.getStringList("suggestionsWhitelist").stream()
                .map(String::toLowerCase)
                .toList();

        if (reverse) {
            // Reverse mode: Blacklist. Remove listed commands.
            event.getCommands().removeIf(command -> whitelist.contains(command.toLowerCase()));
        } else {
            // Normal mode: Whitelist. Only allow listed commands.
            event.getCommands().removeIf(command -> !whitelist.contains(command.toLowerCase()));
        }
    }
}
