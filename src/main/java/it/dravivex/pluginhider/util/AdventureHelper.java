/*
 * Rewrites an Adventure component through the replacement service, typed as Object.
 */
package it.dravivex.pluginhider.util;

public interface AdventureHelper {
    Object replaceComponent(Object component, Object service, String playerName);
}
