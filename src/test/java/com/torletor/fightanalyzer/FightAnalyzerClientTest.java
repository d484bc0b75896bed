/*
 * Drives the mod end to end against the stubbed game. Each test gets the Minecraft that
 * Knot.launch returns for a JUnit temp game folder and the mod from FightAnalyzerClient.instance.
 * Small helpers then feed it swings, damage packets, ticks, key clicks and button presses. Results
 * are read from the mod's tracker, lastReport and store, from chat, from files under
 * config/fightanalyzer, and from the text lines Gui.render collects off the HUD and any open
 * screen. The level must hold both players and be ticked before any fighting, and the tests read
 * saved files only after stop has fired the client-stopping listeners.
 */
package com.torletor.fightanalyzer;

import com.google.gson.Gson;
import com.torletor.fightanalyzer.core.FightReport;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

final class FightAnalyzerClientTest {
    @TempDir
    Path gameDirectory;
    private Minecraft minecraft;
    private FightAnalyzerClient mod;
    private LocalPlayer player;
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh opponent with a
     * new entity id.
     */
    private final Player opponent = new Player("Steve");

    @BeforeEach
    void start() throws Exception {
        // Each test launches into its own temp folder, so config and history start absent unless
        // the test writes them and calls start again.
        minecraft = Knot.launch(gameDirectory);
        mod = FightAnalyzerClient.instance;
        player = new LocalPlayer("Alex");
        enterLevel();
    }

    @AfterEach
    void stop() {
        minecraft.stop();
    }

    private void enterLevel() {
        minecraft.player = player;
        // This is always a new ClientLevel object, which the 'World / player changed' ending
        // relies on while the player stays the same.
        minecraft.level = new ClientLevel();
        minecraft.level.addEntity(player);
        minecraft.level.addEntity(opponent);
        minecraft.tick();
    }

    private void swing(HitResult target) {
        // The target must be in place before startAttack runs its head-injected hook.
        minecraft.hitResult = target;
        minecraft.startAttack();
    }

    private void hit(Identifier type, Player attacker, Player victim) {
        // The packet carries only ids, so both players must already be in the level for the source
        // to resolve, which is why the bystander is added before it hits.
        new ClientPacketListener().handleDamageEvent(
                new ClientboundDamageEventPacket(victim.getId(), type, attacker.getId(), attacker.getId()));
    }

    /**
     * This gives 1 attempt, 1 hit landed and 1 hit taken.
     */
    private void fight() {
        swing(new EntityHitResult(opponent));
        hit(DamageTypes.PLAYER_ATTACK, player, opponent);
        hit(DamageTypes.PLAYER_ATTACK, opponent, player);
    }

    private void endByOpponentDeath() {
        // Zero health for exactly one tick ends the fight as 'Opponent died', and restoring it
        // keeps the next fight from ending at once.
        opponent.health = 0F;
        minecraft.tick();
        opponent.health = 20F;
    }

    private void press(String mappingName) {
        KeyMapping.click(mappingName);
        minecraft.tick();
    }

    private void pressButton(String label) {
        // Presses every child whose label matches exactly; an unknown label does nothing, so a
        // typo shows only through later assertions.
        for (Button button : minecraft.gui.screen().children()) {
            if (button.getMessage().getString().equals(label)) button.onPress();
        }
    }

    private String drawn() {
        return String.join("\n", minecraft.gui.render());
    }

    @Test
    void loadsKeysHandlersHudAndMixinsFromItsMetadata() throws Exception {
        Map<?, ?> names = new Gson().fromJson(new InputStreamReader(getClass().getResourceAsStream(
                "/assets/fightanalyzer/lang/en_us.json"), StandardCharsets.UTF_8), Map.class);
        List<KeyMapping> mappings = KeyMappingHelper.mappings();
        // Both mappings come in registration order, history then HUD toggle, and each needs
        // language entries for its name and for its key.category.<namespace>.<path> key.
        assertEquals(List.of("key.fightanalyzer.history", "key.fightanalyzer.hud"),
                mappings.stream().map(KeyMapping::getName).toList());
        for (KeyMapping mapping : mappings) {
            Identifier category = mapping.getCategory().id();
            assertTrue(names.containsKey(mapping.getName()));
            assertTrue(names.containsKey("key.category." + category.namespace() + "." + category.path()));
        }
        // The mod's HUD layer must come ahead of the chat layer.
        assertEquals(List.of(Identifier.fromNamespaceAndPath("fightanalyzer", "hud"), VanillaHudElements.CHAT),
                HudElementRegistry.layers());
        fight();
        FightReport live = mod.tracker.metrics();
        assertEquals(List.of(1, 1, 1), List.of(live.attempts(), live.hitsLanded(), live.hitsTaken()));
    }

