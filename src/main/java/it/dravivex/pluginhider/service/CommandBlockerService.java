/*
 * Decides whether a command line a player types is blocked and which message goes with it, using
 * lists and messages read once from the plugin config when the service is built. evaluateCommand
 * normalizes the line, then checks three tiers in a fixed order: commands blocked for everyone,
 * commands blocked for users unless they hold a bypass permission, and a default list whose
 * outcome depends on a view permission. The first tier that matches decides the result, and config
 * changes are only seen by a new instance.
 */
package it.dravivex.pluginhider.service;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CommandBlockerService {

    private final PluginHiderPlus plugin;

    private final List<String> defaultBlockedCommands;
    private final String allowMessage;
    private final String denyMessage;

    private final String userBypassPermission;
    private final String userMessage;
    private final List<String> userCommands;

    private final String everyoneMessage;
    private final List<String> everyoneCommands;

    public CommandBlockerService(PluginHiderPlus plugin) {
        this.plugin = plugin;
        // Every command list is lowercased to match the lowercased line in evaluateCommand.
        // Entries are not trimmed or stripped of a slash, so an entry "/pl" does not match a typed
        // "/pl".
        FileConfiguration config = plugin.getConfig();

        // --- Caricamento comandi e messaggi ---
        this.defaultBlockedCommands = config.getStringList("defaultBlockedCommands").stream()
                .map(String::toLowerCase)
                .toList();
        this.allowMessage = config.getString("allowMessage", "none");
        this.denyMessage = config.getString("denyMessage", "none");

        this.userBypassPermission = config.getString("blockedCommands.users.permission", "pluginhider.bypassbc");
        this.userMessage = config.getString("blockedCommands.users.message", "none");
        this.userCommands = config.getStringList("blockedCommands.users.commands").stream()
                .map(String::toLowerCase)
                .toList();

        this.everyoneMessage = config.getString("blockedCommands.everyone.message", "none");
        this.everyoneCommands = config.getStringList("blockedCommands.everyone.commands").stream()
                .map(String::toLowerCase)
                .toList();
    }

    /**
     * Risultato della valutazione di un comando
     */
    public record BlockResult(boolean blocked, String message) {}

    /**
     * Valuta se un comando deve essere bloccato e restituisce il messaggio da mostrare
     * @param player Player che esegue il comando
     * @param commandLine Linea completa del comando (es. "/pl help")
     * @return BlockResult contenente se bloccare e quale messaggio mostrare
     */
    public BlockResult evaluateCommand(Player player, String commandLine) {
        // Only a slash in the very first position is removed, and this happens before trimming, so
        // " /pl" keeps its slash.
        if (commandLine.startsWith("/")) commandLine = commandLine.substring(1);

        String normalizedLine = commandLine.trim().toLowerCase();
        // Example: "/PL Help" gives normalizedLine "pl help" and baseCommand "pl". Only the
        // default list uses the base command.
        String baseCommand = normalizedLine.split(" ")[0];

        // --- Everyone ---
        for (String blockedCmd : everyoneCommands) {
            // An entry matches the whole line or a prefix followed by a space. So "pl" blocks "pl
            // help" but not "plugins", and the entry "pl help" blocks only that subcommand.
            if (normalizedLine.equals(blockedCmd) || normalizedLine.startsWith(blockedCmd + " ")) {
                return new BlockResult(true, everyoneMessage);
            }
        }

        // --- Users ---
        for (String blockedCmd : userCommands) {
            // The same match rule applies here. Players holding the bypass permission are not
            // allowed outright: they fall through to the default list.
            if ((normalizedLine.equals(blockedCmd) || normalizedLine.startsWith(blockedCmd + " "))
                    && !player.hasPermission(userBypassPermission)) {
                return new BlockResult(true, userMessage);
            }
        }

        // --- Default Block ---
        if (defaultBlockedCommands.contains(baseCommand)) {
            // A default-list hit always ends evaluation. Holders of the view permission pass with
            // allowMessage, and all other players are blocked with denyMessage.
            if (player.hasPermission("pluginhider.view.message")) {
                return new BlockResult(false, allowMessage);
            } else {
                return new BlockResult(true, denyMessage);
            }
        }

        // No tier matched, so the command is not blocked and the message is the literal "none",
        // the same value the config getters use as their default.
        return new BlockResult(false, "none");
    }
}
