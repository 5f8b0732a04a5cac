// Stand-in for Minecraft 1.21.1's host API (not the game's code): the server's player, speaking to
// its client through its connection. A dead player is put back at the spawn after 20 ticks, as if
// the respawn button had been pressed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;
    /**
     * Every player gets permission level 4 here, while the game takes the level from the server's
     * operator list.
     */
    private int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        // The game also sets the flying abilities and tells the client about the new mode.
        getAbilities().mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getGameProfile().getName(), permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }

    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, getX(), getY(), getZ(), volume, pitch,
                getRandom().nextLong()));
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (dead && !wasDead) {
            Component killer = source.getEntity() == null ? Component.empty() : source.getEntity().getName();
            // Only the dying player sees this message, while the game broadcasts death messages to
            // all players.
            sendSystemMessage(Component.translatable("death.attack." + source.getMsgId(), getName(), killer));
        }
    }

    @Override
    protected void tickDeath() {
        // This stub respawns the player on its own after 20 ticks, while the game waits for the
        // client to ask for a respawn.
        if (++deathTime >= 20) server.getPlayerList().respawn(this);
    }

    /** The stand-in's respawn: back to full health at the level's spawn. */
    public void restoreAfterDeath() {
        dead = false;
        deathTime = 0;
        removeAllEffects();
        setHealth(getMaxHealth());
        fallDistance = 0;
        setDeltaMovement(0, 0, 0);
        var spawn = serverLevel().getSharedSpawnPos();
        moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setGameMode(GameType.values()[tag.getInt("playerGameType")]);
    }
}
