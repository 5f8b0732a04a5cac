// Stand-in for NeoForge's mod loading (not NeoForge's code): finds each mod by its
// META-INF/neoforge.mods.toml, constructs its @Mod class with a mod bus and a ModContainer,
// registers its @EventBusSubscriber classes, fills the registries, collects attributes, payloads
// and creative tab contents, and loads its COMMON and CLIENT configs.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<BuildCreativeModeTabContentsEvent> TABS = new ArrayList<>();

    private ModLoader() {}

    /** What each creative tab shows, as the mods filled it. */
    public static List<BuildCreativeModeTabContentsEvent> getCreativeTabs() {
        return TABS;
    }

    /** Loads every mod on the classpath once per run; later calls return the same mods. */
    public static synchronized List<ModContainer> loadMods(Dist dist, Path configDir) {
        if (!MODS.isEmpty()) return MODS;
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                for (String modId : modIds(toml)) MODS.add(construct(modId, classesBeside(toml), dist, loader));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModContainer mod : MODS) {
            IEventBus bus = mod.getEventBus();
            // Only these three registries get a RegisterEvent in this stub, while NeoForge posts
            // one for every registry, so a handler waiting on any other registry is never called
            // here.
            bus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
            bus.post(new RegisterEvent(Registries.SOUND_EVENT, BuiltInRegistries.SOUND_EVENT));
            bus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
            bus.post(new EntityAttributeCreationEvent());
            bus.post(new RegisterPayloadHandlersEvent());
            for (ResourceKey<net.minecraft.world.item.CreativeModeTab> tab : CreativeModeTabs.ALL) TABS.add(bus.post(new BuildCreativeModeTabContentsEvent(tab)));
        }
        // This loader loads only COMMON configs, plus CLIENT ones on the client; NeoForge also
        // loads STARTUP configs early and SERVER configs when a server starts, and this code loads
        // neither.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        if (dist == Dist.CLIENT) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
        return MODS;
    }

    private static List<String> modIds(URL toml) throws IOException {
        try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            return mods.stream().map(m -> (String) m.get("modId")).toList();
        }
    }

    /** The class names in the jar or folder that holds the toml. */
    private static List<String> classesBeside(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
            // A mod run from its build keeps classes and resources in sibling folders.
            Path classes = Files.isDirectory(root.resolveSibling("classes")) ? root.resolveSibling("classes") : root;
            try (Stream<Path> files = Files.walk(classes)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(classes.relativize(p).toString()));
            }
        }
        return names.stream().map(n -> n.replace('\\', '/').replace(".class", "").replace('/', '.'))
                .filter(n -> !n.equals("module-info")).toList();
    }

    private static ModContainer construct(String modId, List<String> classNames, Dist dist, ClassLoader loader) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        List<Class<?>> subscribers = new ArrayList<>();
        Class<?> entry = null;
        for (String name : classNames) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) entry = cls;
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(dist)) {
                subscribers.add(cls);
            }
        }
        if (entry == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        try {
            // The stub accepts only a public constructor taking exactly (IEventBus, ModContainer),
            // whereas NeoForge also accepts other parameter sets, such as one with a Dist or none
            // at all.
            entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modId + " has no (IEventBus, ModContainer) constructor", e);
        }
        for (Class<?> cls : subscribers) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
        }
        LOGGER.info("Loaded mod {} ({} event subscribers)", modId, subscribers.size());
        return container;
    }
}
