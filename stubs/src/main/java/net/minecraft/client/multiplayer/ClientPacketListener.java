// Stand-in for Minecraft 1.21.1's client API (not the game's code): applies the server's packets to
// the client: the login (a new client level and local player), copies of entities with their
// movement, synced data, swings and flinches, the inventory, sounds, chat and mod payloads.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each packet into the client's current level and player, and entity handlers skip packets
 * that come before a level exists or name an unknown id; unlike Minecraft's, these handlers do not
 * first move the work onto the client's main thread.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientPacketListener.class);

    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void handleLogin(ClientboundLoginPacket packet) {
        // Unlike Minecraft, no game mode is read from the packet, so the new game mode stays in
        // survival.
        ClientLevel level = new ClientLevel(minecraft, minecraft.terrain());
        LocalPlayer player = new LocalPlayer(minecraft, level, packet.profile());
        player.setId(packet.playerId());
        level.addEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        if (minecraft.level == null || minecraft.level.getEntity(packet.id()) != null) return;
        Entity entity = packet.type().create(minecraft.level);
        if (entity == null) {
            LOGGER.warn("Skipping entity with id {} of type {}: the client cannot make it", packet.id(), packet.type());
            return;
        }
        entity.setId(packet.id());
        entity.setUUID(packet.uuid());
        entity.moveTo(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = living.yHeadRotO = packet.yHeadRot();
            living.yBodyRot = living.yBodyRotO = packet.yRot();
        }
        entity.getEntityData().assignValues(packet.data());
        minecraft.level.addEntity(entity);
    }

    /** The old place and angles become the previous ones, so a frame can interpolate between them. */
    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.id());
        if (entity == null) return;
        entity.xo = entity.getX();
        entity.yo = entity.getY();
        entity.zo = entity.getZ();
        entity.yRotO = entity.getYRot();
        entity.xRotO = entity.getXRot();
        // Moves the entity at once; Minecraft instead lerps an entity it does not control to the
        // new place over three ticks.
        entity.setPos(packet.x(), packet.y(), packet.z());
        entity.setYRot(packet.yRot());
        entity.setXRot(packet.xRot());
        if (entity instanceof LivingEntity living) {
            living.yHeadRotO = living.yHeadRot;
            living.yHeadRot = packet.yHeadRot();
            living.yBodyRotO = living.yBodyRot;
            living.yBodyRot = packet.yBodyRot();
        }
        entity.setDeltaMovement(packet.motion());
        entity.setOnGround(packet.onGround());
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.id());
        if (entity != null) entity.getEntityData().assignValues(packet.packedItems());
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        if (minecraft.level == null) return;
        for (int id : packet.entityIds()) minecraft.level.removeEntity(id, Entity.RemovalReason.DISCARDED);
    }

    @Override
    public void handleAnimate(ClientboundAnimatePacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.id());
        // Only the main-hand swing is shown; Minecraft also handles off-hand swings, waking up and
        // critical-hit particles.
        if (entity instanceof LivingEntity living && packet.action() == ClientboundAnimatePacket.SWING_MAIN_HAND) {
            living.swing(InteractionHand.MAIN_HAND);
        }
    }

    @Override
    public void handleHurtAnimation(ClientboundHurtAnimationPacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.id());
        // Minecraft's animateHurt also records the hit direction; this stub only restarts the
        // flinch timer.
        if (entity instanceof LivingEntity living) living.hurtTime = living.hurtDuration;
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        if (minecraft.player == null) return;
        for (int slot = 0; slot < packet.items().size(); slot++) {
            minecraft.player.getInventory().setItem(slot, packet.items().get(slot));
        }
        minecraft.player.getInventory().selected = packet.selected();
    }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(packet.sound().value(), packet.source(), packet.volume(),
                packet.pitch(), RandomSource.create(packet.seed()), packet.x(), packet.y(), packet.z()));
    }

    /** An overlay line goes to the action bar, any other to the chat. */
    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) {
            minecraft.gui.setOverlayMessage(packet.content(), false);
        } else {
            minecraft.gui.getChat().addMessage(packet.content());
        }
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handleClientbound(packet, minecraft::execute, minecraft.player);
    }
}
