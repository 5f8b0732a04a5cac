// Stand-in for the host program (not the game's code): loads the mods as NeoForge would and runs an
// integrated world with one player, the server and the client taking turns on this one thread.
// The launcher drives it from typed lines; the tests drive it directly.
package standin;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

public final class IntegratedGame {
    private static final long SEED = 20261217L;
    private static Minecraft client;

    private final Path gameDir;
    private final String playerName;
    private MinecraftServer server;
    private ServerPlayer player;
    private int chatSeen;

    /** Loads the mods on the first game of this run; each game reads its own config folder. */
    public IntegratedGame(Path gameDir, String playerName) {
        this.gameDir = gameDir;
        this.playerName = playerName;
        Path config = gameDir.resolve("config");
        synchronized (IntegratedGame.class) {
            if (client == null) {
                client = new Minecraft(gameDir);
                for (ModContainer mod : ModLoader.loadMods(Dist.CLIENT, config)) client.registerClientContent(mod.getEventBus());
            } else {
                for (ModConfig.Type type : List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
                    ConfigTracker.INSTANCE.unloadConfigs(type);
                    ConfigTracker.INSTANCE.loadConfigs(type, config);
                }
            }
        }
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    public Minecraft client() { return client; }

    public Path worldDir() { return gameDir.resolve("saves").resolve("world"); }

    /** Opens the world (its server config first), starts the server and joins it as the player. */
    public void startWorld() {
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir().resolve("serverconfig"));
        server = new MinecraftServer(gameDir, worldDir(), SEED);
        server.start();
        login();
    }

