/*
 * Rewrites outgoing packets for each real player by inserting a Netty handler into that player's
 * connection pipeline on join and removing it on quit, and also sends a configured server brand
 * one tick after join. Server internals are reached by reflection: getNettyChannel goes from the
 * Bukkit player to its connection's remote address, then searches the server's connection list for
 * the channel with that address. The inserted PacketInterceptor sees each outbound write and,
 * while the plugin is enabled, rebuilds system chat packets with text passed through the message
 * replacement service and swaps any brand payload packet for one carrying the configured brand.
 * injectAllOnlinePlayers and cleanupAllOnlinePlayers apply the same steps to players already
 * online.
 */
package it.dravivex.pluginhider.listener;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MessageReplacementListener implements Listener {

    private final PluginHiderPlus plugin;
    /**
     * Injection and removal both find the handler by this name, so it must stay unique among the
     * handler names in a pipeline.
     */
    private static final String INTERCEPTOR_NAME = "pluginhider_packet_interceptor";

    public MessageReplacementListener(PluginHiderPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Do NOT try to inject channel on fake/mock players created by MockBukkit tests!
        if (!player.getClass().getName().startsWith("org.mockbukkit")) {
            // Injection comes before the brand task is scheduled, so the interceptor is already in
            // place when the brand packet is written a tick later.
            injectRealPlayerChannel(player);
            sendCustomBrand(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Do NOT try to cleanup channel on fake/mock players created by MockBukkit tests!
        if (!player.getClass().getName().startsWith("org.mockbukkit")) {
            cleanupRealPlayerChannel(player);
        }
    }

    private void sendCustomBrand(Player player) {
        // The default "none", a blank value or a null all skip sending a brand.
        String brand = plugin.getConfig().getString("custom-server-brand", "none");
        if (brand == null || brand.equalsIgnoreCase("none") || brand.trim().isEmpty()) {
            return;
        }

        // Send the brand packet one tick later
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                try {
                    Channel channel = getNettyChannel(player);
                    if (channel != null) {
                        Object packet = createBrandPacket(brand);
                        if (packet != null) {
                            // A write on the channel starts at the pipeline's tail, so this packet
                            // also passes through the interceptor, which replaces it with another
                            // brand packet carrying the same configured text.
                            channel.writeAndFlush(packet);
                        }
                    }
                } catch (Exception e) {
                    // Silent catch
                }
            }
        }, 1L);
    }

    /**
     * Builds a client-bound custom payload packet holding a brand payload by looking server
     * classes up by name; if a class or constructor is absent on the running server this throws,
     * and each caller treats that as a failure and carries on.
     */
    private static Object createBrandPacket(String brand) throws Exception {
        Class<?> brandPayloadClass = Class.forName("net.minecraft.network.protocol.common.custom.BrandPayload");
        Constructor<?> brandPayloadConstructor = brandPayloadClass.getConstructor(String.class);
        Object brandPayload = brandPayloadConstructor.newInstance(brand);

        Class<?> customPayloadPacketClass = Class.forName("net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket");
        Class<?> customPacketPayloadInterface = Class.forName("net.minecraft.network.protocol.common.custom.CustomPacketPayload");
        
        // The constructor is found by the payload interface type rather than the concrete brand
        // class, because getConstructor matches declared parameter types exactly.
        Constructor<?> packetConstructor = customPayloadPacketClass.getConstructor(customPacketPayloadInterface);
        return packetConstructor.newInstance(brandPayload);
    }

    /**
     * Injects every real player already online and resends their brand; the name check in
     * injectRealPlayerChannel keeps a repeated call from adding a second handler.
     */
    public void injectAllOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Skip players created by MockBukkit
            if (!player.getClass().getName().startsWith("org.mockbukkit")) {
                injectRealPlayerChannel(player);
                sendCustomBrand(player);
            }
        }
    }

    /**
     * Players without the handler are skipped by the name check in cleanupRealPlayerChannel.
     */
    public void cleanupAllOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Skip players created by MockBukkit
            if (!player.getClass().getName().startsWith("org.mockbukkit")) {
                cleanupRealPlayerChannel(player);
            }
        }
    }

    private void injectRealPlayerChannel(Player player) {
        try {
            Channel channel = getNettyChannel(player);
            if (channel != null) {
                ChannelPipeline pipeline = channel.pipeline();
                // The name check keeps a rejoin or injectAllOnlinePlayers from adding a second
                // handler. addBefore throws if "packet_handler" is absent, and that is logged
                // below.
                if (pipeline.get(INTERCEPTOR_NAME) == null) {
                    // Each handler keeps the name captured here and uses it for every replacement
                    // on this connection.
                    pipeline.addBefore("packet_handler", INTERCEPTOR_NAME, new PacketInterceptor(plugin, player.getName()));
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not add the packet interceptor for " + player.getName() + ": " + e);
        }
    }

    private void cleanupRealPlayerChannel(Player player) {
        // Any failure is ignored, so quit handling always continues.
        try {
            Channel channel = getNettyChannel(player);
            if (channel != null) {
                ChannelPipeline pipeline = channel.pipeline();
                if (pipeline.get(INTERCEPTOR_NAME) != null) {
                    pipeline.remove(INTERCEPTOR_NAME);
                }
            }
        } catch (Exception e) {
            // Silent catch
        }
    }

    /**
     * Finds the channel by matching addresses: the handle's public connection field gives the
     * player's connection, its getRemoteAddress value is compared with each server connection's
     * channel remote address, and the first equal one is returned. Returns null when the list is
     * null or nothing matches; a missing method or field throws instead.
     */
    private Channel getNettyChannel(Player player) throws Exception {
        Object nmsPlayer = player.getClass().getMethod("getHandle").invoke(player);
        Field connectionField = nmsPlayer.getClass().getField("connection");
        Object playerConnection = connectionField.get(nmsPlayer);

        // Get the unique remote address of the connected player to match in the connections list
        Method getRemoteAddressMethod = playerConnection.getClass().getMethod("getRemoteAddress");
        Object channelAddress = getRemoteAddressMethod.invoke(playerConnection);

        // Retrieve the global server connections to get the correct Netty connection for this player
        Object craftServer = Bukkit.getServer();
        Object nmsServer = craftServer.getClass().getMethod("getServer").invoke(craftServer);
        Method getConnectionMethod = nmsServer.getClass().getMethod("getConnection");
        Object serverConnectionListener = getConnectionMethod.invoke(nmsServer);

        Method getConnectionsMethod = serverConnectionListener.getClass().getMethod("getConnections");
        @SuppressWarnings("unchecked")
        List<Object> connections = (List<Object>) getConnectionsMethod.invoke(serverConnectionListener);

        if (connections != null) {
            for (Object conn : connections) {
                // getField finds only public fields, inherited ones included.
                Field channelField = conn.getClass().getField("channel");
                Channel channel = (Channel) channelField.get(conn);
                if (channel != null && channel.remoteAddress().equals(channelAddress)) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * One instance sits in each injected player's pipeline; only write is overridden, so inbound
     * traffic passes through unchanged.
     */
    public static class PacketInterceptor extends ChannelDuplexHandler {
        private final PluginHiderPlus plugin;
        private final String playerName;

        public PacketInterceptor(PluginHiderPlus plugin, String playerName) {
            this.plugin = plugin;
            this.playerName = playerName;
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            // Starting from the original packet means any failure during interception still writes
            // the packet unchanged.
            Object processedMsg = msg;
            try {
                // Check if the plugin is enabled before intercepting!
                if (plugin.isPluginEnabled()) {
                    processedMsg = interceptAndReplace(msg);
                }
            } catch (Exception e) {
                // Silent catch to guarantee normal flow
            }
            // Writing continues in every case; leaving this call out would drop the packet and
            // leave its promise unfinished.
            super.write(ctx, processedMsg, promise);
        }

        /**
         * Returns null for null input, a newly built packet for a system chat or brand payload
         * packet, and the original object for anything else. Packet types are recognised by
         * substrings of the class name, so the server classes are not needed at compile time.
         */
        public Object interceptAndReplace(Object packet) throws Exception {
            if (packet == null) return null;

            String className = packet.getClass().getName();

            // 1. Replace System Messages
            if (className.contains("ClientboundSystemChatPacket")) {
                Class<?> packetClass = packet.getClass();
                Method contentMethod = packetClass.getMethod("content");
                Method overlayMethod = packetClass.getMethod("overlay");

                Object originalContent = contentMethod.invoke(packet);
                Boolean overlay = (Boolean) overlayMethod.invoke(packet);

                // A packet without content is written as it is.
                if (originalContent == null) return packet;

                // NMS components go through JSON; other content is handled by the service directly
                Object replacedContentNms;
                if (originalContent.getClass().getName().contains("net.minecraft.network.chat")) {
                    Class<?> craftChatMessageClass = getCraftClass("util.CraftChatMessage");
                    Method toJSONMethod = craftChatMessageClass.getMethod("toJSON", Class.forName("net.minecraft.network.chat.Component"));
                    Method fromJSONMethod = craftChatMessageClass.getMethod("fromJSON", String.class);

                    // The component becomes JSON, the service rewrites that JSON text for this
                    // player's name, and fromJSON parses the result back into a component.
                    String json = (String) toJSONMethod.invoke(null, originalContent);
                    String replacedJson = plugin.getMessageReplacementService().replaceJsonString(json, playerName);
                    replacedContentNms = fromJSONMethod.invoke(null, replacedJson);
                } else {
                    replacedContentNms = plugin.getMessageReplacementService().replaceComponent(originalContent, playerName);
                }

                // Create the modified packet reflectively
                Constructor<?> constructor = null;
                // The constructor is chosen by shape: two parameters, the second a primitive
                // boolean and the first accepting the replaced content's class; the first match in
                // getConstructors order is used.
                for (Constructor<?> c : packetClass.getConstructors()) {
                    Class<?>[] params = c.getParameterTypes();
                    if (params.length == 2 && params[1] == boolean.class && params[0].isAssignableFrom(replacedContentNms.getClass())) {
                        constructor = c;
                        break;
                    }
                }

                if (constructor == null) {
                    throw new NoSuchMethodException("No matching constructor found in " + packetClass.getName());
                }

                // The original overlay flag is carried over, unboxed to the boolean parameter.
                return constructor.newInstance(replacedContentNms, overlay);
            }

            // 2. Replace Custom Payload Packets (Brand Channel override)
            if (className.contains("ClientboundCustomPayloadPacket")) {
                Class<?> packetClass = packet.getClass();
                Method payloadMethod = packetClass.getMethod("payload");
                Object payload = payloadMethod.invoke(packet);

                // Only brand payloads are replaced; other custom payloads, and brand packets while
                // the brand is blank or "none", fall through and are returned unchanged.
                if (payload != null && payload.getClass().getName().contains("BrandPayload")) {
                    String brand = plugin.getConfig().getString("custom-server-brand", "none");
                    if (brand != null && !brand.equalsIgnoreCase("none") && !brand.trim().isEmpty()) {
                        return createBrandPacket(brand);
                    }
                }
            }

            return packet;
        }

        // --- CraftBukkit Reflection Helpers ---
        private Class<?> getCraftClass(String className) throws ClassNotFoundException {
            try {
                return Class.forName("org.bukkit.craftbukkit." + className);
            } catch (ClassNotFoundException e) {
                // Fallback for versioned CraftBukkit packages
                String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
                return Class.forName("org.bukkit.craftbukkit." + version + "." + className);
            }
        }
    }
}
