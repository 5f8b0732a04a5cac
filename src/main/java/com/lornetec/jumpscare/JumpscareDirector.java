package com.lornetec.jumpscare;

import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.network.JumpscarePacket;
import com.lornetec.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side scare dispatcher. The one place that decides a scare should happen: it checks
 * the cooldown, plays the scare animation, schedules the grab and sends the packet. Every
 * trigger goes through the same private path, so the cooldown applies to all of them.
 */
public final class JumpscareDirector {

	private JumpscareDirector() {}

	public enum Trigger {
		/** Caught the player — the full scare. */
		CAUGHT(1.0F),
		/** Broke through a door behind the player. */
		BREACH(0.85F),
		/** Came into view at a corner. */
		CORNER(0.95F);

		public final float intensity;

		Trigger(float intensity) {
			this.intensity = intensity;
		}
	}

	/** Claim the strike on a caught player. */
	public static void tryCatchPlayer(HunterEntity hunter, ServerPlayer player, Hunt hunt) {
		// A catch counts as a scare only after the pursuit has lasted the configured minimum.
		if (hunt.pursuitTicks < HunterConfig.SERVER.minChaseTicksBeforeScare.get()) {
			return;
		}
		fire(hunter, player, hunt, Trigger.CAUGHT);
	}

	private static final double BREACH_SCARE_RANGE = 6.0;

	/**
	 * Called when the Hunter breaks down a door behind the player. Scare only if it has
	 * actually gotten close — a doorway at the far end of a corridor is not menacing.
	 */
	public static void tryBreachScare(HunterEntity hunter, ServerPlayer player, Hunt hunt) {
		if (hunter.distanceTo(player) > BREACH_SCARE_RANGE) {
			return;
		}
		fire(hunter, player, hunt, Trigger.BREACH);
	}

	/**
	 * Called the moment the Hunter becomes visible again. Only worth showing if it appeared
	 * close by and the player is looking at it.
	 */
	public static void tryCornerTurn(HunterEntity hunter, ServerPlayer player, Hunt hunt,
			boolean hadLineOfSight) {
		// A Hunter already in sight is no surprise, and beyond 5 blocks it is too far away to
		// count.
		if (hadLineOfSight || hunter.distanceTo(player) > 5.0) {
			return;
		}
		if (!isFacing(player, hunter)) {
			return;
		}
		fire(hunter, player, hunt, Trigger.CORNER);
	}

	private static void fire(HunterEntity hunter, ServerPlayer player, Hunt hunt, Trigger trigger) {
		if (!HunterConfig.SERVER.jumpscareEnabled.get()) {
			return;
		}
		long now = hunter.level().getGameTime();
		// Long.MIN_VALUE means no scare yet and must be tested first: now minus Long.MIN_VALUE
		// overflows to a negative number and would always read as too soon.
		if (hunt.lastJumpscareTick != Long.MIN_VALUE
				&& now - hunt.lastJumpscareTick < HunterConfig.effectiveJumpscareCooldown()) {
			// Too soon.
			return;
		}
		// The cooldown is claimed before any effect runs.
		hunt.lastJumpscareTick = now;

		int beat = HunterConfig.SERVER.jumpscareSilenceBeatTicks.get();
		hunter.setAnimState(AnimState.JUMPSCARE);
		hunter.getNavigation().stop();
		hunter.getLookControl().setLookAt(player, 90.0F, 90.0F);
		hunter.getDialogue().force(DialogueCategory.PRE_STRIKE);
		hunter.getDialogue().request(hunter, DialogueCategory.PRE_STRIKE);
		// The grab lands after the silence beat.
		hunter.scheduleGrab(beat);

		// Carries the same beat, so the client's scare lines up with the server's grab.
		ModNetwork.sendToPlayer(new JumpscarePacket(hunter.getId(), trigger.intensity, beat), player);
	}

	private static boolean isFacing(ServerPlayer player, HunterEntity hunter) {
		Vec3 toHunter = hunter.position().add(0, 1, 0).subtract(player.getEyePosition()).normalize();
		// Both vectors are unit length, so 0.6 accepts aim within about 53 degrees of a point one
		// block above the Hunter's feet.
		return player.getLookAngle().dot(toHunter) > 0.6;
	}
}
