/*
 * Declares typed settings through a builder, keeps their live values in memory, and mirrors them
 * to a sectioned key = value text file. Builder calls record each setting's dotted path, its
 * queued comment lines and its default into an entry list, and configure hands that list to the
 * spec. load parses the file into a flat map of dotted keys to literals. Each value's coerce then
 * accepts or rejects its raw literal, and the whole file is rewritten from the declared entries.
 * Values are read with get and changed with set; save writes only once load has recorded a path.
 */
package com.lornetec.config;

import com.lornetec.HunterMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A small, dependency-free stand-in for Forge's {@code ForgeConfigSpec}: a {@link Builder}
 * that declares settings with {@code comment}/{@code push}/{@code pop}/{@code define}, a
 * spec that loads/saves them as a UTF-8 TOML-style file, and {@code ConfigValue}s that
 * are read via {@code .get()}.
 *
 * <p>{@link #load} records the file; calling it again re-reads the file and applies its values.
 */
public final class FabricConfigSpec {

    /** One declared setting — what the file is written from, and what reading coerces against. */
    private static final class Entry {
        /**
         * Full dotted key such as a.b.c, also used to look up the map that parse returns.
         */
        final String path;
        /**
         * Lines queued by comment before this setting's define, written as # lines above its key.
         */
        final List<String> comment;
        final ConfigValue<?> value;

        Entry(String path, List<String> comment, ConfigValue<?> value) {
            this.path = path;
            this.comment = comment;
            this.value = value;
        }
    }

    /**
     * Declaration order, shared with the Builder that filled it; render keeps this order except
     * that top-level keys move first.
     */
    private final List<Entry> entries;
    /** Null until {@link #load} is called — an unloaded spec still holds valid defaults. */
    private Path file;

    private FabricConfigSpec(List<Entry> entries) {
        this.entries = entries;
    }

    /** A single value, shaped like the Forge {@code ConfigValue} API. */
    public static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        /**
         * Starts at the default and changes only through set, including when load adopts a coerced
         * file value.
         */
        T current;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.current = defaultValue;
        }

        public T get() {
            return current;
        }

        public void set(T v) {
            this.current = v;
        }

        /** Coerce whatever the file parsed out into {@code T}, or null to leave the value unchanged. */
        @SuppressWarnings("unchecked")
        T coerce(Object raw) {
            // Used for plain string settings: only a raw value of the default's runtime class is
            // taken, so an unquoted 5 (parsed as a Double) is rejected for a String setting. The
            // default must be non-null, since getClass is called on it.
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        String write() {
            // Strings are quoted and escaped so literal reads them back as text; other values use
            // toString, so an Integer 5 is written as 5 and reads back as the Double 5.0.
            return current instanceof String s ? quote(s) : String.valueOf(current);
        }
    }

    /** A boolean value. */
    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) {
            super(path, def);
        }

        @Override
        Boolean coerce(Object raw) {
            // Accepts real booleans and the words true and false in any case; anything else, such
            // as 1 or yes, gives null and the value stays as it was.
            if (raw instanceof Boolean b) {
                return b;
            }
            if (raw instanceof String s) {
                if (s.equalsIgnoreCase("true")) {
                    return Boolean.TRUE;
                }
                if (s.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }
            }
            return null;
        }
    }

    /** An integer value clamped to {@code min..max}, like Forge's {@code defineInRange}. */
    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int def, int min, int max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer coerce(Object raw) {
            Number n = asNumber(raw);
            // Truncates toward zero before clamping: with range 1..10, 12.7 becomes 12 and then
            // 10, and "3.9" becomes 3.
            return n == null ? null : Math.max(min, Math.min(max, n.intValue()));
        }
    }

    /** A double value clamped to {@code min..max}. */
    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double def, double min, double max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Double coerce(Object raw) {
            Number n = asNumber(raw);
            // Clamps without rounding: with range 0.0..1.0, 1.5 becomes 1.0 and -2 becomes 0.0.
            return n == null ? null : Math.max(min, Math.min(max, n.doubleValue()));
        }
    }

    /** An enum value, stored as its name. */
    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(String path, E def, Class<E> type) {
            super(path, def);
            this.type = type;
        }

        @Override
        E coerce(Object raw) {
            if (type.isInstance(raw)) {
                return type.cast(raw);
            }
            if (raw instanceof String s) {
                // Compares the trimmed text with each constant name, ignoring case, so " fast "
                // selects FAST; if nothing matches, the result is null.
                for (E c : type.getEnumConstants()) {
                    if (c.name().equalsIgnoreCase(s.trim())) {
                        return c;
                    }
                }
            }
            return null;
        }

        @Override
        String write() {
            // Quoted so that literal returns the name as a String instead of trying to parse it.
            return quote(current.name());
        }
    }

    /**
     * Accepts any Number, or a trimmed string that parses as a double; any other input gives null,
     * which callers treat as no change.
     */
    private static Number asNumber(Object raw) {
        if (raw instanceof Number n) {
            return n;
        }
        if (raw instanceof String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * Forge-shaped builder: {@link #comment}/{@link #define}/{@link #configure} read the same
     * way as Forge's.
     */
    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();
        private final Deque<String> section = new ArrayDeque<>();
        /**
         * Comment lines waiting for the next define; add gives this list to the new entry and
         * starts a fresh one, so comments never carry over to a second setting.
         */
        private List<String> pending = new ArrayList<>();

        public Builder comment(String... lines) {
            pending.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String name) {
            section.addLast(name);
            // Comments queued before a push are dropped here rather than attached to the section
            // or its first setting.
            pending = new ArrayList<>();
            return this;
        }

        public Builder pop() {
            // A pop with no open section does nothing, so an extra pop cannot throw.
            if (!section.isEmpty()) {
                section.removeLast();
            }
            return this;
        }

        private String pathOf(String name) {
            // After push("a") and push("b"), the name c becomes a.b.c.
            return section.isEmpty() ? name : String.join(".", section) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(String name, V v) {
            // The section stack is unchanged since the value was built, so the entry and the value
            // carry the same path.
            entries.add(new Entry(pathOf(name), pending, v));
            pending = new ArrayList<>();
            return v;
        }

        public BooleanValue define(String name, boolean def) {
            return add(name, new BooleanValue(pathOf(name), def));
        }

        public ConfigValue<String> define(String name, String def) {
            return add(name, new ConfigValue<>(pathOf(name), def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(name, new IntValue(pathOf(name), def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(name, new DoubleValue(pathOf(name), def, min, max));
        }

        @SuppressWarnings("unchecked")
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(name, new EnumValue<>(pathOf(name), def, (Class<E>) def.getClass()));
        }

        /** Forge-shaped: the factory gets the builder and fills in its own {@code ConfigValue} fields. */
        public <T> Pair<T, FabricConfigSpec> configure(Function<Builder, T> factory) {
            T holder = factory.apply(this);
            // The spec keeps the builder's own entry list, not a copy.
            return Pair.of(holder, new FabricConfigSpec(entries));
        }
    }

    /**
     * Read {@code path} if it exists and adopt its values, then (re)write the file so it holds
     * every declared setting with its comment.
     */
    public void load(Path path) {
        // Stored before reading so that save, now and in later calls, has a target even when the
        // file does not exist yet.
        this.file = path;
        try {
            if (Files.exists(path)) {
                // If the file is absent, nothing is applied and save writes out the defaults.
                apply(parse(Files.readAllLines(path, StandardCharsets.UTF_8)));
            }
            // Runs after apply, so the rewritten file holds adopted and clamped values and every
            // declared key; undeclared keys from the file are not written back. If reading throws,
            // this call is skipped.
            save();
        } catch (IOException e) {
            HunterMod.LOGGER.warn("Couldn't read {} — using defaults: {}", path, e.toString());
        }
    }

    private void apply(Map<String, Object> parsed) {
        for (Entry e : entries) {
            Object raw = parsed.get(e.path);
            // A key missing from the file keeps the setting's current value.
            if (raw == null) {
                continue;
            }
            applyOne(e.value, raw);
        }
    }

    private static <T> void applyOne(ConfigValue<T> v, Object raw) {
        T coerced = v.coerce(raw);
        // A null from coerce marks unusable input and leaves the value unchanged.
        if (coerced != null) {
            v.set(coerced);
        }
    }

    public void save() {
        // Before load there is no target, so save returns without writing.
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, render(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            HunterMod.LOGGER.warn("Couldn't write {}: {}", file, e.toString());
        }
    }

    private String render() {
        StringBuilder out = new StringBuilder(8192);
        // Starts as null so the first entry always counts as a section change; for a top-level key
        // this records the empty section and writes no header.
        String section = null;
        // Top-level settings go first: no header leads back out of a section, so one written
        // after a section would read back inside it.
        List<Entry> ordered = new ArrayList<>(entries);
        // false sorts before true, so dotless paths come first; List.sort is stable, so
        // declaration order holds within each group.
        ordered.sort(Comparator.comparing(e -> e.path.indexOf('.') >= 0));
        for (Entry e : ordered) {
            int dot = e.path.lastIndexOf('.');
            // Splits at the last dot: a.b.c goes under the header [a.b] with the key c.
            String sec = dot < 0 ? "" : e.path.substring(0, dot);
            String key = dot < 0 ? e.path : e.path.substring(dot + 1);
            // A section declared in two separate runs gets its header written twice; parse simply
            // switches to that section again, so the values still read back correctly.
            if (!sec.equals(section)) {
                section = sec;
                if (!sec.isEmpty()) {
                    out.append('\n').append('[').append(sec).append("]\n");
                }
            }
            for (String line : e.comment) {
                out.append("# ").append(line).append('\n');
            }
            out.append(key).append(" = ").append(e.value.write()).append('\n');
        }
        return out.toString();
    }

    private static Map<String, Object> parse(List<String> lines) {
        Map<String, Object> out = new LinkedHashMap<>();
        String section = "";
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A bracketed line sets the prefix for every key that follows: [a.b] followed by c = 1
            // stores a.b.c.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            // Splits at the first equals sign, so a quoted value may itself contain =.
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.isEmpty()) {
                continue;
            }
            // If a key appears twice in the file, the later value replaces the earlier one.
            out.put(section.isEmpty() ? key : section + "." + key, literal(value));
        }
        return out;
    }

    private static Object literal(String value) {
        // Quoted text is unescaped and kept as a String; other text is tried as true or false,
        // then as a double, and is otherwise returned as the bare string.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1)
                    .replace("\\\"", "\"").replace("\\\\", "\\");
        }
        if (value.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (value.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        try {
            // Every unquoted number becomes a Double; IntValue and DoubleValue convert it during
            // coerce.
            return Double.valueOf(value);
        } catch (NumberFormatException ignored) {
            return value;
        }
    }

    private static String quote(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes "a\"b".
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
