/*
 * Registers the operator-only /hunter command tree and turns each subcommand into calls on the
 * shared HuntManager singleton. Each handler first fetches HuntManager.get(). If there is no
 * manager, or the player's hunt is in the wrong state, it sends a failure message and returns 0.
 * Otherwise it changes or reads that player's Hunt and returns 1. The hunt and end branches act on
 * the sender, and hunt can instead take an optional target; close and status act only on the
 * sender. Status also reads the sender's PlayerModel and PlayerProfile through ProfileManager and
 * prints one aligned key/value line per fact.
 */
package com.lornetec.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.ai.ProfileManager;
import com.lornetec.dialogue.LearnedTell;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /hunter} — operator commands to start, end, move and inspect the hunt.
 */
public final class HunterCommand {

    private HunterCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check gates the whole tree, so sources below level 2 cannot run any
        // branch. Branches without a target use getPlayerOrException, so running them from a
        // non-player source ends in a command error.
        dispatcher.register(literal("hunter")
                .requires(source -> source.hasPermission(2))

                .then(literal("hunt")
                        .executes(ctx -> beginHunt(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(argument("target", EntityArgument.player())
                                .executes(ctx -> beginHunt(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "target")))))

                .then(literal("end")
                        .executes(ctx -> endHunt(ctx.getSource(), ctx.getSource().getPlayerOrException())))

                .then(literal("close")
                        .executes(ctx -> close(ctx.getSource(), 40))
                        .then(argument("blocks", integer(2, 2000))
                                .executes(ctx -> close(ctx.getSource(),
                                        getInteger(ctx, "blocks")))))

                .then(literal("status")
                        .executes(ctx -> status(ctx.getSource(), ctx.getSource().getPlayerOrException())))
        );
    }

    /**
     * Hunts are keyed by player UUID, so a second hunt on the same player is refused instead of
     * replacing the running one.
     */
    private static int beginHunt(CommandSourceStack source, ServerPlayer target) {
        HuntManager manager = HuntManager.get();
        if (manager == null) {
            source.sendFailure(Component.literal("Hunt manager is not running."));
            return 0;
        }
        if (manager.getHunt(target.getUUID()) != null) {
            source.sendFailure(Component.literal(target.getGameProfile().getName()
                    + " is already being hunted. Use /hunter close to bring it in."));
            return 0;
        }
        manager.beginHunt(target, target.level().getGameTime());

        // The hunt is read back from the manager after it starts, to report the distance it was
        // given.
        Hunt hunt = manager.getHunt(target.getUUID());
        // The cast truncates, so a true distance of 57.9 prints as 57. Passing true also echoes
        // the message to other operators.
        source.sendSuccess(() -> Component.literal(
                "Hunt begun on " + target.getGameProfile().getName()
                        + " from " + (int) hunt.trueDistance + " blocks.")
                .withStyle(ChatFormatting.RED), true);
        return 1;
    }

    private static int endHunt(CommandSourceStack source, ServerPlayer target) {
        HuntManager manager = HuntManager.get();
        // A missing manager and a missing hunt produce the same message.
        if (manager == null || manager.getHunt(target.getUUID()) == null) {
            source.sendFailure(Component.literal("No active hunt."));
            return 0;
        }
        manager.endHunt(target.getUUID(), target.level().getGameTime());
        source.sendSuccess(() -> Component.literal("Hunt ended."), true);
        return 1;
    }

