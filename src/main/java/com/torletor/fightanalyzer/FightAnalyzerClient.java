/*
 * Fabric client entry point that connects a CombatTracker to game input, packets and ticks, then
 * stores and displays the reports it produces. The static attack and damage methods read the
 * singleton instance and feed swing attempts and melee hits into the tracker, while tick ends
 * fights on death, spectator mode or a level or player change. The tracker receives completed, the
 * only way a finished report reaches the LocalStore, the lingering HUD state (lastReport,
 * reportUntil) and the optional chat summary. FightHud and FightHistoryScreen read this object's
 * store, tracker and report fields.
 */
package com.torletor.fightanalyzer;

import com.torletor.fightanalyzer.core.CombatTracker;
import com.torletor.fightanalyzer.core.FightReport;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class FightAnalyzerClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient; until then attack and damage see null and return without
     * recording anything.
     */
    public static FightAnalyzerClient instance;

    public final LocalStore store = new LocalStore();
    public final CombatTracker tracker = new CombatTracker(this::completed);
    /**
     * reportUntil is a deadline in now() milliseconds; FightHud shows lastReport only until it
     * passes, and tick sets it to 0 to hide the report at once.
     */
    public FightReport lastReport;
    public long reportUntil;
    private KeyMapping historyKey;
    private KeyMapping hudKey;
    /**
     * Compared by reference each tick to notice joins, leaves and any replacement of the level or
     * player object.
     */
    private ClientLevel lastWorld;
    private LocalPlayer lastPlayer;

    /**
     * Monotonic milliseconds from nanoTime, not wall-clock time, so only differences between two
     * calls are meaningful; every tracker timestamp and reportUntil uses this clock.
     */
    public static long now() {
        return System.nanoTime() / 1_000_000L;
    }

    @Override
    public void onInitializeClient() {
        instance = this;
        // Config seconds, already clamped by LocalStore, become milliseconds; for example the
        // default 10 s timeout becomes 10000 and the 3 s combo gap becomes 3000.
        tracker.configure(store.config.timeoutSeconds * 1000L, store.config.comboGapSeconds * 1000L);
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("fightanalyzer", "controls"));
        historyKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.fightanalyzer.history", 11, category));
        hudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.fightanalyzer.hud", 13, category));
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // finish runs before close, so a report produced by ending the fight can still be queued
        // before the writer thread is shut down.
        ClientLifecycleEvents.CLIENT_STOPPING.register(minecraft -> {
            tracker.finish("Game closed");
            store.close();
        });
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("fightanalyzer", "hud"),
                (graphics, tickCounter) -> FightHud.draw(graphics, this));
    }

    private void completed(FightReport report) {
        store.add(report);
        lastReport = report;
        // The finished report stays on the HUD for 8000 ms, which is 8 seconds.
        reportUntil = now() + 8000L;
        Minecraft minecraft = Minecraft.getInstance();
        // Duration prints in seconds with one decimal; for example 12345 ms shows as 12.3s.
        if (store.config.chatSummary && minecraft.player != null) {
            minecraft.gui.hud.getChat().addClientSystemMessage(Component.literal(String.format(Locale.ROOT,
                    "[Fight Analyzer] %d landed / %d taken | %s accuracy | best combo %d | %.1fs. Press %s for history.",
                    report.hitsLanded(), report.hitsTaken(), FightHud.pct(report), report.longestCombo(),
                    report.durationMs() / 1000.0, historyKey.getTranslatedKeyMessage().getString())));
        }
    }

    public String historyKeyName() {
        return historyKey.getTranslatedKeyMessage().getString();
    }

    private void tick(Minecraft minecraft) {
        // Any change, including either value becoming null, ends the running fight and hides the
        // lingering report. Recording the new references afterwards makes this fire only once per
        // change.
        if (minecraft.level != lastWorld || minecraft.player != lastPlayer) {
            tracker.finish("World / player changed");
            lastWorld = minecraft.level;
            lastPlayer = minecraft.player;
            reportUntil = 0L;
        }
        // consumeClick is drained in a loop, so every queued press toggles once and two presses
        // within one tick cancel out.
        while (hudKey.consumeClick()) {
            store.config.hud = !store.config.hud;
            store.saveConfig();
        }
        while (historyKey.consumeClick()) {
            if (minecraft.gui.screen() == null) {
                minecraft.gui.setScreen(new FightHistoryScreen(this));
            }
        }
        // The key handling above runs even when tracking is disabled, so the toggles and the
        // history screen stay usable.
        if (!store.config.enabled || minecraft.level == null || minecraft.player == null) return;
        tracker.tick(now());
        if (tracker.active()) {
            if (minecraft.player.isDeadOrDying()) {
                tracker.finish("You died");
            } else if (minecraft.player.isSpectator()) {
                tracker.finish("Spectator mode");
            } else if (tracker.opponentIds().size() == 1) {
                UUID opponent = tracker.opponentIds().iterator().next();
                Player entity = minecraft.level.getPlayerByUUID(opponent);
                if (entity != null && entity.isDeadOrDying()) tracker.finish("Opponent died");
            }
        }
    }

    /**
     * Records a swing attempt. A swing at a block is ignored; a swing at empty air or at a
     * non-player entity counts with a null target, so it can lower accuracy.
     */
    public static void attack() {
        FightAnalyzerClient analyzer = instance;
        Minecraft minecraft = Minecraft.getInstance();
        if (analyzer == null || !analyzer.store.config.enabled || minecraft.player == null
                || minecraft.level == null || minecraft.player.isSpectator()
                || minecraft.player.isDeadOrDying() || minecraft.gui.screen() != null) return;
        if (minecraft.hitResult instanceof BlockHitResult block
                && block.getType() == HitResult.Type.BLOCK) return;
        UUID target = null;
        if (minecraft.hitResult instanceof EntityHitResult entity
                && entity.getEntity() instanceof Player player) {
            target = player.getUUID();
        }
        analyzer.tracker.attempt(now(), target);
    }

    public static void damage(ClientboundDamageEventPacket packet) {
        FightAnalyzerClient analyzer = instance;
        Minecraft minecraft = Minecraft.getInstance();
        if (analyzer == null || !analyzer.store.config.enabled
                || minecraft.player == null || minecraft.level == null
                || minecraft.player.isSpectator()) return;
        Entity entity = minecraft.level.getEntity(packet.entityId());
        DamageSource source = packet.getSource(minecraft.level);
        // Any damage to the local player breaks the combo, even damage that is not PvP such as a
        // fall, because this check runs before the filter below.
        if (entity == minecraft.player) {
            analyzer.tracker.breakCombo();
        }
        // Only direct melee between players passes; a projectile fails the direct-entity check
        // because its direct entity is not the attacker. Hits between two other players match
        // neither branch and are ignored.
        if (!source.is(DamageTypes.PLAYER_ATTACK)
                || !(source.getEntity() instanceof Player attacker)
                || source.getDirectEntity() != attacker
                || !(entity instanceof Player victim)) return;
        if (attacker == minecraft.player && victim != minecraft.player) {
            analyzer.tracker.damage(now(), victim.getUUID(), victim.getName().getString(), true);
        } else if (victim == minecraft.player && attacker != minecraft.player) {
            analyzer.tracker.damage(now(), attacker.getUUID(), attacker.getName().getString(), false);
        }
    }

    public void toggleEnabled() {
        // The running fight is finished before the flag flips, so it is reported under the state
        // it was recorded in.
        tracker.finish("Tracking toggled");
        store.config.enabled = !store.config.enabled;
        store.saveConfig();
    }
}
