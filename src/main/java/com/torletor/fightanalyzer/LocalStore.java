/*
 * Persistent storage for the config and the fight history as pretty-printed JSON in a
 * fightanalyzer folder under the Fabric config directory. The constructor loads both files, clamps
 * config ranges and keeps at most 100 valid reports, newest first. Saves are serialised on the
 * calling thread and then written by a single daemon thread through a temporary file that replaces
 * the target. close waits briefly for queued writes, and writeFailed signals a failed write to the
 * UI.
 */
package com.torletor.fightanalyzer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torletor.fightanalyzer.core.FightReport;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalStore {
    private static final Logger LOG = LoggerFactory.getLogger("FightAnalyzer");
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path directory = FabricLoader.getInstance().getConfigDir().resolve("fightanalyzer");
    /**
     * A single thread runs writes in submit order, so a later save of the same file always lands
     * last. Because it is a daemon, it never keeps the JVM alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Fight Analyzer history");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Newest first and capped at 100 entries; only the caller's thread touches this list, because
     * the writer receives already serialised JSON.
     */
    private final List<FightReport> history = new ArrayList<>();
    public final Config config;
    /**
     * volatile because the writer thread sets this flag and the render thread reads it.
     */
    public volatile boolean writeFailed;

    /**
     * These defaults apply when config.json is missing or unreadable; fields absent from the file
     * keep their initial values.
     */
    public static final class Config {
        public boolean enabled = true;
        public boolean hud = true;
        public boolean chatSummary = true;
        public int timeoutSeconds = 10;
        public int comboGapSeconds = 3;
        public int corner = 0;
    }

    public LocalStore() {
        Config loaded = read("config.json", Config.class);
        config = loaded == null ? new Config() : loaded;
        // Out-of-range values are pulled into bounds, for example a timeout of 0 becomes 3 and a
        // corner of 7 becomes 3. The corrected values are written back only on the next
        // saveConfig.
        config.timeoutSeconds = Math.clamp(config.timeoutSeconds, 3, 60);
        config.comboGapSeconds = Math.clamp(config.comboGapSeconds, 1, 10);
        config.corner = Math.clamp(config.corner, 0, 3);
        FightReport[] loadedHistory = read("history.json", FightReport[].class);
        if (loadedHistory != null) {
            for (FightReport report : loadedHistory) {
                // Invalid entries are skipped silently, and file order is kept, so the first 100
                // valid reports survive.
                if (valid(report) && history.size() < 100) history.add(report);
            }
        }
    }

    private boolean valid(FightReport report) {
        // Only schema 1 is accepted. The checks reject nulls that Gson leaves for missing fields,
        // negative counts and times, and more successful swings than attempts.
        return report != null && report.schema() == 1
                && report.reason() != null
                && report.opponents() != null
                && report.opponents().stream().allMatch(Objects::nonNull)
                && report.timeline() != null
                && report.timeline().stream().allMatch(exchange -> exchange != null && exchange.atMs() >= 0)
                && report.attempts() >= 0 && report.successfulAttempts() >= 0
                && report.successfulAttempts() <= report.attempts()
                && report.hitsLanded() >= 0 && report.hitsTaken() >= 0 && report.durationMs() >= 0;
    }

    private <T> T read(String fileName, Class<T> type) {
        Path file = directory.resolve(fileName);
        if (!Files.exists(file)) return null;
        try {
            // Files over 16 MiB are refused by taking the same path as a parse error.
            if (Files.size(file) > 16 * 1024 * 1024) throw new IOException("File too large");
            return JSON.fromJson(Files.readString(file), type);
        } catch (Exception error) {
            LOG.warn("Could not read Fight Analyzer {}", fileName, error);
            // An unreadable file is copied to a timestamped backup and null is returned so
            // defaults are used; the next save then overwrites the original.
            try {
                Files.copy(file, file.resolveSibling(fileName + ".backup-" + System.currentTimeMillis()));
            } catch (IOException backupError) {
                LOG.warn("Could not back up {}", fileName, backupError);
            }
            return null;
        }
    }

    public List<FightReport> history() {
        // An immutable copy, so later calls to add do not show up in a list a caller already
        // holds.
        return List.copyOf(history);
    }

    public void add(FightReport report) {
        history.addFirst(report);
        while (history.size() > 100) history.removeLast();
        // JSON is produced inside save on this thread, so the copy reflects the list exactly at
        // this moment.
        save("history.json", List.copyOf(history));
    }

    public void saveConfig() {
        save("config.json", config);
    }

    private void save(String fileName, Object value) {
        String json = JSON.toJson(value);
        writer.submit(() -> {
            try {
                Files.createDirectories(directory);
                Path file = directory.resolve(fileName);
                // Writing to a .tmp file and then moving it means the target is replaced whole,
                // not left half-written. The plain move is a fallback for file systems without
                // atomic moves.
                Path temporary = directory.resolve(fileName + ".tmp");
                Files.writeString(temporary, json);
                try {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException error) {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException error) {
                // Set on the writer thread and never cleared, even if a later write succeeds.
                writeFailed = true;
                LOG.error("Could not save Fight Analyzer {}", fileName, error);
            }
        });
    }

    public void close() {
        writer.shutdown();
        try {
            // shutdown still runs the writes already queued; this waits up to 3 seconds for them
            // and only logs a warning if they are still running.
            if (!writer.awaitTermination(3, TimeUnit.SECONDS)) {
                LOG.warn("History save is still pending at shutdown");
            }
        } catch (InterruptedException error) {
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
    }
}
