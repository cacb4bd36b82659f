/*
 * Creates the command-blocking and message-replacement services from config.yml, then hooks the
 * admin command and three listeners to this instance, each of which is handed the plug-in itself.
 * The default config must be saved before loadServices reads it. reloadPluginConfig swaps in new
 * service objects, so code should ask the getters each time rather than keep a service. The
 * message listener is held in a field so that onDisable cleans up the very instance registered in
 * onEnable.
 */
package it.dravivex.pluginhider;

import it.dravivex.pluginhider.command.PhAdminCommand;
import it.dravivex.pluginhider.listener.CommandListener;
import it.dravivex.pluginhider.listener.MessageReplacementListener;
import it.dravivex.pluginhider.listener.TabCompleteListener;
import it.dravivex.pluginhider.service.CommandBlockerService;
import it.dravivex.pluginhider.service.MessageReplacementService;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It builds the services from the config and registers the admin command and
 * the listeners.
 */
public class PluginHiderPlus extends JavaPlugin {

    private CommandBlockerService commandBlockerService;
    private MessageReplacementService messageReplacementService;
    private MessageReplacementListener messageReplacementListener;
    /**
     * Becomes true once every listener is in place; a config reload leaves it unchanged.
     */
    private boolean pluginEnabled;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadServices();

        PhAdminCommand adminCommand = new PhAdminCommand(this);
        PluginCommand command = getCommand("pluginhider");
        command.setExecutor(adminCommand);
        command.setTabCompleter(adminCommand);

        messageReplacementListener = new MessageReplacementListener(this);
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new CommandListener(this), this);
        pluginManager.registerEvents(new TabCompleteListener(this), this);
        pluginManager.registerEvents(messageReplacementListener, this);
        pluginEnabled = true;
        // Covers players already online, who raise no join event for the newly registered
        // listener.
        messageReplacementListener.injectAllOnlinePlayers();
    }

    @Override
    public void onDisable() {
        messageReplacementListener.cleanupAllOnlinePlayers();
    }

    public void reloadPluginConfig() {
        reloadConfig();
        loadServices();
    }

    private void loadServices() {
        commandBlockerService = new CommandBlockerService(this);
        messageReplacementService = new MessageReplacementService(this);
    }

    public void setPluginEnabled(boolean pluginEnabled) {
        this.pluginEnabled = pluginEnabled;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public CommandBlockerService getCommandBlockerService() {
        return commandBlockerService;
    }

    public MessageReplacementService getMessageReplacementService() {
        return messageReplacementService;
    }
}
