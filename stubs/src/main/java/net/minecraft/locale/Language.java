// Stand-in for Minecraft 1.21.1's host API (not the game's code): the en_us lines of every
// assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> lines;

    private Language(Map<String, String> lines) {
        this.lines = lines;
    }

    /**
     * Loaded once, on the first call, and always holds the en_us lines. In the game the instance
     * is injected and follows the chosen language.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(loadAll());
        return instance;
    }

    private static Map<String, String> loadAll() {
        Map<String, String> lines = new HashMap<>();
        try {
            // Each mod jar keeps its own file under its namespace; the lang index lists them.
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : listNamespaces(root)) {
                    URL file = Language.class.getClassLoader().getResource("assets/" + namespace + "/lang/en_us.json");
                    if (file == null) continue;
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> lines.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return lines;
    }

    /** The folder names under an assets/ root, in a directory or a jar. */
    public static Set<String> listNamespaces(URL root) throws IOException {
        Set<String> names = new TreeSet<>();
        if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(e -> e.getName().split("/"))
                        .filter(parts -> parts.length > 2 && parts[0].equals("assets"))
                        .forEach(parts -> names.add(parts[1]));
            }
        } else {
            try (var dirs = Files.list(Path.of(URI.create(root.toString())))) {
                dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
            }
        }
        return names;
    }

    public String getOrDefault(String key) {
        return lines.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return lines.containsKey(key);
    }
}
