/*
 * Rewrites outgoing server chat packets when message replacements are enabled. The packet's first
 * chat component is parsed and turned into legacy text with § written as &. That text is compared
 * with each configured message. On the first match, the packet is swapped for a new chat packet
 * carrying the replacement text and the original first component's formatting. Other packet types
 * the adapter receives pass through unchanged.
 */
package it.dravivex.pluginhider.packetadapters;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.ComponentConverter;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class PlayServerChat extends PacketAdapter {

    public PlayServerChat(Plugin plugin, PacketType... packets) {
        super(plugin, packets);
    }

    public void onPacketSending(PacketEvent event) {
        if (event.getPacketType().equals(PacketType.Play.Server.CHAT)) {
            // The flag is read on every packet, so toggling it and reloading applies without
            // re-registering the adapter.
            if (!plugin.getConfig().getBoolean("enable-messageReplacements")) return;
            ConfigurationSection section = plugin.getConfig().getConfigurationSection("messageReplacements");
            // Only the packet's first chat component value is parsed, and only the first resulting
            // component, with its extras, is compared.
            BaseComponent[] components = ComponentSerializer.parse(event.getPacket().getChatComponents().getValues().get(0).getJson());
            String message = components[0].toLegacyText();
            for (String key : section.getKeys(false)) {
                ConfigurationSection subsection = section.getConfigurationSection(key);
                // Accepts the configured text either bare or preceded by the &f code. A config
                // message "Unknown command" therefore matches legacy text "§fUnknown command" as
                // well as "Unknown command".
                if (message.replace("§", "&").equals("&f" + subsection.getString("message")) || message.replace("§", "&").equals(subsection.getString("message"))) {
                    PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CHAT);
                    TextComponent component = new TextComponent(components[0]);
                    // Child components are dropped so the old message text is not appended after
                    // the replacement.
                    component.getExtra().clear();
                    component.copyFormatting(components[0]);
                    // Converts & to § so colour codes written in the config display as formatting.
                    component.setText(subsection.getString("replacement").replace("&", "§"));
                    packet.getChatComponents().write(0, ComponentConverter.fromBaseComponent(component));
                    event.setPacket(packet);
                    return;
                }
            }
        }
    }
}
