/*
 * Checks each command a player types, before the server runs it, against the command blocker
 * service while the plugin is enabled, and cancels it when the result says blocked. In both cases
 * the result's message, unless null or "none", is colour-translated, passed through the message
 * replacement service with the player's name and sent to that player.
 */
package it.dravivex.pluginhider.listener;

import it.dravivex.pluginhider.PluginHiderPlus;
import it.dravivex.pluginhider.service.CommandBlockerService;
import it.dravivex.pluginhider.util.ColorUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

    private final PluginHiderPlus plugin;

    public CommandListener(PluginHiderPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // While disabled, commands pass untouched and no message is sent.
        if (!plugin.isPluginEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        CommandBlockerService.BlockResult result = plugin.getCommandBlockerService().evaluateCommand(player, event.getMessage());

        if (result.blocked()) {
            // Cancelling stops the server from running the command at all.
            event.setCancelled(true);
            sendConfiguredMessage(player, result.message());
        } else {
            // Send the configured message for allowed commands, if any
            sendConfiguredMessage(player, result.message());
        }
    }

    private void sendConfiguredMessage(Player player, String rawMessage) {
        // The "none" check ignores case, so "NONE" also sends nothing.
        if (rawMessage == null || rawMessage.equalsIgnoreCase("none")) {
            return;
        }
        // Colour codes are translated before replacement, so replacement rules see the already
        // coloured text.
        String colored = ColorUtil.translateColorCodes(rawMessage);
        String finalMessage = plugin.getMessageReplacementService().replace(colored, player.getName());
        player.sendMessage(finalMessage);
    }
}