    /** The player joins the running server. */
    public void login() {
        Connection connection = new Connection();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, server.overworld(), new GameProfile(id, playerName));
        server.getPlayerList().placeNewPlayer(connection, player);
        client.connect(connection, server.overworld().terrain());
        chatSeen = client.gui.getChat().getMessages().size();
        client.tick();
    }

    /** The player leaves while the server runs on, as on a server with others. */
    public void logout() {
        client.disconnect();
        server.getPlayerList().remove(player);
    }

    /** Leaves the world: the client disconnects, the server stops and saves. */
    public void stopWorld() {
        if (server == null) return;
        client.disconnect();
        server.stopServer();
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        server = null;
        player = null;
    }

    public void restart() {
        stopWorld();
        startWorld();
    }

    public void save() {
        server.saveAll();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public void chat(String text) {
        server.execute(() -> player.connection.handleChat(text));
        tick(1);
    }

    public void command(String command) {
        server.execute(() -> player.connection.handleChatCommand(command));
        tick(1);
    }

    /** Sets the time of day (0 is sunrise, 13000 night). */
    public void time(long dayTime) {
        server.overworld().setDayTime(dayTime);
    }

    /**
     * Walks the player on its own legs: forward (negative: back) and right (negative: left) in
     * blocks, jumping up ledges, until it has gone that far or is stuck.
     */
    public void walk(double forward, double right, boolean sprint) {
        double distance = Math.sqrt(forward * forward + right * right);
        if (distance < 1.0E-3) return;
        player.setSprinting(sprint);
        double start = 0;
        for (int t = 0; t < distance * 10 + 20 && start < distance; t++) {
            player.zza = (float) (forward / distance);
            player.xxa = (float) (-right / distance);
            player.setSpeed((float) player.getAttributeValue(Attributes.MOVEMENT_SPEED) * (sprint ? 1.3F : 1.0F));
            if (player.horizontalCollision && player.onGround()) player.setJumping(true);
            double x = player.getX(), z = player.getZ();
            tick(1);
            start += Math.sqrt((player.getX() - x) * (player.getX() - x) + (player.getZ() - z) * (player.getZ() - z));
        }
        player.zza = 0;
        player.xxa = 0;
        player.setSprinting(false);
        tick(1);
    }

    public void teleport(double x, double y, double z) {
        player.teleportTo(x, y, z);
        tick(1);
    }

    /** Faces the given yaw (0 is south, 90 west) and pitch (positive: down). */
    public void turn(float yaw, float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);
        player.yBodyRot = yaw;
        tick(1);
    }

    /** Turns the player's eyes to a point. */
    public void face(double x, double y, double z) {
        double dx = x - player.getX(), dy = y - player.getEyeY(), dz = z - player.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
        turn(yaw, pitch);
    }

    public void give(String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) throw new IllegalArgumentException("No such item: " + itemId);
        player.getInventory().add(new ItemStack(item, count));
        tick(1);
    }

    public void select(int slot) {
        player.getInventory().selected = slot;
        tick(1);
    }

    /** Uses the held item: first on the client, then, as the game sends it, on the server. */
    public void use() {
        client.gameMode.useItem(client.player, InteractionHand.MAIN_HAND);
        server.execute(() -> player.connection.handleUseItem(InteractionHand.MAIN_HAND));
        tick(1);
    }

    /**
     * Hits the living thing the player looks at within reach, with its own attack damage plus the
     * held item's.
     */
    public boolean attack() {
        Vec3 eye = player.getEyePosition();
        Vec3 reach = player.getLookAngle().scale(4.0);
        LivingEntity target = null;
        for (double t = 0; t <= 1.0 && target == null; t += 0.025) {
            Vec3 point = eye.add(reach.scale(t));
            for (LivingEntity living : server.overworld().getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(0.3))) {
                if (living != player) target = living;
            }
        }
        if (target == null) return false;
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        for (ItemAttributeModifiers.Entry e : player.getMainHandItem().isEmpty() ? List.<ItemAttributeModifiers.Entry>of()
                : player.getMainHandItem().getItem().getDefaultAttributeModifiers().modifiers()) {
            if (e.attribute() == Attributes.ATTACK_DAMAGE) damage += (float) e.modifier().amount();
        }
        LivingEntity hit = target;
        float amount = damage;
        server.execute(() -> {
            player.swing(InteractionHand.MAIN_HAND);
            hit.hurt(player.damageSources().playerAttack(player), amount);
        });
        tick(1);
        return true;
    }

    public void key(int glfwCode) {
        client.pressKey(glfwCode);
        tick(1);
    }

    public void type(String text) {
        client.typeText(text);
        tick(1);
    }

    public void click(int x, int y) {
        client.click(x, y);
        tick(1);
    }

    public boolean place(String blockName, BlockPos pos) {
        Block block = Blocks.BY_NAME.get(blockName.replace("minecraft:", ""));
        if (block == null) throw new IllegalArgumentException("No such block: " + blockName);
        boolean[] placed = new boolean[1];
        server.execute(() -> placed[0] = player.connection.handlePlaceBlock(pos, block.defaultBlockState()));
        tick(1);
        return placed[0];
    }

    public boolean breakBlock(BlockPos pos) {
        boolean[] broken = new boolean[1];
        server.execute(() -> broken[0] = player.connection.handleBreakBlock(pos));
        tick(1);
        return broken[0];
    }

    /** What the client draws now: entities, camera, HUD and the open screen. */
    public List<String> frame() {
        return client.renderFrame(1.0F);
    }

    /** The player, its effects, the time and the entities around, as the host sees them. */
    public List<String> status() {
        List<String> out = new ArrayList<>();
        out.add(String.format("%s at %.1f %.1f %.1f facing %.0f/%.0f, health %.1f/%.1f, day time %d",
                playerName, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                player.getHealth(), player.getMaxHealth(), server.overworld().getDayTime()));
        player.getActiveEffects().forEach(effect -> out.add("  effect " + effect));
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) out.add((i == player.getInventory().selected ? "> " : "  ") + "slot " + i + ": " + stack);
        }
        for (Entity entity : server.overworld().getAllEntities()) {
            if (entity != player) out.add(String.format("  %s %.1f blocks away", entity, entity.distanceTo(player)));
        }
        out.addAll(client.getSoundManager().describePlaying().stream().map(s -> "  sound " + s).toList());
        return out;
    }

    /** Chat lines the client has received since the last call. */
    public List<String> newChat() {
        List<Component> messages = client.gui.getChat().getMessages();
        List<String> out = new ArrayList<>();
        for (; chatSeen < messages.size(); chatSeen++) out.add(messages.get(chatSeen).getString());
        return out;
    }

    /** The action-bar line now shown, or null. */
    public String actionBar() {
        Component line = client.gui.getOverlayMessage();
        return line == null ? null : line.getString();
    }
}