    @Test
    void tracksSwingsHitsCombosAndTheTimeline() {
        // Of the seven swings below, the test expects three attempts with two confirmed, while
        // screen, spectator mode and zero health are toggled around single swings.
        EntityHitResult onOpponent = new EntityHitResult(opponent);
        swing(onOpponent);
        hit(DamageTypes.PLAYER_ATTACK, player, opponent);
        swing(new BlockHitResult(HitResult.Type.BLOCK));
        minecraft.gui.setScreen(new FightHistoryScreen(mod));
        swing(onOpponent);
        minecraft.gui.setScreen(null);
        player.spectator = true;
        swing(onOpponent);
        player.spectator = false;
        player.health = 0F;
        swing(onOpponent);
        player.health = 20F;
        swing(new BlockHitResult(HitResult.Type.MISS));
        swing(onOpponent);
        hit(DamageTypes.PLAYER_ATTACK, player, opponent);
        assertEquals(2, mod.tracker.combo());
        Player bystander = new Player("Kai");
        minecraft.level.addEntity(bystander);
        hit(DamageTypes.PLAYER_ATTACK, bystander, opponent);
        hit(Identifier.fromNamespaceAndPath("minecraft", "arrow"), opponent, player);
        // After the bystander's hit and the opponent's arrow the combo is 0, yet neither counts:
        // landed stays 2, and taken ends at 1 from the melee hit that follows.
        assertEquals(0, mod.tracker.combo());
        hit(DamageTypes.PLAYER_ATTACK, opponent, player);
        mod.tracker.finish("Inactivity");
        FightReport report = mod.lastReport;
        assertEquals(List.of(2, 1, 3, 2, 2), List.of(report.hitsLanded(), report.hitsTaken(),
                report.attempts(), report.successfulAttempts(), report.longestCombo()));
        // There are three exchanges: the two landed hits, then the one counted hit taken.
        assertEquals(List.of(true, true, false),
                report.timeline().stream().map(FightReport.Exchange::outgoing).toList());
    }

    @Test
    void fightEndsForEachReason() {
        // The second player is hit too, so the opponent's death alone must leave the fight active.
        Player second = new Player("Kai");
        minecraft.level.addEntity(second);
        fight();
        hit(DamageTypes.PLAYER_ATTACK, player, second);
        endByOpponentDeath();
        assertTrue(mod.tracker.active());
        mod.tracker.reset();
        Map<String, Runnable> endings = new LinkedHashMap<>();
        endings.put("You died", () -> player.health = 0F);
        endings.put("Opponent died", () -> opponent.health = 0F);
        endings.put("Spectator mode", () -> player.spectator = true);
        endings.put("World / player changed", this::enterLevel);
        endings.put("Tracking toggled", mod::toggleEnabled);
        endings.put("Game closed", minecraft::stop);
        for (Map.Entry<String, Runnable> ending : endings.entrySet()) {
            fight();
            ending.getValue().run();
            // One tick lets the mod notice the ending and finish the fight with that reason.
            minecraft.tick();
            assertEquals(ending.getKey(), mod.lastReport.reason());
            // Restores the game for the next fight; tracking is set back through the config field,
            // not toggled.
            player.health = opponent.health = 20F;
            player.spectator = false;
            mod.store.config.enabled = true;
        }
    }

    @Test
    void reportGoesToHistoryFileChatAndHud() throws Exception {
        fight();
        endByOpponentDeath();
        assertEquals(mod.lastReport, mod.store.history().getFirst());
        // The duration text comes from FightHud.seconds, so the test does not pin it.
        assertEquals(List.of("[Fight Analyzer] 1 landed / 1 taken | 100% accuracy | best combo 1 | "
                + FightHud.seconds(mod.lastReport) + ". Press Key 11 for history."),
                minecraft.gui.hud.getChat().messages().stream().map(Component::getString).toList());
        assertTrue(drawn().contains("FIGHT OVER  /  MELEE"));
        // Moving reportUntil one unit into the past hides the end-of-fight panel, and with no
        // fight running nothing else is drawn.
        mod.reportUntil = FightAnalyzerClient.now() - 1;
        assertEquals("", drawn());
        mod.store.config.chatSummary = false;
        fight();
        endByOpponentDeath();
        assertEquals(1, minecraft.gui.hud.getChat().messages().size());
        minecraft.stop();
        FightReport[] saved = new Gson().fromJson(Files.readString(
                gameDirectory.resolve("config/fightanalyzer/history.json")), FightReport[].class);
        assertEquals(List.of(mod.lastReport, mod.store.history().get(1)), List.of(saved));
    }