    /** Moves it the given number of blocks behind the player. */
    private static int close(CommandSourceStack source, int blocks) throws CommandSyntaxException {
        // Close always acts on the sender, because "behind" is taken from the sender's own look
        // direction.
        ServerPlayer player = source.getPlayerOrException();
        HuntManager manager = HuntManager.get();
        Hunt hunt = manager == null ? null : manager.getHunt(player.getUUID());
        if (hunt == null) {
            source.sendFailure(Component.literal("No active hunt. Run /hunter hunt first."));
            return 0;
        }

        // Behind them: opposite the look direction, flattened to the player's height.
        Vec3 behind = player.getLookAngle().scale(-blocks);
        // getLookAngle is a unit vector, so scaling it by -blocks points the given distance away
        // from where the player faces. For example, a player looking level toward +X with blocks =
        // 40 puts the hunt 40 blocks toward -X. Dropping the y component keeps the position at the
        // player's height.
        hunt.virtualPos = player.position().add(behind.x, 0, behind.z);
        // Both distances are set to the same value, so the reported distance matches the true one
        // right after the move.
        hunt.trueDistance = blocks;
        hunt.reportedDistance = blocks;

        source.sendSuccess(() -> Component.literal("Moved it to " + blocks + " blocks, behind you.")
                .withStyle(ChatFormatting.RED), true);
        return 1;
    }

    private static int status(CommandSourceStack source, ServerPlayer player) {
        HuntManager manager = HuntManager.get();
        if (manager == null) {
            source.sendFailure(Component.literal("Hunt manager is not running."));
            return 0;
        }
        Hunt hunt = manager.getHunt(player.getUUID());

        // An entityId of 0 or more is shown as "yes", meaning a spawned entity; a negative id is
        // shown as "virtual". %.1f rounds, so 12.36 blocks prints as 12.4.
        line(source, "hunt", hunt == null ? "dormant"
                : String.format("%s  %.1f blocks  tension %.2f  entity=%s",
                hunt.state, hunt.reportedDistance, hunt.tension,
                hunt.entityId >= 0 ? "yes" : "virtual"));

        // peek returning null still counts as success, so only the hunt and network lines are
        // shown and the command returns 1.
        PlayerModel model = ProfileManager.get(player.serverLevel()).peek(player.getUUID());
        if (model == null) {
            line(source, "network", "no model yet");
            return 1;
        }

        // %,d groups thousands, so 12345 samples prints as "12,345".
        line(source, "network", String.format("%,d samples  loss %.4f  confidence %.2f  awareness %.2f",
                model.getSamplesSeen(), model.getRecentLoss(),
                model.confidence(), model.awareness()));
        // Nanoseconds are divided by 1000 to get microseconds, so 2500 ns prints as "2.5µs".
        line(source, "cost", String.format("%.1fµs last update", model.getLastUpdateNanos() / 1000.0));
        line(source, "ambush", model.canAmbush() ? "armed" : "not confident enough yet");

        PlayerProfile p = model.getProfile();
        line(source, "observed", String.format("%,d ticks  %d encounters  %d deaths  %d escapes",
                p.getTicksObserved(), p.getEncounters(), p.getDeaths(), p.getEscapes()));

        // A negative bucket means no flee direction stands out.
        int flee = p.favouredFleeDirection();
        line(source, "flee dir", flee < 0 ? "no clear preference" : "bucket " + flee);

        BlockPos home = p.favouredSafehouse();
        // When no safehouse is favoured, the line shows how many candidates exist instead.
        line(source, "safehouse", home == null ? "none established (" + p.getSafehouseCount() + " candidates)"
                : home.toShortString());

        line(source, "look-back", String.format("%.3f  notice delay %.0f ticks",
                p.getLookBackRate(), p.getNoticeDelayTicks()));

        StringBuilder known = new StringBuilder();
        // Every tell that holds for the profile is added as a lower-case name, with a comma before
        // all but the first. Locale.ROOT keeps the lower-casing the same on every server locale.
        for (LearnedTell tell : LearnedTell.values()) {
            if (tell.holdsFor(p)) known.append(known.length() == 0 ? "" : ", ")
                    .append(tell.name().toLowerCase(Locale.ROOT));
        }
        line(source, "knows", known.length() == 0 ? "nothing about you yet" : known.toString());
        return 1;
    }

    /**
     * %-10s left-pads each key to ten characters, so the values line up; "hunt" becomes "hunt"
     * followed by six spaces, then the extra literal space. Passing false keeps these lines to the
     * sender only.
     */
    private static void line(CommandSourceStack source, String key, String value) {
        source.sendSuccess(() -> Component.literal(String.format("%-10s ", key))
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.GRAY)), false);
    }
}
