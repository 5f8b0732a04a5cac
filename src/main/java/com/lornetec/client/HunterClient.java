/*
 * Connects the mod to the client through two event subscribers. Setup runs on the mod bus during
 * loading and registers the voice settings key, renderers for both entity types, and two HUD
 * layers. Runtime runs on the game bus. On each unpaused client tick it handles key presses and
 * advances the client state holders. It also adds jumpscare shake and FOV punch to the camera, and
 * clears client state on logout.
 */
package com.lornetec.client;

import com.lornetec.HunterMod;
import com.lornetec.client.audio.HuntMusicManager;
import com.lornetec.client.audio.ProximityAlert;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.client.gui.LlmSettingsScreen;
import com.lornetec.client.hud.HuntHudOverlay;
import com.lornetec.client.hud.JumpscareOverlay;
import com.lornetec.client.render.HunterMeshRenderer;
import com.lornetec.client.render.StalkerMeshRenderer;
import com.lornetec.registry.ModEntities;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Client wiring: renderers, HUD layers, the voice settings key, ticking, camera punch. */
public final class HunterClient {

    private HunterClient() {}

    /** MOD bus — renderers + HUD layers + key mappings. */
    @EventBusSubscriber(modid = "stalker", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {

        /** O opens the voice settings, as the LLM config's own text tells the player. */
        public static final KeyMapping VOICE_SETTINGS =
                new KeyMapping("key.stalker.voice_settings", InputConstants.KEY_O, "key.categories.stalker");

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // The key must be registered here before consumeClick can ever report a press.
            event.register(VOICE_SETTINGS);
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.HUNTER.get(), HunterMeshRenderer::new);
            event.registerEntityRenderer(ModEntities.STALKER.get(), StalkerMeshRenderer::new);
        }

        @SubscribeEvent
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            // Both layers sit above every vanilla layer, and jumpscare is registered after hunt,
            // so it draws on top.
            event.registerAboveAll(HunterMod.id("hunt"), new HuntHudOverlay());
            event.registerAboveAll(HunterMod.id("jumpscare"), new JumpscareOverlay());
        }
    }

    /** GAME bus — client ticking + camera effects. */
    @EventBusSubscriber(modid = "stalker", value = Dist.CLIENT)
    public static final class Runtime {

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Returning while paused freezes every fade, timer and music update below.
            if (Minecraft.getInstance().isPaused()) return;
            // The loop drains every press queued since the last tick, and the screen that is
            // currently open is passed to the settings screen.
            while (Setup.VOICE_SETTINGS.consumeClick()) {
                Minecraft.getInstance().setScreen(new LlmSettingsScreen(Minecraft.getInstance().screen));
            }
            ClientHuntState.tick();
            ClientDialogue.tick();
            JumpscareHandler.tick();
            HuntMusicManager.tick();
            ProximityAlert.tick();
        }

        /** Camera shake during jumpscares. */
        @SubscribeEvent
        public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            // With no shake active, the camera is left alone. Otherwise the offsets for axes 0, 1
            // and 2 are added to yaw, pitch and roll, sampled at the partial tick so motion stays
            // smooth between ticks, and roll is scaled to 60%.
            if (JumpscareHandler.shakeAmount() <= 0.0F) return;
            float partial = (float) event.getPartialTick();
            event.setYaw(event.getYaw() + JumpscareHandler.shakeOffset(0, partial));
            event.setPitch(event.getPitch() + JumpscareHandler.shakeOffset(1, partial));
            event.setRoll(event.getRoll() + JumpscareHandler.shakeOffset(2, partial) * 0.6F);
        }

        /** FOV punch during jumpscares. */
        @SubscribeEvent
        public static void onComputeFov(ViewportEvent.ComputeFov event) {
            float punch = JumpscareHandler.fovPunch();
            if (punch > 0.0F) {
                // Lowering the FOV narrows the view. A punch of 1.0 takes off 14 degrees, for
                // example 70 becomes 56.
                event.setFOV(event.getFOV() - punch * 14.0);
            }
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears the client stores so the old session's hunt, dialogue, jumpscare and music do
            // not carry over into the next world.
            ClientHuntState.reset();
            ClientDialogue.reset();
            JumpscareHandler.reset();
            HuntMusicManager.stopAll();
        }
    }
}
