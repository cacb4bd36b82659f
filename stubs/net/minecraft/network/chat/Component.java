package net.minecraft.network.chat;

/**
 * Stand-in for the server's own chat component: a plain text.
 */
public class Component {

    private final String text;

    public Component(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
