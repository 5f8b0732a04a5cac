/*
 * Checks what the client shows by reading the game's frame as lines of text. It covers both
 * entities drawn from their meshes, the Hunter fading as it vanishes, the voice settings screen's
 * toggle, save, test and provider switch, and every translation key in the loaded language. The
 * screen tests click fixed coordinates, so they follow the screen's layout. The key test gathers
 * keys from fixed lists, registries, reflection on private tables and a sweep of ChatResponder
 * replies.
 */
package com.lornetec.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.ai.StalkerManager;
import com.lornetec.client.gui.GuideBook;
import com.lornetec.client.render.HunterMesh;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.ChatResponder;
import com.lornetec.dialogue.DialogueBank;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;
import com.lornetec.hunt.HuntState;

import java.lang.reflect.Field;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

import standin.chat.ChatStandInServer;

/** What the client draws of the mod's entities, its voice settings screen, and its language file. */
class ClientContentTest extends GameTest {

    private boolean shows(String fragment) {
        // True if any line of the current frame contains the fragment; all checks on the frame are
        // substring matches.
        return game.frame().stream().anyMatch(line -> line.contains(fragment));
    }

    /**
     * Clicks a field and presses key 259, the GLFW backspace, once per character. The length
     * passed is that of the default text, so a longer value in the field would be only partly
     * erased.
     */
    private void clearField(int x, int y, int length) {
        game.click(x, y);
        for (int i = 0; i < length; i++) game.key(259);
    }

    @Test
    void bothMeshesLoadAndTheEntitiesAreDrawnFromThem() {
        HunterMesh hunter = HunterMesh.get(HunterMesh.HUNTER);
        HunterMesh stalker = HunterMesh.get(HunterMesh.STALKER);
        assertNotNull(hunter);
        assertNotNull(stalker);

        game.command("/hunter hunt");
        game.tick(20);
        game.command("/hunter close 10");
        game.command("/stalker stalk");
        game.tick(5);
        game.command("/stalker here");
        // The expected line counts four vertices per mesh triangle, so 500 triangles would appear
        // as ": 2000 vertices". It also names the cutout render type and the entity's texture.
        String drawnHunter = ": " + hunter.triangleCount() * 4 + " vertices, entity_cutout_no_cull texture stalker:textures/entity/hunter.png";
        String drawnStalker = ": " + stalker.triangleCount() * 4 + " vertices, entity_cutout_no_cull texture stalker:textures/entity/stalker.png";
        // Polls for up to 100 ticks until both expected lines appear in the same frame.
        for (int i = 0; i < 100 && !(shows(drawnHunter) && shows(drawnStalker)); i++) game.tick(1);
        assertTrue(shows(drawnHunter) && shows(drawnStalker), game.frame().toString());
    }

    @Test
    void aVanishingHunterFadesOut() {
        game.command("/hunter hunt");
        game.tick(20);
        game.command("/hunter close 10");
        Hunt hunt = HuntManager.get().getHunt(game.player().getUUID());
        // entityId stays negative until the Hunter is spawned; up to 40 ticks are allowed for
        // that.
        for (int i = 0; i < 40 && hunt.entityId < 0; i++) game.tick(1);
        HunterEntity hunter = (HunterEntity) game.server().overworld().getEntity(hunt.entityId);
        // Faces the Hunter's position mirrored through the player (2p − h), which turns the
        // player's back to it. For example, a player at x 0 and a Hunter at x 10 give a target at
        // x -10.
        game.face(2 * game.player().getX() - hunter.getX(), game.player().getEyeY(), 2 * game.player().getZ() - hunter.getZ());

        hunter.requestVanish();
        game.tick(2);
        // Two ticks after requestVanish the Hunter is drawn with the translucent render type.
        // After 45 more ticks no line for it remains.
        assertTrue(shows("entity_translucent texture stalker:textures/entity/hunter.png"));
        game.tick(45);
        assertFalse(shows("entity stalker:hunter"));
    }

