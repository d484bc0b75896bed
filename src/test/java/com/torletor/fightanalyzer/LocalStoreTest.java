/*
 * Tests LocalStore outside the game: the fabric.gameDir property points at a JUnit temp folder,
 * which the FabricLoader stub turns into the config directory, so each store reads and writes
 * config/fightanalyzer there.
 */
package com.torletor.fightanalyzer;

import com.torletor.fightanalyzer.core.FightReport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

final class LocalStoreTest {
    @TempDir
    Path gameDirectory;

    @BeforeEach
    void useGameDirectory() {
        // The property is JVM-wide, so each test resets it to its own folder.
        System.setProperty("fabric.gameDir", gameDirectory.toString());
    }

    @Test
    void historyKeepsTheNewest100FirstAndIsReadBack() {
        LocalStore store = new LocalStore();
        // The reports have endedAt values of 1 to 101; after reloading, 100 remain, with 101 first
        // and 2 last, so the oldest is dropped.
        for (int i = 1; i <= 101; i++) {
            store.add(new FightReport(1, i, "Inactivity", 0, 1, 0, 1, 1, 1, List.of("Steve"), List.of()));
        }
        store.close();
        List<FightReport> history = new LocalStore().history();
        assertEquals(100, history.size());
        assertEquals(101, history.getFirst().endedAt());
        assertEquals(2, history.getLast().endedAt());
    }

    @Test
    void configIsClampedToItsRanges() throws IOException {
        Path folder = Files.createDirectories(gameDirectory.resolve("config/fightanalyzer"));
        Files.writeString(folder.resolve("config.json"),
                "{\"timeoutSeconds\": 99, \"comboGapSeconds\": 0, \"corner\": 7}");
        LocalStore.Config config = new LocalStore().config;
        // 99 is clamped to 60, 0 to 1, and 7 to 3.
        assertEquals(List.of(60, 1, 3), List.of(config.timeoutSeconds, config.comboGapSeconds, config.corner));
    }

    @Test
    void writeFailedWhenTheFolderCannotBeWritten() throws IOException {
        Files.createDirectories(gameDirectory.resolve("config"));
        // A plain file sits where the folder should be, so saves under it fail; writeFailed stays
        // false until a save is tried.
        Files.writeString(gameDirectory.resolve("config/fightanalyzer"), "not a folder");
        LocalStore store = new LocalStore();
        assertFalse(store.writeFailed);
        store.saveConfig();
        store.close();
        assertTrue(store.writeFailed);
    }
}
