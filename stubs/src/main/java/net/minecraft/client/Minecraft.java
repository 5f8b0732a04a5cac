// Stand-in for Minecraft 1.21.1's client (not the game's code): the client of the integrated game,
// on the host's one thread. Nothing is shown in a window: a frame is recorded as lines of text.
// The host creates it with the game folder, has the loader call registerClientContent with the
// mod bus, connects it to the server's connection and the terrain it shares with the server,
// and then ticks it after each server tick; it presses keys, types and clicks into the open screen,
// and asks for frames.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.StandInTerrain;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The GUI-scaled size of the (absent) window. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private StandInTerrain terrain;
    private final ResourceManager resourceManager = location -> Optional
            .ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()))
            .map(Resource::new);
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private ClientPacketListener connection;
    private int mouseX = -1;
    private int mouseY = -1;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The terrain the client's level shares with the integrated server. */
    public StandInTerrain terrain() {
        return terrain;
    }

    /**
     * Posts the client's mod-bus registrations (renderers, HUD layers, key bindings) and builds the
     * renderers; the loader calls it once with each mod's bus.
     */
    public void registerClientContent(IEventBus modBus) {
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        modBus.post(new RegisterGuiLayersEvent(gui.getLayers()));
        modBus.post(new RegisterKeyMappingsEvent(options));
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Runs the task on the client thread at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A screen that pauses the game is open. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** Shows the screen (laid out at the GUI size) in place of the current one; null closes it. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * Joins the world behind the connection, whose terrain the client level shares; the login packet
     * makes the level and the player.
     */
    public void connect(Connection serverConnection, StandInTerrain terrain) {
        this.terrain = terrain;
        connection = new ClientPacketListener(this, serverConnection);
    }

    /**
     * One client tick: the server's packets, the queued tasks, ClientTickEvent.Pre, the screen and
     * the HUD, the world (unless paused), the sounds, ClientTickEvent.Post.
     */
    public void tick() {
        if (connection != null) connection.getConnection().handleInbound(connection);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        boolean paused = isPaused();
        if (screen != null) screen.tick();
        gui.tick(paused);
        if (level != null && !paused) {
            if (player != null) player.tick();
            level.tickEntities();
        }
        soundManager.tick(paused);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the world: LoggingOut is posted while the player and level are still there. */
    public void disconnect() {
        if (connection == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection.getConnection().disconnect();
        connection = null;
        setScreen(null);
        level = null;
        player = null;
        gameMode = null;
        soundManager.stop();
    }

    /** A key pressed and released (GLFW code, e.g. 79 for O, 256 for Escape): to the open screen, else to the key bindings. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        } else {
            KeyMapping.click(keyCode);
        }
    }

    /** Text typed into the open screen, character by character. */
    public void typeText(String text) {
        if (screen == null) return;
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** A left click at GUI coordinates into the open screen; the pointer stays there. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseClicked(x, y, 0);
    }

    /**
     * Renders a frame and returns what it drew: each entity that has a renderer (vertices per render
     * type), the camera angles and field of view after the ViewportEvents, the HUD, then the screen.
     */
    public List<String> renderFrame(float partialTick) {
        List<String> out = new ArrayList<>();
        if (level != null && player != null) {
            for (Entity entity : level.getAllEntities()) {
                EntityRenderer<?> renderer = renderers.get(entity.getType());
                if (renderer != null) out.add(renderEntity(renderer, entity, partialTick));
            }
            float yaw = Mth.lerp(partialTick, player.yRotO, player.getYRot());
            float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(partialTick, yaw, pitch, 0.0F));
            ViewportEvent.ComputeFov fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, options.fov));
            out.add(String.format(Locale.ROOT, "camera yaw %.1f pitch %.1f roll %.1f fov %.1f",
                    angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV()));
        }
        DeltaTracker delta = runsNormally -> partialTick;
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (level != null) gui.render(graphics, delta);
        out.add("gui:");
        graphics.lines().forEach(line -> out.add("  " + line));
        if (screen != null) {
            GuiGraphics screenGraphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
            screen.render(screenGraphics, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(false));
            out.add("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\":");
            screenGraphics.lines().forEach(line -> out.add("  " + line));
        }
        return out;
    }

    /** Draws one entity relative to the camera (the player's eyes), counting the vertices of each render type. */
    @SuppressWarnings("unchecked")
    private String renderEntity(EntityRenderer<?> renderer, Entity entity, float partialTick) {
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY());
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) (x - player.getX()), (float) (y - player.getEyeY()), (float) (z - player.getZ()));
        Map<RenderType, int[]> counts = new LinkedHashMap<>();
        MultiBufferSource buffers = type -> counter(counts.computeIfAbsent(type, t -> new int[1]));
        BlockPos pos = BlockPos.containing(x, y + entity.getEyeHeight(), z);
        int light = level.getBrightness(LightLayer.BLOCK, pos) << 4 | level.getBrightness(LightLayer.SKY, pos) << 20;
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        ((EntityRenderer<Entity>) renderer).render(entity, yaw, partialTick, poseStack, buffers, light);
        StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "entity %s #%d at %.1f %.1f %.1f:",
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), entity.getId(), x, y, z));
        if (counts.isEmpty()) line.append(" nothing drawn");
        counts.forEach((type, count) -> line.append(' ').append(count[0]).append(" vertices, ").append(type.name())
                .append(" texture ").append(type.texture()).append(';'));
        if (line.charAt(line.length() - 1) == ';') line.setLength(line.length() - 1);
        return line.toString();
    }

    private static VertexConsumer counter(int[] count) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                count[0]++;
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) { return this; }

            @Override
            public VertexConsumer setUv(float u, float v) { return this; }

            @Override
            public VertexConsumer setOverlay(int packedOverlay) { return this; }

            @Override
            public VertexConsumer setLight(int packedLight) { return this; }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
    }
}
