// Stand-in for Minecraft 1.21.1's host API (not the game's code): the integrated server: one
// overworld, its players, commands and a task queue run on the server's tick. The world (time,
// changed blocks, entities, saved data, players) is saved to its folder and read back on the next start.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.StandInTerrain;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has a single overworld and writes its own NBT files for level data, changed blocks and entities,
 * whereas the game has the overworld, the Nether and the End and stores chunks in region files.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path serverDirectory;
    private final Path worldPath;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running;

    /** Opens (or creates) the world in worldPath and posts the command registration. */
    public MinecraftServer(Path serverDirectory, Path worldPath, long seed) {
        this.serverDirectory = serverDirectory;
        this.worldPath = worldPath;
        CompoundTag levelData = read("level.dat");
        long worldSeed = levelData.contains("Seed") ? levelData.getLong("Seed") : seed;
        this.overworld = new ServerLevel(this, new StandInTerrain(worldSeed), worldPath);
        overworld.setGameTime(levelData.getLong("Time"));
        overworld.setDayTime(levelData.getLong("DayTime"));
        loadBlocks(read("blocks.dat"));
        loadEntities(read("entities.dat"));
        this.commands = new Commands();
    }

    /** Marks the server running and posts the started event. */
    public void start() {
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public boolean isRunning() { return running; }

    public ServerLevel overworld() { return overworld; }

    /**
     * Always one level here; the game returns every loaded dimension.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath() { return worldPath; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queued, even when called on the server thread; the game's event loop runs the
        // task at once in that case, and otherwise runs queued tasks between ticks rather than at
        // the start of one.
        tasks.add(task);
    }

    /**
     * The game also autosaves at a fixed interval while ticking; here the world is written only
     * when saveAll or stopServer is called.
     */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Posts the stopping event, logs the players out and saves the world. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (var player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveAll();
        running = false;
    }

    public void saveAll() {
        try {
            Files.createDirectories(worldPath);
            CompoundTag levelData = new CompoundTag();
            levelData.putLong("Seed", overworld.terrain().seed());
            levelData.putLong("Time", overworld.getGameTime());
            levelData.putLong("DayTime", overworld.getDayTime());
            NbtIo.writeCompressed(levelData, worldPath.resolve("level.dat"));
            NbtIo.writeCompressed(saveBlocks(), worldPath.resolve("blocks.dat"));
            NbtIo.writeCompressed(saveEntities(), worldPath.resolve("entities.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not save the world", e);
        }
        playerList.saveAll();
        overworld.getDataStorage().save();
    }

    private CompoundTag read(String file) {
        Path path = worldPath.resolve(file);
        if (!Files.exists(path)) return new CompoundTag();
        try {
            return NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            LOGGER.error("Could not read {}", path, e);
            return new CompoundTag();
        }
    }

    private CompoundTag saveBlocks() {
        ListTag list = new ListTag();
        overworld.terrain().changes().forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.put("Pos", NbtUtils.writeBlockPos(pos));
            entry.putString("Block", state.getBlock().getId().getPath());
            list.add(entry);
        });
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        return root;
    }

    private void loadBlocks(CompoundTag root) {
        ListTag list = root.getList("Blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Block block = Blocks.BY_NAME.getOrDefault(entry.getString("Block"), Blocks.AIR);
            BlockPos pos = NbtUtils.readBlockPos(entry, "Pos").orElse(BlockPos.ZERO);
            overworld.terrain().set(pos, block.defaultBlockState());
        }
    }

    private CompoundTag saveEntities() {
        ListTag list = new ListTag();
        for (Entity entity : overworld.getAllEntities()) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (entity instanceof Player || entity.isRemoved() || id == null) continue;
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            tag.putString("id", id.toString());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        return root;
    }

    private void loadEntities(CompoundTag root) {
        ListTag list = root.getList("Entities", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
            Entity entity = type == null ? null : type.create(overworld);
            if (entity == null) continue;
            entity.load(tag);
            overworld.addFreshEntity(entity);
        }
    }
}
