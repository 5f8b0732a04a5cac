// Stand-in for Minecraft 1.21.1's host API (not the game's code): who runs a command, with what
// permission, and where its feedback goes (the player's chat, or the log for the server).
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);

    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, String textName, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public MinecraftServer getServer() { return server; }

    /**
     * With no entity, this stub gives the overworld here and Vec3.ZERO below; Minecraft's source
     * keeps its own level and position.
     */
    public ServerLevel getLevel() { return entity == null ? server.overworld() : (ServerLevel) entity.level(); }

    public Entity getEntity() { return entity; }

    public Vec3 getPosition() { return entity == null ? Vec3.ZERO : entity.position(); }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Feedback to the source; with broadcastToAdmins it is also logged, as operators would see it. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(text);
        else LOGGER.info("{}", text.getString());
        // Minecraft also sends this message to the other online operators; this stub only logs it.
        if (broadcastToAdmins) LOGGER.info("[{}: {}]", textName, text.getString());
    }

    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        else LOGGER.warn("{}", message.getString());
    }
}
