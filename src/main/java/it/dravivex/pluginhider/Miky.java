/*
 * Sets up the plugin: it wires the PluginHider command and the BlockCommands listener, writes
 * config.yml and messages.yml when they are absent, and registers two ProtocolLib packet listeners
 * that stay active until onDisable removes them. The incoming listener cancels tab-completion
 * requests from players without pluginhider.view.message. The outgoing listener swaps server chat
 * packets whose text matches a configured rule. Neither listener caches settings: the tab listener
 * rereads config.yml from disk on every request, while the chat listener and getBlockedCommands
 * read the in-memory configuration.
 */
package it.dravivex.pluginhider;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.ComponentConverter;

import it.dravivex.pluginhider.commands.PluginHider;
import it.dravivex.pluginhider.events.BlockCommands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Miky extends JavaPlugin {
    @Override
    public void onEnable() {
	this.getCommand("PluginHider").setExecutor(new PluginHider(getPlugin(PluginHiderPlus.class)));
	Bukkit.getPluginManager().registerEvents(new BlockCommands(), this);
	final File config = new File(this.getDataFolder(), "config.yml");
	if (!config.exists()) {
	    getLogger().info("No config, creating it..");
	    // saveDefaultConfig copies the bundled config.yml without overwriting it, and the plugin
	    // registered as PluginHiderPlus is then reloaded so its getConfig sees the new file.
	    saveDefaultConfig();
	    Bukkit.getServer().getPluginManager().getPlugin("PluginHiderPlus").reloadConfig();
	} else {
	    getLogger().info("Loading configuration files..");
	}
	final File messages = new File(this.getDataFolder(), "messages.yml");
	if (!messages.exists()) {
	    getLogger().info("No msg config, creating it..");
	    createConfig();
	    Bukkit.getServer().getPluginManager().getPlugin("PluginHiderPlus").reloadConfig();
	} else {
	    getLogger().info("Loading msg configuration files..");
	}
	// This runs only when the version string contains 1.13 and blockAllTabCompletions is true.
	// spigot.yml is read from the working directory and written only when commands.tab-complete is
	// not already -1, so later starts skip it; the change needs a restart to apply.
	if (Bukkit.getServer().getVersion().contains("1.13") && getConfig().getBoolean("blockAllTabCompletions")) {
	    final File spigotConfigurationFile = new File("spigot.yml");
	    final FileConfiguration spigotConfiguration = YamlConfiguration.loadConfiguration(spigotConfigurationFile);

	    if (spigotConfiguration.getInt("commands.tab-complete") != -1) {
		spigotConfiguration.set("commands.tab-complete", -1);
		try {
		    spigotConfiguration.save(spigotConfigurationFile);
		} catch (final IOException e) {
		    e.printStackTrace();
		}
		try {
		    spigotConfiguration.load(spigotConfigurationFile);
		} catch (final IOException e) {
		    e.printStackTrace();
		} catch (final InvalidConfigurationException e) {
		    e.printStackTrace();
		}
		Bukkit.getConsoleSender().sendMessage("§b1.13 TAB COMPLETION DISABLED, RESTART YOUR SERVER WITH /STOP FOR MAKE IT WORK.");
	    }
	}
	ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this, new PacketType[] {
	    PacketType.Play.Client.TAB_COMPLETE
	}) {
	    @Override
	    public void onPacketReceiving(final PacketEvent e) {
		// Holders of pluginhider.view.message get unfiltered completions; for everyone else the
		// checks below run in order, and the first match cancels.
		if (e.getPlayer().hasPermission("pluginhider.view.message")) {
		    return;
		}
		if (!e.getPacketType().equals(PacketType.Play.Client.TAB_COMPLETE)) {
		    return;
		}
		final PacketContainer packetContainer = e.getPacket();
		// The packet's first String field is the typed text, lowercased so every comparison below
		// ignores case.
		final String msg = packetContainer.getSpecificModifier(String.class).read(0).toLowerCase();
		// Read from disk on each request, so a change to blockAllTabCompletions applies without a
		// reload.
		final FileConfiguration configuration = YamlConfiguration.loadConfiguration(config);
		if (configuration.getBoolean("blockAllTabCompletions")) {
		    e.setCancelled(true);
		    return;
		}
		if (msg.equals("/")) {
		    e.setCancelled(true);
		    return;
		}
		// Any colon cancels, which covers namespaced labels such as /bukkit:pl.
		if (msg.contains(":")) {
		    e.setCancelled(true);
		    return;
		}
		// This is a prefix match: the entry pl cancels /pl, /plugins and /plugin x alike, since
		// "/plugins".startsWith("/pl") is true.
		if (getBlockedCommands().stream().anyMatch(command -> msg.startsWith("/" + command.toLowerCase()))) {
		    e.setCancelled(true);
		}
	    }
	});

	ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this, new PacketType[] {
	    PacketType.Play.Server.CHAT
	}) {
	    @Override
	    public void onPacketSending(final PacketEvent event) {
		if (event.getPacketType().equals(PacketType.Play.Server.CHAT)) {
		    if (!getConfig().getBoolean("enable-messageReplacements")) {
			return;
		    }
		    final ConfigurationSection section = getConfig().getConfigurationSection("messageReplacements");
		    // Each subsection is one rule with message and replace keys. After a replacement,
		    // event.getPacket returns the new packet, so later rules are tested against the
		    // replaced text.
		    for (final String subsection : section.getKeys(false)) {
			final ConfigurationSection configurationSection = section.getConfigurationSection(subsection);

			// An absent or empty component list ends processing for the whole packet, not only for
			// this rule.
			if (event.getPacket().getChatComponents().getValues() == null) {
			    return;
			}
			if (event.getPacket().getChatComponents().getValues().isEmpty()) {
			    return;
			}
			// Text that contains the recipient's name or display name, in any case, is never
			// replaced.
			if (event.getPacket().getChatComponents().getValues().toString().toLowerCase().contains(event.getPlayer().getName().toLowerCase())
			    || event.getPacket().getChatComponents().getValues().toString().toLowerCase().contains(event.getPlayer().getDisplayName().toLowerCase())) {
			    return;
			}
			// A rule matches when the string form of the component list equals message or contains
			// it, ignoring case both times; for example, message Unknown command matches text
			// containing unknown command.
			if (!event.getPacket().getChatComponents().getValues().toString().equalsIgnoreCase(configurationSection.getString("message"))
			    && !event.getPacket().getChatComponents().getValues().toString().toLowerCase().contains(configurationSection.getString("message").toLowerCase())) {
			    continue;
			}
			final PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CHAT);
			// The & codes in replace become § codes, and the fresh chat packet carries only this
			// component.
			final TextComponent component = new TextComponent(configurationSection.getString("replace").replace("&", "§"));
			packet.getChatComponents().write(0, ComponentConverter.fromBaseComponent(new BaseComponent[] {
			    component
			}));
			event.setPacket(packet);
		    }
		}
	    }
	});
	System.out.println("[PH+] Plug-in enabled");
    }

    @Override
    public void onDisable() {
	// Removes the packet listeners this plugin registered, which include both added in onEnable.
	ProtocolLibrary.getProtocolManager().removePacketListeners(this);
    }

    /**
     * Makes sure messages.yml exists in the PluginHiderPlus data folder by creating the folder and
     * copying the bundled resource without overwriting it. It then parses the file into a local
     * YamlConfiguration and prints any read or parse error.
     */
    private void createConfig() {
	final File dataFolder = Bukkit.getPluginManager().getPlugin("PluginHiderPlus").getDataFolder();
	final File configFile = new File(dataFolder, "messages.yml");

	if (!configFile.exists()) {
	    configFile.getParentFile().mkdirs();

	    Bukkit.getPluginManager().getPlugin("PluginHiderPlus").saveResource("messages.yml", false);
	}

	final YamlConfiguration config = new YamlConfiguration();

	try {
	    config.load(configFile);
	} catch (final IOException e) {
	    e.printStackTrace();
	} catch (final InvalidConfigurationException ev) {
	    ev.printStackTrace();
	}
    }

    /**
     * Copies defaultBlockedCommands into a new list; if the key is missing the list is empty, and
     * no prefix blocking happens.
     */
    private List<String> getBlockedCommands() {
	final List<String> block = new ArrayList<>();

	for (String command : getConfig().getStringList("defaultBlockedCommands")) {
	    block.add(command);
	}
	return block;
    }
}