    @Test
    void oOpensTheVoiceSettingsAndSaveWritesTheFile() throws Exception {
        // Key 79 is the GLFW code for O, which opens the voice settings screen.
        game.key(79);
        assertTrue(shows("screen LlmSettingsScreen \"Voice Settings\":"));

        // The click at (150, 50) turns LLM voice ON; (150, 126) is the model field, whose default
        // is cleared, and (300, 180) is Save.
        game.click(150, 50);
        assertTrue(shows("text \"LLM voice: ON\""));
        clearField(150, 126, "llama3.2:3b".length());
        game.type("my-model");
        game.click(300, 180);

        assertFalse(shows("screen "), "Save closes the screen");
        String file = Files.readString(dir.resolve("config/stalker-llm.toml"));
        // The written TOML must hold both the toggle and the typed model name.
        assertTrue(file.contains("enabled = true") && file.contains("model = \"my-model\""), file);
    }

    @Test
    void testAsksTheConfiguredHostAndShowsItsAnswer() throws Exception {
        // A local chat server on a port chosen by the system answers the screen's test request. It
        // is stopped in the finally block even if an assertion fails.
        ChatStandInServer chat = ChatStandInServer.start(0, 5);
        try {
            game.key(79);
            // Replaces the default URL at (150, 150) with the local server's /v1 address; (150,
            // 180) is the Test button.
            clearField(150, 150, "http://localhost:11434/v1".length());
            game.type("http://localhost:" + chat.port() + "/v1");
            game.click(150, 180);
            assertTrue(shows("text \"Testing...\""));
            // Waits up to 300 rounds of 50 ms plus one tick, about 15 seconds, because the reply
            // arrives in real time rather than in ticks.
            for (int i = 0; i < 300 && !shows("text \"Working."); i++) {
                Thread.sleep(50);
                game.tick(1);
            }
            // Besides the answer text, the frame must contain the colour value #ff55ff55.
            assertTrue(shows("text \"Working. It said: ") && shows("#ff55ff55"), game.frame().toString());
        } finally {
            chat.stop();
        }
    }

    @Test
    void anotherProviderReplacesOnlyTheDefaultsLeftAsTheyWere() {
        game.key(79);
        // Appending "-custom" makes the model differ from its default. Switching the provider at
        // (150, 74) then keeps that model, while the untouched URL takes the new provider's
        // default.
        game.click(150, 126);
        game.type("-custom");
        game.click(150, 74);

        assertTrue(shows("text \"Provider: Google AI Studio\""));
        assertTrue(shows("text \"https://generativelanguage.googleapis.com/v1beta/openai\""));
        assertTrue(shows("text \"llama3.2:3b-custom\""), "a model the player typed is kept");
        // The no-key hint must not show for this provider.
        assertFalse(shows("No key needed"));
    }

    @Test
    void everyTranslationKeyTheCodeUsesIsInEnUs() throws Exception {
        Set<String> keys = new TreeSet<>(List.of("key.categories.stalker", "key.stalker.voice_settings",
                "stalker.announce.being_stalked", "stalker.announce.being_hunted", "stalker.announce.hunting",
                "stalker.announce.close", "stalker.announce.distance", "stalker.announce.lost",
                "stalker.restricted.building", "stalker.hud.run"));
        for (String gui : List.of("title", "enabled", "provider", "key", "model", "url", "test", "save", "testing", "nokey")) {
            keys.add("stalker.gui.voice." + gui);
        }
        // Adds the item description ids and entity names of every registry entry in the stalker
        // namespace.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("stalker"))
                .forEach(id -> keys.add(BuiltInRegistries.ITEM.get(id).getDescriptionId()));
        BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("stalker"))
                .forEach(id -> keys.add("entity.stalker." + id.getPath()));

