// Stand-in for NeoForge 21.1's ModConfigSpec: a config layout built with a Builder, with values read from the loaded TOML.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, String> levelComments;
    @Nullable
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, String> levelComments) {
        this.specs = Collections.unmodifiableMap(specs);
        this.levelComments = Collections.unmodifiableMap(levelComments);
    }

    @Override
    public boolean isEmpty() {
        return specs.isEmpty();
    }

    public boolean isLoaded() {
        return loadedConfig != null;
    }

    // Puts the spec's comments back on the loaded values, so a later save writes them.
    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        this.loadedConfig = config;
        if (config != null) applyComments(config.config());
    }

    private void applyComments(CommentedConfig config) {
        levelComments.forEach((path, comment) -> {
            if (config.get(path) instanceof UnmodifiableConfig)
                config.setComment(path, " " + comment.replace("\n", "\n "));
        });
        specs.forEach((path, spec) -> config.setComment(path, spec.fileComment()));
    }

    // Writes the in-memory values to the file the config was loaded from.
    public void save() {
        if (loadedConfig == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        loadedConfig.save();
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        return correct(config, null) == 0;
    }

    @Override
    public void correct(CommentedConfig config) {
        correct(config, config);
    }

    // Counts the entries that need a change. With a target, the target is rebuilt in spec order
    // with the spec's comments: kept values (numbers widened to the spec's type), defaults for
    // missing or invalid ones, unknown entries dropped.
    private int correct(UnmodifiableConfig config, @Nullable CommentedConfig target) {
        int changes = unknownEntries(config, List.of());
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<List<String>, ValueSpec> entry : specs.entrySet()) {
            ValueSpec spec = entry.getValue();
            Object raw = find(config, entry.getKey());
            Object value = spec.convert(raw);
            if (!spec.test(value)) {
                if (target != null && raw != null)
                    LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.",
                            String.join(".", entry.getKey()), raw, spec.getDefault());
                value = spec.getDefault();
                changes++;
            } else if (!value.equals(raw)) {
                changes++;
            }
            values.put(entry.getKey(), value);
        }
        if (target != null) {
            target.clear();
            target.clearComments();
            values.forEach(target::set);
            applyComments(target);
        }
        return changes;
    }

    @Nullable
    private static Object find(UnmodifiableConfig config, List<String> path) {
        Object current = config;
        for (String key : path) {
            if (!(current instanceof UnmodifiableConfig level)) return null;
            current = level.getRaw(Collections.singletonList(key));
        }
        return current;
    }

    private int unknownEntries(UnmodifiableConfig config, List<String> parent) {
        int unknown = 0;
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            List<String> path = new ArrayList<>(parent);
            path.add(entry.getKey());
            if (specs.containsKey(path)) continue;
            if (entry.getRawValue() instanceof UnmodifiableConfig level && isSection(path)) unknown += unknownEntries(level, path);
            else {
                if (LOGGER.isDebugEnabled()) LOGGER.debug("Unknown config entry {}", String.join(".", path));
                unknown++;
            }
        }
        return unknown;
    }

    private boolean isSection(List<String> path) {
        return specs.keySet().stream().anyMatch(key -> key.size() > path.size() && key.subList(0, path.size()).equals(path));
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        @Nullable
        private String comment;
        @Nullable
        private String translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) levelComments.put(List.copyOf(currentPath), comment);
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size())
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue), Boolean.class, defaultValue, null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue), defaultValue.getClass(), defaultValue, null);
        }

        /**
         * Ranges exist only for int and double in this stub, while NeoForge's Builder also defines
         * long ranges, enums and lists.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue), Integer.class, defaultValue,
                    new Range<>(Integer.class, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue), Double.class, defaultValue,
                    new Range<>(Double.class, min, max));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value, Class<?> type, Object defaultValue, @Nullable Range<?> range) {
            if (specs.containsKey(value.getPath()))
                throw new IllegalArgumentException("Duplicate config value " + String.join(".", value.getPath()));
            ValueSpec spec = new ValueSpec(type, defaultValue, range, comment, translation);
            if (!spec.test(defaultValue))
                throw new IllegalArgumentException("Default value of " + String.join(".", value.getPath()) + " is not valid");
            specs.put(value.getPath(), spec);
            values.add(value);
            comment = null;
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(specs), new LinkedHashMap<>(levelComments));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ValueSpec {
        private final Class<?> type;
        private final Object defaultValue;
        @Nullable
        private final Range<?> range;
        @Nullable
        private final String comment;
        @Nullable
        private final String translationKey;

        private ValueSpec(Class<?> type, Object defaultValue, @Nullable Range<?> range, @Nullable String comment,
                @Nullable String translationKey) {
            this.type = type;
            this.defaultValue = defaultValue;
            this.range = range;
            this.comment = comment;
            this.translationKey = translationKey;
        }

        @Nullable
        public String getComment() {
            return comment;
        }

        @Nullable
        public String getTranslationKey() {
            return translationKey;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public Object getDefault() {
            return defaultValue;
        }

        public boolean test(@Nullable Object value) {
            return type.isInstance(value) && (range == null || range.test(value));
        }

        // TOML numbers come back as Integer, Long or Double; widen or narrow them to the spec's type.
        @Nullable
        Object convert(@Nullable Object raw) {
            if (raw instanceof Number number && !type.isInstance(raw)) {
                if (type == Double.class) return number.doubleValue();
                if (type == Integer.class && (raw instanceof Long || raw instanceof Short || raw instanceof Byte)
                        && number.longValue() == number.intValue()) return number.intValue();
                if (type == Long.class && (raw instanceof Integer || raw instanceof Short || raw instanceof Byte))
                    return number.longValue();
            }
            return raw;
        }

        String fileComment() {
            StringBuilder out = new StringBuilder();
            if (comment != null) for (String line : comment.split("\n")) out.append(' ').append(line).append('\n');
            out.append(" Default: ").append(defaultValue);
            if (range != null) out.append("\n Range: ").append(range);
            return out.toString();
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<? extends V> type;
        private final V min;
        private final V max;

        private Range(Class<V> type, V min, V max) {
            this.type = type;
            this.min = min;
            this.max = max;
        }

        public Class<? extends V> getClazz() {
            return type;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        public boolean test(Object value) {
            if (!type.isInstance(value)) return false;
            V checked = type.cast(value);
            return checked.compareTo(min) >= 0 && checked.compareTo(max) <= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        @Nullable
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return built().specs.get(path);
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // Reads the loaded config on every call, whereas NeoForge caches the value until the
            // config reloads.
            return (T) loaded().config().get(path);
        }

        // Changes the value in memory only; save() writes it.
        public void set(T value) {
            loaded().config().set(path, value);
        }

        public void save() {
            built().save();
        }

        private ModConfigSpec built() {
            if (spec == null) throw new IllegalStateException("Cannot get config value before spec is built");
            return spec;
        }

        private ILoadedConfig loaded() {
            ILoadedConfig config = built().loadedConfig;
            if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return config;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
