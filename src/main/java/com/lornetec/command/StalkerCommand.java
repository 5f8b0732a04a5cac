/*
 * Registers the operator-only /stalker command tree and forwards each subcommand to the
 * StalkerManager singleton. Through that manager the handlers reach the per-player StalkerModel
 * and any live StalkerEntity. Every handler fetches StalkerManager.get() and returns 0 with a
 * failure message when it is absent. Begin, end and takeheart also fail when the manager's boolean
 * result is false. Successful actions send a message to the sender and other operators and return
 * 1. The here handler teleports the live entity directly, and status prints the model's network
 * statistics and the entity's state as coloured chat lines.
 */
package com.lornetec.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.lornetec.ai.StalkerManager;
import com.lornetec.ai.StalkerModel;
import com.lornetec.entity.StalkerEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /stalker} commands.
 *
 * <pre>
 *   /stalker stalk [player]   begin following a player
 *   /stalker end              end the event
 *   /stalker status           show what the AI knows about you
 *   /stalker here             move it to appear close to you
 *   /stalker takeheart        take a heart from you
 *   /stalker exchange         make the Stalker and Hunter share what they know
 * </pre>
 *
 * All commands require operator level 2.
 */
public final class StalkerCommand {

    private StalkerCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every branch without a target acts on the sender through getPlayerOrException, so those
        // branches need a player source.
        dispatcher.register(literal("stalker")
                .requires(source -> source.hasPermission(2))

                .then(literal("stalk")
                        .executes(ctx -> begin(ctx.getSource(),
                                ctx.getSource().getPlayerOrException()))
                        .then(argument("target", EntityArgument.player())
                                .executes(ctx -> begin(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "target")))))

                .then(literal("end")
                        .executes(ctx -> end(ctx.getSource(),
                                ctx.getSource().getPlayerOrException())))

                .then(literal("status")
                        .executes(ctx -> status(ctx.getSource(),
                                ctx.getSource().getPlayerOrException())))

                .then(literal("here")
                        .executes(ctx -> here(ctx.getSource())))

                .then(literal("takeheart")
                        .executes(ctx -> takeHeart(ctx.getSource(),
                                ctx.getSource().getPlayerOrException())))

                .then(literal("exchange")
                        .executes(ctx -> exchange(ctx.getSource(),
                                ctx.getSource().getPlayerOrException())))
        );
    }

    private static int begin(CommandSourceStack source, ServerPlayer target) {
        StalkerManager manager = StalkerManager.get();
        if (manager == null) {
            source.sendFailure(Component.literal("Stalker manager is not running."));
            return 0;
        }

        // A false result covers both refusals named in the message: an event already running for
        // the target, or no hidden arrival spot.
        if (!manager.beginEvent(target)) {
            source.sendFailure(Component.literal(
                    "Could not start — either one is already watching them, "
                    + "or there was nowhere out of sight to arrive."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(
                "It is stalking " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private static int end(CommandSourceStack source, ServerPlayer target) {
        StalkerManager manager = StalkerManager.get();
        // A false result from endEvent is reported the same way as a missing manager.
        if (manager == null || !manager.endEvent(target)) {
            source.sendFailure(Component.literal("No active stalker event."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Stalker event ended. Intel exchanged."), true);
        return 1;
    }

    /**
     * Relocates the stalker to six blocks from the player along the +Z axis.
     */
    private static int here(CommandSourceStack source) {
        StalkerManager manager = StalkerManager.get();
        ServerPlayer player;
        // Here catches the failure to get a player itself, so a non-player source gets this
        // message instead of a command error.
        try { player = source.getPlayerOrException(); }
        catch (Exception e) { source.sendFailure(Component.literal("Must be run by a player.")); return 0; }

        if (manager == null) {
            source.sendFailure(Component.literal("Stalker manager is not running."));
            return 0;
        }

        // A null entity means no stalker is present for this player, even if the manager is
        // running.
        StalkerEntity entity = manager.entityFor(player);
        if (entity == null) {
            source.sendFailure(Component.literal("No active stalker event. Try /stalker stalk."));
            return 0;
        }

        // Same height as the player's feet, six blocks further along Z.
        double z = player.getZ() + 6.0;
        // X and Y are kept, so the entity lands level with the player's feet, 6 blocks toward +Z,
        // whatever way the player faces.
        entity.teleportTo(player.getX(), player.getY(), z);
        source.sendSuccess(() -> Component.literal("Moved it into view."), true);
        return 1;
    }

    /**
     * Takes a heart from the player, unless on cooldown or only one remains.
     */
    private static int takeHeart(CommandSourceStack source, ServerPlayer target) {
        StalkerManager manager = StalkerManager.get();
        if (manager == null) { source.sendFailure(Component.literal("Stalker manager is not running.")); return 0; }

        // The manager decides the cooldown and the one-heart floor; this handler only reports the
        // false result.
        if (!manager.takeHeart(target)) {
            source.sendFailure(Component.literal("No heart taken — either on cooldown, or only one remains."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Took a heart from " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    /**
     * Makes the Stalker and Hunter exchange what they know about the player.
     */
    private static int exchange(CommandSourceStack source, ServerPlayer target) {
        StalkerManager manager = StalkerManager.get();
        if (manager == null) { source.sendFailure(Component.literal("Stalker manager is not running.")); return 0; }

        // No result is checked, so once a manager exists this always reports success.
        manager.exchangeIntel(target);
        source.sendSuccess(() -> Component.literal(
                "Stalker and Hunter exchanged what they know about "
                + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private static int status(CommandSourceStack source, ServerPlayer target) {
        StalkerManager manager = StalkerManager.get();
        if (manager == null) {
            source.sendFailure(Component.literal("Stalker manager is not running."));
            return 0;
        }

        // The entity may be null while the model is still read, so the observation and network
        // lines print even with no stalker present.
        StalkerModel model = manager.modelFor(target);
        StalkerEntity entity = manager.entityFor(target);

        line(source, "The Stalker — " + target.getGameProfile().getName(), ChatFormatting.DARK_PURPLE);
        line(source, "  Present: " + (entity == null ? "no" : "yes, " + entity.getLifetime() + " ticks in"),
                ChatFormatting.GRAY);
        // State and distance lines are only printed when an entity exists, because both read from
        // it.
        if (entity != null) {
            line(source, "  Doing: " + entity.getAnimState(), ChatFormatting.GRAY);
            line(source, String.format("  Distance: %.1f blocks", entity.distanceTo(target)),
                    ChatFormatting.GRAY);
        }
        line(source, "  Observations: " + model.sampleCount(), ChatFormatting.GRAY);
        // Confidence is scaled by 100 for display, so 0.25 prints as "25.0%". %% prints a literal
        // percent sign. The 12.5% shown is one in eight sectors.
        line(source, String.format("  Look prediction: %.1f%% (8 sectors, chance is 12.5%%)",
                model.confidence() * 100.0), ChatFormatting.GRAY);
        line(source, "  Network: 16-24-8, " + model.network().getSamplesSeen() + " updates",
                ChatFormatting.GRAY);
        line(source, String.format("  Recent loss: %.4f", model.network().getRecentLoss()),
                ChatFormatting.GRAY);
        return 1;
    }

    /**
     * Passing false keeps status lines to the sender only, unlike the broadcast action results.
     */
    private static void line(CommandSourceStack source, String text, ChatFormatting colour) {
        source.sendSuccess(() -> Component.literal(text).withStyle(colour), false);
    }
}
