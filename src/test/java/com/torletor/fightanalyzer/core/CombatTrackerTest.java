/*
 * Checks CombatTracker alone with explicit millisecond times and UUIDs, collecting every finished
 * report through the consumer passed to its constructor.
 */
package com.torletor.fightanalyzer.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

final class CombatTrackerTest {
    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID KAI = UUID.randomUUID();
    private final List<FightReport> reports = new ArrayList<>();
    private final CombatTracker tracker = new CombatTracker(reports::add);

    @Test
    void swingsCountFromTheFightsStartAndAreConfirmedWithinTheWindow() {
        tracker.attempt(0, STEVE);
        tracker.attempt(100, null);
        tracker.attempt(200, STEVE);
        tracker.damage(300, STEVE, "Steve", true);
        // Two of the three swings count and one is confirmed by the damage, while the 300 ms
        // duration runs from the first swing at 0.
        FightReport started = tracker.metrics();
        assertEquals(2, started.attempts());
        assertEquals(1, started.successfulAttempts());
        assertEquals(300, started.durationMs());
        tracker.attempt(400, STEVE);
        // Damage 1 ms past the confirm window after the swing at 400 leaves successful at 1 while
        // attempts reach 3.
        tracker.damage(400 + CombatTracker.CONFIRM_WINDOW_MS + 1, STEVE, "Steve", true);
        assertEquals(3, tracker.metrics().attempts());
        assertEquals(1, tracker.metrics().successfulAttempts());
    }

    @Test
    void comboIsKeptWithinTheGapAndBrokenByAPauseAnotherTargetOrAHitTaken() {
        tracker.damage(0, STEVE, "Steve", true);
        tracker.damage(2000, STEVE, "Steve", true);
        assertEquals(2, tracker.combo());
        // A 2000 ms gap kept the combo, but 3001 ms after the last hit it restarts at 1, as it
        // also does on switching to another target.
        tracker.damage(5001, STEVE, "Steve", true);
        assertEquals(1, tracker.combo());
        tracker.damage(5500, KAI, "Kai", true);
        assertEquals(1, tracker.combo());
        tracker.damage(6000, KAI, "Kai", true);
        // A hit taken drops the combo to 0; the longest stays 2, and opponents are listed once
        // each in first-hit order.
        tracker.damage(6500, KAI, "Kai", false);
        assertEquals(0, tracker.combo());
        assertEquals(2, tracker.metrics().longestCombo());
        assertEquals(List.of("Steve", "Kai"), tracker.metrics().opponents());
    }

    @Test
    void fightEndsAtTheConfiguredTimeoutAndFinishWithoutAFightMakesNoReport() {
        tracker.finish("Game closed");
        assertTrue(reports.isEmpty());
        // The first argument to configure acts as the timeout here: with the last damage at 1000,
        // the fight is still active at 5999 and ends at 6000.
        tracker.configure(5000, 3000);
        tracker.damage(1000, STEVE, "Steve", false);
        tracker.tick(5999);
        assertTrue(tracker.active());
        tracker.tick(6000);
        assertFalse(tracker.active());
        assertEquals("Inactivity", reports.getFirst().reason());
        assertEquals(1, reports.getFirst().hitsTaken());
    }
}
