/*
 * Wraps a NeoForge ModConfigSpec so its settings can be listed, read as strings and changed from
 * text. Each Setting pairs a ConfigField with the live config value, and setting() derives the
 * field's kind and bounds from that value's default and range. snapshot() renders every value with
 * String.valueOf. apply() takes the changes plus the snapshot strings the caller last saw,
 * validates every entry before writing any, then sets and saves, restoring the old values if that
 * fails. server() exposes one instance built over WingsConfig.
 */
package com.raldaro.adwings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigSettings {
    public record Setting(ConfigField field, ModConfigSpec.ConfigValue<?> value) {}

    private final ModConfigSpec spec;
    private final List<Setting> settings;
    /**
     * Indexes the settings by dotted config path for lookups in apply(), keeping constructor
     * order.
     */
    private final Map<String, Setting> byKey = new LinkedHashMap<>();

    public ConfigSettings(ModConfigSpec spec, List<Setting> settings) {
        this.spec = spec;
        this.settings = List.copyOf(settings);
        for (Setting setting : settings) {
            // Two values with the same dotted path would make lookups ambiguous, so construction
            // fails instead.
            if (byKey.put(setting.field.key(), setting) != null) {
                throw new IllegalArgumentException("Duplicate configuration key");
            }
        }
    }

    public static Setting setting(String label, String help, ModConfigSpec.ConfigValue<?> value) {
        // The default's runtime type picks the kind: Boolean gives BOOLEAN, Integer gives INTEGER,
        // and anything else gives DECIMAL.
        Object defaultValue = value.getSpec().getDefault();
        ConfigField.Kind kind = defaultValue instanceof Boolean ? ConfigField.Kind.BOOLEAN
                : defaultValue instanceof Integer ? ConfigField.Kind.INTEGER : ConfigField.Kind.DECIMAL;
        ModConfigSpec.Range<? extends Comparable<?>> range = value.getSpec().getRange();
        // A value without a range gets bounds 0 to 1, which parse() then enforces for numeric
        // kinds.
        double min = range == null ? 0.0 : ((Number) range.getMin()).doubleValue();
        double max = range == null ? 1.0 : ((Number) range.getMax()).doubleValue();
        // The key is the config path segments joined with dots.
        return new Setting(new ConfigField(String.join(".", value.getPath()),
                label, help, kind, min, max), value);
    }

    public List<ConfigField> fields() {
        return settings.stream().map(Setting::field).toList();
    }

    public Map<String, String> snapshot() {
        Map<String, String> result = new LinkedHashMap<>();
        for (Setting setting : settings) {
            // apply() later compares against these exact strings, so its stale-data check relies
            // on String.valueOf giving the same text for an unchanged value.
            result.put(setting.field.key(), String.valueOf(setting.value.get()));
        }
        return Map.copyOf(result);
    }

    public Map<String, String> apply(Map<String, String> changes, Map<String, String> expected) {
        // expected must name exactly the keys being changed, and an empty change set is refused.
        if (changes.isEmpty() || !changes.keySet().equals(expected.keySet())) {
            throw new IllegalArgumentException("Invalid settings request.");
        }
        Map<Setting, Object> prepared = new LinkedHashMap<>();
        Map<Setting, Object> previous = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : changes.entrySet()) {
            Setting setting = byKey.get(entry.getKey());
            if (setting == null) {
                throw new IllegalArgumentException("Unknown setting.");
            }
            // parse() checks the field bounds, and the spec's own test then has to accept the
            // parsed value as well.
            Object parsed = setting.field.parse(entry.getValue());
            if (!setting.value.getSpec().test(parsed)) {
                throw new IllegalArgumentException("Invalid value for " + setting.field.label() + ".");
            }
            Object old = setting.value.get();
            // If the live value no longer prints as the string the caller saw, for example "2.0"
            // expected but "3.0" now, the whole request is refused before anything is written.
            if (!String.valueOf(old).equals(expected.get(entry.getKey()))) {
                throw new IllegalArgumentException("Settings changed since you opened them. Reload before saving.");
            }
            prepared.put(setting, parsed);
            previous.put(setting, old);
        }
        // Writing starts only after every entry has passed, so a rejected entry never leaves a
        // partial update behind.
        try {
            prepared.forEach(ConfigSettings::set);
            spec.save();
        } catch (RuntimeException error) {
            // If a set or the save throws, every touched value is put back to its earlier value
            // and the error is rethrown.
            previous.forEach(ConfigSettings::set);
            throw error;
        }
        return snapshot();
    }

    /**
     * The raw cast lets an Object whose kind was already checked be set on a wildcard ConfigValue.
     */
    private static void set(Setting setting, Object value) {
        ((ModConfigSpec.ConfigValue) setting.value).set(value);
    }

    public static ConfigSettings server() {
        return ServerSettings.INSTANCE;
    }

    /**
     * Nested holder class, so INSTANCE is built by class initialisation only when server() is
     * first called.
     */
    private static final class ServerSettings {
        /**
         * The order of this list is the order in which fields() and snapshot() report settings.
         */
        static final ConfigSettings INSTANCE = new ConfigSettings(WingsConfig.SPEC, List.of(
                setting("Enabled by default", "Allow flight for players without an explicit level override.",
                        WingsConfig.ENABLED_BY_DEFAULT),
                setting("Default wing level", "Level granted by enable and by the default access policy. Capacity is level x 10.",
                        WingsConfig.DEFAULT_LEVEL),
                setting("Starting stamina", "Stamina given when a player first receives flight access, capped at their level.",
                        WingsConfig.STARTING),
                setting("Flight drain / second", "Stamina spent per airborne second with wings open.", WingsConfig.DRAIN),
                setting("Recovery / second", "Stamina recovered on the ground with wings closed. No offline recovery.",
                        WingsConfig.REGEN),
                setting("Recovery delay (s)", "Seconds after using wings before grounded recovery can begin.",
                        WingsConfig.REGEN_DELAY),
                setting("Minimum take-off stamina", "Stamina needed to open wings. At least some stamina is always required.",
                        WingsConfig.MINIMUM_STAMINA),
                setting("Toggle cooldown (s)", "Minimum seconds between requests to open or close wings.",
                        WingsConfig.FLY_COOLDOWN),
                setting("Take-off boost", "Initial upward velocity in blocks per tick.", WingsConfig.TAKEOFF_BOOST),
                setting("Flight speed", "Normal flight acceleration. The vanilla default is 0.05.",
                        WingsConfig.FLIGHT_SPEED),
                setting("Close on landing", "Automatically fold deployed wings when the player lands.",
                        WingsConfig.CLOSE_ON_LANDING),
                setting("Allow flight in water", "Allow Wings flight while in water or bubbles.",
                        WingsConfig.ALLOW_IN_WATER),
                setting("Fall protection", "Temporarily protect against fall damage after airborne retraction. Other damage is unaffected.",
                        WingsConfig.SAFE_LANDING),
                setting("Fall protection time (s)", "Maximum seconds of fall protection. Landing ends protection.",
                        WingsConfig.FALL_GRACE),
                setting("Roll cooldown (s)", "Minimum seconds between barrel rolls.", WingsConfig.SPRINT_COOLDOWN),
                setting("Sprint stamina multiplier", "Continuous drain multiplier while airborne with forward and sprint held.",
                        WingsConfig.SPRINT_DRAIN),
                setting("Sprint speed multiplier", "Sustained speed multiplier while flying forwards with sprint held.",
                        WingsConfig.SPRINT_SPEED),
                setting("Roll stamina cost", "Extra stamina spent when a barrel roll starts.", WingsConfig.ROLL_COST),
                setting("Roll duration (s)", "Seconds for one full character rotation.", WingsConfig.ROLL_DURATION),
                setting("Roll burst speed", "Initial forward velocity of a barrel roll, in blocks per tick.",
                        WingsConfig.ROLL_SPEED)));
    }
}
