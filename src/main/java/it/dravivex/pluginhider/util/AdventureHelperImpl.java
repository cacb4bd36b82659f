/*
 * Applies MessageReplacementService.replace to the text of Adventure components, recursing through
 * their children.
 */
package it.dravivex.pluginhider.util;

import it.dravivex.pluginhider.service.MessageReplacementService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

/**
 * Implementazione opzionale che usa Adventure.
 */
public class AdventureHelperImpl implements AdventureHelper {

    @Override
    public Object replaceComponent(Object component, Object service, String playerName) {
        // Arguments of any other type, null included, come back unchanged.
        if (component instanceof Component comp && service instanceof MessageReplacementService msgService) {
            return replaceComponentInternal(comp, msgService, playerName);
        }
        return component;
    }

    /**
     * Only TextComponent nodes are rewritten and descended into, and other kinds return untouched
     * with their children. Each node is replaced on its own, so a search spanning several children
     * does not match.
     */
    private Component replaceComponentInternal(Component component, MessageReplacementService service, String playerName) {
        if (component instanceof TextComponent textComp) {
            String originalText = textComp.content();
            String replacedText = service.replace(originalText, playerName);
            // content returns a new component with the same style.
            Component processed = textComp.content(replacedText);

            return processed.children(
                    textComp.children().stream()
                            .map(child -> replaceComponentInternal(child, service, playerName))
                            .toList()
            );
        }
        return component;
    }
}