    @Test
    void liveHudShowsTheFightInItsCornerUnlessSwitchedOffOrHidden() {
        fight();
        String hud = drawn();
        // Each entry is checked as a substring, so the fill entry pins only its position.
        for (String line : List.of("text 18,17 #FF52E0BD LIVE  /  MELEE", "Steve", "Landed 1   Taken 1",
                "Accuracy 100%", "Combo 0   Best 1", "Key 11  Fight history", "fill 18,113 ")) {
            assertTrue(hud.contains(line), line);
        }
        // Corner 3 moves the title from 18,17 to 450,205.
        mod.store.config.corner = 3;
        assertTrue(drawn().contains("text 450,205 #FF52E0BD LIVE"));
        minecraft.gui.hud.hidden = true;
        // A hidden HUD, tracking off and the HUD setting off each blank the output alone, since
        // each is undone before the next.
        assertEquals("", drawn());
        minecraft.gui.hud.hidden = false;
        mod.store.config.enabled = false;
        assertEquals("", drawn());
        mod.store.config.enabled = true;
        mod.store.config.hud = false;
        assertEquals("", drawn());
    }

    @Test
    void historyScreenPagesThroughReportsNewestFirst() {
        press("key.fightanalyzer.history");
        assertTrue(drawn().contains("No fights recorded yet."));
        mod.store.writeFailed = true;
        assertTrue(drawn().contains("Saving failed."));
        pressButton("Close");
        assertNull(minecraft.gui.screen());
        fight();
        endByOpponentDeath();
        fight();
        mod.tracker.finish("Inactivity");
        press("key.fightanalyzer.history");
        pressButton("Newer");
        String screen = drawn();
        // Report 1 is the newer fight, ended by inactivity; a hit difference of +0 is 1 landed
        // minus 1 taken.
        for (String line : List.of("REPORT 1 / 2", "Steve", "Inactivity  |  ", "LANDED", "TAKEN", "BEST COMBO",
                "Accuracy 100%   (1/1 swings)", "EXCHANGES", "Hit difference: +0")) {
            assertTrue(screen.contains(line), line);
        }
        pressButton("Older");
        // Two presses of Older from report 1 still end at 2 / 2, so paging stops at the oldest
        // report.
        pressButton("Older");
        assertTrue(drawn().contains("REPORT 2 / 2   "));
        assertTrue(drawn().contains("Opponent died  |  "));
    }

    @Test
    void settingsAreSwitchedSavedAndReadBack() throws Exception {
        press("key.fightanalyzer.hud");
        fight();
        press("key.fightanalyzer.history");
        pressButton("Tracking: ON");
        assertEquals("Tracking toggled", mod.lastReport.reason());
        // The button names the current corner, and pressing it moves to top right, saved as corner
        // 1.
        pressButton("Top left");
        assertTrue(drawn().contains("[Top right]"));
        minecraft.stop();
        // Relaunches in the same temp folder, so the settings must come back from config.json.
        start();
        LocalStore.Config config = mod.store.config;
        assertEquals(List.of(false, false, 1), List.of(config.hud, config.enabled, config.corner));
    }

    @Test
    void filesAreReadBackAndBadOnesSetAside() throws Exception {
        Path folder = Files.createDirectories(gameDirectory.resolve("config/fightanalyzer"));
        FightReport kept = new FightReport(1, 1, "You died", 500, 1, 2, 1, 1, 1, List.of("Steve"), List.of());
        // This report differs from kept only in its second and eighth values, and only kept is
        // expected to survive loading.
        FightReport invalid = new FightReport(1, 2, "You died", 500, 1, 2, 1, 3, 1, List.of("Steve"), List.of());
        Files.writeString(folder.resolve("history.json"), new Gson().toJson(List.of(kept, invalid)));
        // Truncated JSON: the store is expected to fall back to defaults and set the file aside as
        // a single config.json.backup- file.
        Files.writeString(folder.resolve("config.json"), "{\"hud\": fal");
        start();
        assertEquals(List.of(kept), mod.store.history());
        assertTrue(mod.store.config.hud);
        try (var files = Files.list(folder)) {
            assertEquals(1, files.filter(file -> file.getFileName().toString().startsWith("config.json.backup-")).count());
        }
        press("key.fightanalyzer.hud");
        minecraft.stop();
        assertTrue(Files.readString(folder.resolve("config.json")).contains("\"hud\": false"));
        assertFalse(Files.exists(folder.resolve("config.json.tmp")));
    }
}
