/*
 * Rewrites outgoing text with configured search-and-replace rules. A %N% in a search captures text
 * that the replacement can reuse, and %player% stands for a given player name. The constructor
 * translates color codes and compiles each rule into a regex once, and replace applies the rules
 * in order, each working on the previous rule's output. replaceJsonString runs replace over every
 * string value of a JSON tree. replaceComponent hands Adventure components to an implementation
 * loaded by reflection only when Adventure is on the classpath.
 */
package it.dravivex.pluginhider.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import it.dravivex.pluginhider.PluginHiderPlus;
import it.dravivex.pluginhider.util.AdventureHelper;
import it.dravivex.pluginhider.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class MessageReplacementService {

    /**
     * Read once. When false, no rules are compiled, and replace and replaceJsonString return their
     * input unchanged.
     */
    private final boolean enabled;
    /**
     * Kept in the order the config section returns its keys, which matters because each rule runs
     * on the previous result.
     */
    private final List<CompiledReplacement> compiledReplacements = new ArrayList<>();
    private final Gson gson = new Gson();

    /**
     * Stays null when Adventure is absent or the implementation cannot be built, and
     * replaceComponent then returns components unchanged.
     */
    private AdventureHelper adventureHelper;

    public MessageReplacementService(PluginHiderPlus plugin) {
        FileConfiguration config = plugin.getConfig();
        this.enabled = config.getBoolean("enable-messageReplacements", false);

        if (enabled) {
            ConfigurationSection section = config.getConfigurationSection("messageReplacements");
            if (section != null) {
                for (String key : section.getKeys(false)) {
                    String message = section.getString(key + ".message");
                    String replacement = section.getString(key + ".replacement");
                    // Entries lacking either a message or a replacement are skipped without
                    // notice.
                    if (message != null && replacement != null) {
                        // Traduce i codici colore una volta sola al caricamento
                        String coloredMessage = ColorUtil.translateColorCodes(message);
                        // Colors are translated before compiling, so searches are built against
                        // the translated form of the text.
                        String coloredReplacement = ColorUtil.translateColorCodes(replacement);

                        compiledReplacements.add(compile(coloredMessage, coloredReplacement));
                    }
                }
            }
        }

        // Se Adventure è disponibile, proviamo a caricare l'implementazione
        if (isAdventureAvailable()) {
            try {
                // The implementation is loaded by name so this class has no direct link to
                // Adventure types. Any failure is swallowed and leaves adventureHelper null.
                this.adventureHelper = (AdventureHelper) Class.forName("it.dravivex.pluginhider.util.AdventureHelperImpl")
                        .getDeclaredConstructor()
                        .newInstance();
            } catch (Exception ignored) {}
        }
    }

    private boolean isAdventureAvailable() {
        try {
            Class.forName("net.kyori.adventure.text.Component");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Literal text is quoted and each %N% becomes a capture group. wildcardIndices records N for
     * each group in order. Example: "Hello %0%, you have %1%" gives \QHello \E(.*?)\Q, you have
     * \E(.*) with indices [0, 1].
     */
    private CompiledReplacement compile(String search, String replacement) {
        List<Integer> wildcardIndices = new ArrayList<>();

        // Regex per %0%, %1%, ecc.
        Matcher m = Pattern.compile("%(\\d+)%").matcher(search);
        StringBuilder regexBuilder = new StringBuilder();
        int lastIndex = 0;

        while (m.find()) {
            String literalPart = search.substring(lastIndex, m.start());
            regexBuilder.append(Pattern.quote(literalPart));
            wildcardIndices.add(Integer.parseInt(m.group(1)));
            lastIndex = m.end();

            // A lazy group at the very end would capture nothing, so a trailing placeholder is
            // made greedy and takes the rest of the match.
            if (m.end() == search.length()) {
                regexBuilder.append("(.*)");
            } else {
                regexBuilder.append("(.*?)");
            }
        }

        // Appends the text after the last placeholder. When the search has no placeholders this is
        // the whole search, which becomes a plain quoted match.
        if (lastIndex < search.length()) {
            String remainingLiteral = search.substring(lastIndex);
            regexBuilder.append(Pattern.quote(remainingLiteral));
        }

        Pattern pattern = Pattern.compile(regexBuilder.toString());
        return new CompiledReplacement(pattern, search, replacement, wildcardIndices);
    }

    /* -------------------- REPLACEMENT NORMALI -------------------- */
    public String replace(String original) {
        return replace(original, null);
    }

    /**
     * playerName may be null, and then %player% stays as literal text in both search and
     * replacement.
     */
    public String replace(String original, String playerName) {
        if (!enabled || original == null) return original;

        String result = original;

        for (CompiledReplacement compiled : compiledReplacements) {
            String searchPatternStr = compiled.rawSearch;
            String replacementStr = compiled.rawReplacement;

            if (playerName != null) {
                searchPatternStr = searchPatternStr.replace("%player%", playerName);
                replacementStr = replacementStr.replace("%player%", playerName);
            }

            Pattern patternToUse;
            List<Integer> wildcardIndicesToUse;

            // Rules whose search holds %player% are recompiled on every call, because the name
            // becomes literal pattern text. Other rules reuse the pattern built at load, though
            // %player% in their replacement is still filled in.
            if (compiled.rawSearch.contains("%player%")) {
                CompiledReplacement recompiled = compile(searchPatternStr, replacementStr);
                patternToUse = recompiled.searchPattern;
                wildcardIndicesToUse = recompiled.groupToWildcardIndex;
            } else {
                patternToUse = compiled.searchPattern;
                wildcardIndicesToUse = compiled.groupToWildcardIndex;
            }

            Matcher matcher = patternToUse.matcher(result);
            // Example: search "Hello %0%!" with replacement "Hi %0%" turns "Hello Bob! Hello Ann!"
            // into "Hi Bob Hi Ann", rewriting each match in turn.
            if (matcher.find()) {
                StringBuffer sb = new StringBuffer();
                do {
                    String currentReplacement = replacementStr;
                    // Capture group i + 1 fills placeholder wildcardIndicesToUse[i]. If a number
                    // repeats, String.replace has already used the first capture, so later
                    // captures for it have nothing left to fill.
                    for (int i = 0; i < wildcardIndicesToUse.size(); i++) {
                        int wildcardIndex = wildcardIndicesToUse.get(i);
                        String capturedGroupValue = matcher.group(i + 1);
                        currentReplacement = currentReplacement.replace("%" + wildcardIndex + "%", capturedGroupValue);
                    }
                    // quoteReplacement keeps $ and backslashes in the built text literal instead
                    // of reading them as group references.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(currentReplacement));
                } while (matcher.find());

                matcher.appendTail(sb);
                result = sb.toString();
            }
        }

        return result;
    }

    /* -------------------- SUPPORTO JSON -------------------- */
    public String replaceJsonString(String json) {
        return replaceJsonString(json, null);
    }

    /**
     * Any parse or processing exception returns the input unchanged. Otherwise Gson re-serializes
     * the tree, so formatting can differ from the input even when no string changed.
     */
    public String replaceJsonString(String json, String playerName) {
        if (!enabled || json == null) return json;
        try {
            JsonElement element = JsonParser.parseString(json);
            JsonElement processed = replaceJsonElement(element, playerName);
            return gson.toJson(processed);
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * Builds a new tree instead of editing in place. Numbers, booleans and JSON nulls are returned
     * as they are.
     */
    private JsonElement replaceJsonElement(JsonElement element, String playerName) {
        if (element == null) return null;

        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString()) {
                return new JsonPrimitive(replace(primitive.getAsString(), playerName));
            }
            return element;
        } else if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            JsonObject newObj = new JsonObject();
            // Only values are rewritten; object keys are copied unchanged.
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                newObj.add(entry.getKey(), replaceJsonElement(entry.getValue(), playerName));
            }
            return newObj;
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            JsonArray newArray = new JsonArray();
            for (JsonElement child : array) {
                newArray.add(replaceJsonElement(child, playerName));
            }
            return newArray;
        }
        return element;
    }

    /* -------------------- SUPPORTO ADVENTURE -------------------- */
    public Object replaceComponent(Object component) {
        return replaceComponent(component, null);
    }

    /**
     * The Object types keep Adventure classes out of this signature. Without a loaded helper the
     * component comes back unchanged.
     */
    public Object replaceComponent(Object component, String playerName) {
        if (adventureHelper != null) {
            return adventureHelper.replaceComponent(component, this, playerName);
        }
        return component;
    }

    /* -------------------- CLASSE INTERNA -------------------- */
    private static class CompiledReplacement {
        /**
         * Built once at load time. For %player% rules, replace recompiles from rawSearch instead
         * of using this pattern.
         */
        private final Pattern searchPattern;
        private final String rawSearch;
        private final String rawReplacement;
        /**
         * Element i is the placeholder number for capture group i + 1.
         */
        private final List<Integer> groupToWildcardIndex;

        public CompiledReplacement(Pattern searchPattern, String rawSearch, String rawReplacement, List<Integer> groupToWildcardIndex) {
            this.searchPattern = searchPattern;
            this.rawSearch = rawSearch;
            this.rawReplacement = rawReplacement;
            this.groupToWildcardIndex = groupToWildcardIndex;
        }
    }
}
