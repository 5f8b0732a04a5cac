// Stand-in for NeoForge's config API (not NeoForge's code), written from the mod's calls: typed values read from and written to a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    /** The file this spec was loaded from; null while unloaded. */
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Reads the file (a missing file reads as empty). A missing, wrong-typed or out-of-range value
     * is reset to its default, and the file is then written back with every value and comment.
     */
    public synchronized void load(Path file) {
        boolean reset = !Files.exists(file);
        CommentedConfig read = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> value : values) {
            reset |= !value.load(read.getRaw(value.path));
        }
        this.file = file;
        if (reset) {
            save();
        }
    }

    /** Forgets the file; every value reads its default again. */
    public synchronized void unload() {
        file = null;
        values.forEach(ConfigValue::reset);
    }

    /** Writes the file at once. Before loading there is no file, so nothing is written. */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.stored());
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach(out::setComment);
        new TomlWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final String comment;
        final T defaultValue;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * NeoForge throws when a value is read before its file is loaded; this stand-in returns the
         * default instead, since the mod's static code and tests read values before a world starts.
         */
        public T get() {
            return value;
        }

        /** Changes the value in memory; the spec's save() writes it to the file. */
        public void set(T value) {
            this.value = value;
        }

        /** The value read from the file, or null when it is missing, of the wrong type or out of range. */
        @SuppressWarnings("unchecked")
        T accept(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object stored() {
            return value;
        }

        boolean load(Object raw) {
            T read = accept(raw);
            value = read != null ? read : defaultValue;
            return read != null;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer accept(Object raw) {
            // TOML integers parse as Integer or Long.
            if (raw instanceof Integer || raw instanceof Long) {
                long v = ((Number) raw).longValue();
                return v >= min && v <= max ? (int) v : null;
            }
            return null;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double accept(Object raw) {
            if (raw instanceof Number n) {
                double v = n.doubleValue();
                return v >= min && v <= max ? v : null;
            }
            return null;
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, String comment, E defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        E accept(Object raw) {
            if (raw instanceof String name) {
                try {
                    return Enum.valueOf(defaultValue.getDeclaringClass(), name);
                } catch (IllegalArgumentException unknown) {
                    return null;
                }
            }
            return null;
        }

        @Override
        Object stored() {
            return get().name();
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        /** Set by comment(), taken by the next push or define. */
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            String text = takeComment();
            if (text != null) {
                sectionComments.put(List.copyOf(section), text);
            }
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), takeComment(), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), takeComment(), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), takeComment(), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), takeComment(), defaultValue));
        }

        /** Hands this builder to the factory, then builds the spec from what it defined. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> factory) {
            T holder = factory.apply(this);
            return Pair.of(holder, build());
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment() {
            String text = comment;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
