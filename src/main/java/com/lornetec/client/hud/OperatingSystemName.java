package com.lornetec.client.hud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves the current operating-system username for the jumpscare card's
 * "Hello …" greeting.
 *
 * <p>Takes the final path segment of {@code user.home} if that is an
 * existing directory; otherwise falls back to the {@code user.name} system
 * property, then null. Nothing is sent anywhere.
 */
public final class OperatingSystemName {

    private static String cached;
    private static boolean resolved;

    private OperatingSystemName() {}

    /** Best-effort OS username, memoized. Null if no reliable value exists. */
    public static String get() {
        // The flag, not the cached value, marks completion, so a null result is also remembered
        // and resolve runs once.
        if (!resolved) {
            resolved = true;
            cached = resolve();
        }
        return cached;
    }

    private static String resolve() {
        String fromProfile = folderName(System.getProperty("user.home"));
        String fromProp = clean(System.getProperty("user.name"));
        // The home folder's name takes priority over user.name.
        return fromProfile != null ? fromProfile : fromProp;
    }

    private static String folderName(String home) {
        if (home == null || home.isBlank()) return null;
        try {
            Path p = Paths.get(home);
            if (!Files.isDirectory(p)) return null;
            Path leaf = p.getFileName();
            return leaf == null ? null : clean(leaf.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /** Trim whitespace and reject empty / overly long values. */
    private static String clean(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        // Values longer than 24 characters are rejected so the greeting stays short.
        if (s.isEmpty() || s.length() > 24) return null;
        return s;
    }
}
