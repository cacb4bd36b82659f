package org.bukkit.craftbukkit.util;

import com.google.gson.Gson;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the server's conversion between chat components and their JSON form.
 */
public final class CraftChatMessage {

    private static final Gson GSON = new Gson();

    private CraftChatMessage() {
    }

    public static String toJSON(Component component) {
        return GSON.toJson(component);
    }

    public static Component fromJSON(String json) {
        return GSON.fromJson(json, Component.class);
    }
}
