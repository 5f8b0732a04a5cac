/*
 * Static NeoForge event handlers that connect server lifecycle, ticks, chat, deaths, block edits
 * and join/leave events to HuntManager and StalkerManager. Both managers are started when the
 * server starts, advanced on every post-tick, and stopped during shutdown after the global store
 * is flushed and data storage is saved. Chat is offered to Stalkers first and reaches the hunt
 * manager only when no Stalker claims it. The tick, chat, death and logout handlers skip their
 * work when a manager is null, since one may be absent outside a running server.
 */
package com.lornetec.hunt;

import com.lornetec.ai.ProfileManager;
import com.lornetec.ai.StalkerManager;
import com.lornetec.command.HunterCommand;
import com.lornetec.command.StalkerCommand;
import com.lornetec.config.HunterConfig;
import com.lornetec.config.PersistMode;
import com.lornetec.entity.HunterEntity;
import com.lornetec.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HuntEvents {

    private HuntEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        HuntManager.start(event.getServer());
        StalkerManager.start(event.getServer());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        HunterCommand.register(event.getDispatcher());
        StalkerCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Flush the global player store before the server goes away.
        if (HuntManager.get() != null) {
            // The flush runs only while a hunt manager exists, and goes through the overworld's
            // ProfileManager.
            ProfileManager.get(event.getServer().overworld()).flushGlobalStore(event.getServer());
        }
        // The world is saved after this event, once the Stalker manager is gone: its models go now.
        event.getServer().overworld().getDataStorage().save();
        // The managers are stopped only after the save above, so their data is still present while
        // storage is written.
        HuntManager.stop();
        StalkerManager.stop();
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Isolation.onFinalizeSpawn(event);
    }

    /** Ticks the hunt manager and the Stalker manager, when present. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        HuntManager manager = HuntManager.get();
        if (manager != null) {
            manager.tick();
        }
        StalkerManager stalkers = StalkerManager.get();
        if (stalkers != null) {
            stalkers.tick();
        }
    }

    /** Routes in-world player chat: Stalkers first, then the hunt manager. */
    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        StalkerManager stalkers = StalkerManager.get();
        // Cancelling the event means the message is not broadcast as normal chat and the hunt
        // manager never sees it.
        if (stalkers != null && stalkers.onPlayerChat(player, message)) {
            event.setCanceled(true);
            return; // handled by a stalker
        }
        HuntManager manager = HuntManager.get();
        if (manager != null) {
            // The event is not cancelled on this path, so the message still goes out as ordinary
            // chat.
            manager.onPlayerChat(player, message);
        }
    }

    /** Forwards player and hunter deaths to the hunt manager. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Death events can fire on the client, where there is no hunt state to update.
        if (event.getEntity().level().isClientSide) {
            return;
        }
        HuntManager manager = HuntManager.get();
        if (manager == null) {
            return;
        }
        // Entities other than server players and hunters are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            manager.onPlayerDeath(player);
        } else if (event.getEntity() instanceof HunterEntity hunter) {
            manager.onHunterKilled(hunter);
        }
    }

    /**
     * Returns true only when every condition holds: a non-null, non-creative player,
     * restrictBuilding on, and an active hunt. With restrictOnlyDuringPursuit on, an active but
     * non-pursuit hunt still returns false.
     */
    private static boolean isBuildingLocked(Player player) {
        if (player == null || player.isCreative() || !HunterConfig.SERVER.restrictBuilding.get()) {
            return false;
        }
        Hunt hunt = HuntManager.huntOf(player);
        if (hunt == null || !hunt.state.isActive()) {
            return false;
        }
        return !HunterConfig.SERVER.restrictOnlyDuringPursuit.get() || hunt.state.isPursuit();
    }

    private static void notifyLocked(Player player) {
        // The true flag shows the warning on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable("stalker.restricted.building")
                .withStyle(ChatFormatting.DARK_RED), true);
    }

    /** Building restrictions: cancels block changes while building is locked for the player. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // BreakEvent may carry a null player, which isBuildingLocked treats as unlocked.
        if (isBuildingLocked(event.getPlayer())) {
            event.setCanceled(true);
            notifyLocked(event.getPlayer());
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities are never blocked.
        if (event.getEntity() instanceof Player player
                && isBuildingLocked(player)) {
            event.setCanceled(true);
            notifyLocked(player);
        }
    }

    @SubscribeEvent
    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        // Cancelling here blocks the whole multi-block placement, not only part of it.
        if (event.getEntity() instanceof Player player
                && isBuildingLocked(player)) {
            event.setCanceled(true);
            notifyLocked(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Returning before claim() leaves the player unrecorded, so a player who joins while the
        // option is off can still get the book on a later join once it is enabled.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !HunterConfig.SERVER.giveDiaryOnFirstJoin.get()) {
            return;
        }
        // Once per player, ever — the log survives restarts.
        if (!DiaryLog.get(player.serverLevel()).claim(player.getUUID())) {
            return;
        }
        // The player is recorded before the book is created, so a second login never produces
        // another copy.
        ItemStack diary = new ItemStack(ModItems.GUIDE_BOOK.get());
        // If the inventory cannot take the stack, whatever is left is dropped at the player's
        // position.
        if (!player.getInventory().add(diary)) {
            player.drop(diary, false);
        }
    }

    /** Ends the player's hunt on disconnect. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        HuntManager manager = HuntManager.get();
        if (manager == null) {
            return;
        }
        // Uses the current game time of the player's level as the end time for the hunt.
        manager.endHunt(player.getUUID(), player.level().getGameTime());
        // In GLOBAL mode, flush the global store on every departure.
        if (HunterConfig.SERVER.persistMode.get() == PersistMode.GLOBAL) {
            ProfileManager.get(player.serverLevel()).flushGlobalStore(manager.getServer());
        }
    }
}