        for (String table : List.of("LINES", "TAUNTS")) {
            // Each DialogueBank table maps to lists of records whose first component is the line's
            // key. The accessor is made accessible so it can be invoked from this package.
            for (Object lines : ((Map<?, ?>) field(DialogueBank.class, table)).values()) {
                for (Object line : (List<?>) lines) {
                    RecordComponent key = line.getClass().getRecordComponents()[0];
                    key.getAccessor().setAccessible(true);
                    keys.add("stalker.line." + key.getAccessor().invoke(line));
                }
            }
        }
        keys.addAll(List.of((String[]) field(StalkerManager.class, "WRITTEN_REPLIES")));
        // Adds one page key for each number from 1 to PAGE_COUNT.
        for (int page = 1; page <= (int) field(GuideBook.class, "PAGE_COUNT"); page++) keys.add("stalker.guide.page." + page);
        keys.addAll(chatReplyKeys());

        // Collects every key the language lacks; comparing with an empty list prints the missing
        // keys when the test fails.
        List<String> missing = keys.stream().filter(key -> !Language.getInstance().has(key)).toList();
        assertEquals(List.of(), missing);
        // The floor of 100 catches a gathering step that quietly collects nothing, such as a table
        // that reflection finds empty.
        assertTrue(keys.size() > 100, keys.size() + " keys");
    }

    /**
     * Reads a static field by name, private or not; a wrong name throws and fails the test.
     */
    private static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Every reply ChatResponder gives, for each intent, across the hunt and player states its branches read. */
    private List<String> chatReplyKeys() {
        // Three hunts cover the hunt branches: a fresh one, one reporting a distance of 100, and
        // one in the LOST state.
        Hunt close = new Hunt(game.player().getUUID());
        Hunt far = new Hunt(game.player().getUUID());
        far.reportedDistance = 100;
        Hunt lost = new Hunt(game.player().getUUID());
        lost.state = HuntState.LOST;

        // The known model has two deaths, one escape, three dwell records and 501 training steps
        // on all-zero inputs, so branches that read a studied player are reached.
        PlayerModel known = new PlayerModel(game.player().getUUID());
        PlayerProfile profile = known.getProfile();
        profile.recordDeath();
        profile.recordDeath();
        profile.recordEscape();
        for (int i = 0; i < 3; i++) profile.recordDwell(BlockPos.ZERO, true, 400);
        for (int i = 0; i <= 500; i++) known.getNetwork().train(new double[16], new double[11], 0.01, 0.0);

        List<String> keys = new ArrayList<>();
        // The fixed seed 7 makes the draws repeat from run to run.
        RandomSource random = RandomSource.create(7);
        // The outer loop runs twice, the second time after both ambush limits are dropped to zero,
        // so branches that need an ambush-ready model are reached as well.
        for (int ambush = 0; ambush < 2; ambush++) {
            for (ChatResponder.Intent intent : ChatResponder.Intent.values()) {
                for (Hunt hunt : List.of(close, far, lost)) {
                    for (PlayerModel model : new PlayerModel[] {null, known}) {
                        // Thirty calls for each combination let the shared random source reach
                        // different reply variants; a null reply adds nothing.
                        for (int i = 0; i < 30; i++) {
                            ChatResponder.Reply reply = ChatResponder.respond(intent, hunt, model, game.player(), random);
                            if (reply != null) keys.add("stalker.chat." + reply.key());
                        }
                    }
                }
            }
            HunterConfig.SERVER.minSamplesBeforeAmbush.set(0);
            HunterConfig.SERVER.ambushConfidenceThreshold.set(0.0);
        }
        // These four keys come only from rarer branches, so their presence shows those branches
        // ran and their keys went through the language check.
        assertTrue(keys.containsAll(List.of("stalker.chat.identity.studied", "stalker.chat.defiance.predicted",
                "stalker.chat.defiance.safehouse", "stalker.chat.unknown.3")), "every branch was reached");
        return keys;
    }
}
