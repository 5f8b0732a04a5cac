/*
 * Registers the stalker entity renderer and the hunt HUD overlay during mod-bus setup, then on the
 * game bus advances the client hunt, dialogue, jumpscare, music and proximity-alert state once per
 * unpaused tick. Jumpscare shake and FOV punch are applied to the camera while active, and logging
 * out resets these subsystems and stops the hunt music.
 */
package com.lornetec.client;

import com.lornetec.client.audio.HuntMusicManager;
import com.lornetec.client.audio.ProximityAlert;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.client.hud.HuntHudOverlay;
import com.lornetec.client.render.StalkerMeshRenderer;
import com.lornetec.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class StalkerClient {
	
	/**
	 * Never instantiated; it only holds the two nested subscriber classes.
	 */
	private StalkerClient() {
	}
	
	/** MOD-bus client setup: renderer + HUD overlay registration. */
	@Mod.EventBusSubscriber(modid = "stalker", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Setup {
		
		@SubscribeEvent
		public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
			event.registerEntityRenderer(ModEntities.STALKER.get(), StalkerMeshRenderer::new);
		}
		
		@SubscribeEvent
		public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
			event.registerAboveAll("stalker_hunt", new HuntHudOverlay());
		}
	}
	
	/** GAME-bus client runtime: tick state, camera effects, session cleanup. */
	@Mod.EventBusSubscriber(modid = "stalker", value = Dist.CLIENT)
	public static final class Runtime {
		
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Client ticks fire in both START and END phases, so filtering to END ticks each
			// subsystem once per tick.
			if (event.phase != TickEvent.Phase.END) {
				return;
			}
			Minecraft minecraft = Minecraft.m_91087_();
			// When this check is true, no subsystem advances on that tick.
			if (minecraft.m_91104_()) {
				return;
			}
			ClientHuntState.tick();
			ClientDialogue.tick();
			JumpscareHandler.tick();
			HuntMusicManager.tick();
			ProximityAlert.tick();
		}
		
		// Camera shake: offsets the rotation angles; roll is damped.
		@SubscribeEvent
		public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
			float amount = JumpscareHandler.shakeAmount();
			// Zero or negative shake leaves all three angles untouched.
			if (amount <= 0.0F) {
				return;
			}
			float partialTick = (float) event.getPartialTick();
			event.setYaw(event.getYaw() + JumpscareHandler.shakeOffset(0, partialTick));
			event.setPitch(event.getPitch() + JumpscareHandler.shakeOffset(1, partialTick));
			// Roll gets 60% of its offset, so an offset of 5 adds 3 to roll.
			event.setRoll(event.getRoll() + JumpscareHandler.shakeOffset(
					2, partialTick) * 0.6F);
		}

		@SubscribeEvent
		public static void onComputeFov(ViewportEvent.ComputeFov event) {
			float punch = JumpscareHandler.fovPunch(); 
			if (punch > 0.0F) {
				// A punch of 0.5 narrows the FOV by 7; zero or less leaves it unchanged.
				event.setFOV(event.getFOV() - punch * 14.0);
			}
		}
		
		@SubscribeEvent
		public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
			ClientHuntState.reset();
			ClientDialogue.reset();
			JumpscareHandler.reset();
			// Music is stopped rather than reset, so nothing keeps playing after the session ends.
			HuntMusicManager.stopAll();
		}
	}
}
