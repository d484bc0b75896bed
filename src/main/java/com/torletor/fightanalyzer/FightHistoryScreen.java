/*
 * Full-screen history viewer that shows one stored report at a time, from a snapshot of LocalStore
 * history in which index 0 is the newest report. The bottom button row pages Newer or Older and
 * closes the screen. The row above it toggles tracking and the HUD and cycles the HUD corner; each
 * of these saves the config and rebuilds the widgets so their labels show the new state. Rendering
 * draws a header, the selected report's stats cards, and, when there is enough height, a 40-bucket
 * bar timeline of landed and taken hits.
 */
package com.torletor.fightanalyzer;

import com.torletor.fightanalyzer.core.FightReport;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FightHistoryScreen extends Screen {
    private final FightAnalyzerClient mod;
    /**
     * This is a snapshot. A fight that completes while the screen is open appears only after a
     * tracking toggle reloads it.
     */
    private List<FightReport> reports;
    private int index;
    private int left;
    private int panelWidth;

    public FightHistoryScreen(FightAnalyzerClient mod) {
        super(Component.literal("Fight Analyzer"));
        this.mod = mod;
        reports = mod.store.history();
    }

    private Button button(String label, int x, int y, int buttonWidth, Runnable action) {
        return addRenderableWidget(Button.builder(Component.literal(label), b -> action.run())
                .bounds(x, y, buttonWidth, 20).build());
    }

    @Override
    protected void init() {
        // The panel is capped at 480 px with a 12 px margin on each side; for example a width of
        // 400 gives a panelWidth of 376 and a left of 12.
        panelWidth = Math.min(480, width - 24);
        left = (width - panelWidth) / 2;
        int gap = 4;
        // Three equal buttons separated by two gaps; a panelWidth of 376 gives (376 - 8) / 3 =
        // 122.
        int buttonWidth = (panelWidth - gap * 2) / 3;
        int buttonRow = height - 26;
        Button newer = button("Newer", left, buttonRow, buttonWidth, () -> {
            if (index > 0) index--;
        });
        // Newer is left active at index 0 and simply does nothing there, just as Older does at the
        // last report.
        newer.active = true;
        button("Close", left + buttonWidth + gap, buttonRow, buttonWidth, this::onClose);
        button("Older", left + (buttonWidth + gap) * 2, buttonRow, buttonWidth, () -> {
            if (index + 1 < reports.size()) index++;
        });
        button(mod.store.config.enabled ? "Tracking: ON" : "Tracking: OFF",
                left, buttonRow - 24, buttonWidth, () -> {
                    mod.toggleEnabled();
                    // Toggling tracking finishes the current fight, so the history is reloaded to
                    // pick up any report that this added.
                    reports = mod.store.history();
                    // rebuildWidgets clears the widgets and calls init again, which recreates
                    // every button with its current label.
                    rebuildWidgets();
                });
        button("HUD: " + (mod.store.config.hud ? "ON" : "OFF"),
                left + buttonWidth + gap, buttonRow - 24, buttonWidth, () -> {
                    mod.store.config.hud = !mod.store.config.hud;
                    mod.store.saveConfig();
                    rebuildWidgets();
                });
        String[] corners = {"Top left", "Top right", "Bottom left", "Bottom right"};
        // The corner value is clamped to 0–3 when loaded and cycles 0→1→2→3→0 here, so the array
        // index always stays in range.
        button(corners[mod.store.config.corner], left + (buttonWidth + gap) * 2, buttonRow - 24, buttonWidth, () -> {
            mod.store.config.corner = (mod.store.config.corner + 1) % 4;
            mod.store.saveConfig();
            rebuildWidgets();
        });
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xED0B1019);
        graphics.fill(left, 14, left + 3, 38, FightHud.TEAL);
        text(graphics, "FIGHT ANALYZER", left + 10, 16, FightHud.TEAL);
        text(graphics, "MELEE PVP  /  LOCAL HISTORY", left + 10, 30, FightHud.MUTED);
        // The scissor clips the report area to the band between y = 44 and 56 px above the bottom,
        // which keeps it clear of the two button rows.
        int listBottom = height - 56;
        graphics.enableScissor(left, 44, left + panelWidth, listBottom);
        if (reports.isEmpty()) {
            text(graphics, "No fights recorded yet.", left + 10, 66, FightHud.WHITE);
            graphics.textWithWordWrap(font, Component.literal(
                    "Exchange melee hits with another player. A report is saved after 10 seconds without a PvP hit, or when a participant dies."),
                    left + 10, 85, panelWidth - 20, FightHud.MUTED);
        } else {
            // The clamp keeps index valid after the report list has been reloaded at a different
            // size.
            index = Math.clamp(index, 0, reports.size() - 1);
            FightReport report = reports.get(index);
            // endedAt is treated as epoch milliseconds and shown in the system time zone.
            String date = DateTimeFormatter.ofPattern("MMM d, HH:mm")
                    .withZone(ZoneId.systemDefault())
                    .format(Instant.ofEpochMilli(report.endedAt()));
            text(graphics, "REPORT " + (index + 1) + " / " + reports.size() + "   " + date,
                    left + 10, 48, FightHud.MUTED);
            text(graphics, font.plainSubstrByWidth(String.join(", ", report.opponents()), panelWidth - 20),
                    left + 10, 64, FightHud.WHITE);
            text(graphics, report.reason() + "  |  " + FightHud.seconds(report), left + 10, 78, FightHud.MUTED);

            // Three cards with 4 px gaps; a panelWidth of 376 gives cards 117 px wide, placed at
            // offsets 4, 125 and 246.
            int cardWidth = (panelWidth - 24) / 3;
            card(graphics, left + 4, 96, cardWidth, "LANDED", Integer.toString(report.hitsLanded()), FightHud.TEAL);
            card(graphics, left + 8 + cardWidth, 96, cardWidth, "TAKEN", Integer.toString(report.hitsTaken()), FightHud.RED);
            card(graphics, left + 12 + cardWidth * 2, 96, cardWidth, "BEST COMBO",
                    Integer.toString(report.longestCombo()), FightHud.WHITE);
            text(graphics, "Accuracy " + FightHud.pct(report) + "   ("
                    + report.successfulAttempts() + "/" + report.attempts() + " swings)",
                    left + 10, 143, FightHud.WHITE);
            // The timeline is drawn only when the clipped area is tall enough: above 240 its
            // height, min(55, listBottom - 212), is at least 29 px.
            if (listBottom > 240) {
                text(graphics, "EXCHANGES  /  teal: landed   pink: taken", left + 10, 162, FightHud.MUTED);
                timeline(graphics, report, left + 10, 179, panelWidth - 20, Math.min(55, listBottom - 212));
                int differenceY = 179 + Math.min(55, listBottom - 212) + 8;
                text(graphics, "Hit difference: " + (report.hitDifference() >= 0 ? "+" : "")
                        + report.hitDifference() + "  |  Damage totals unavailable", left + 10, differenceY, FightHud.MUTED);
            }
        }
        // writeFailed never resets, so the warning stays for the rest of the session once any
        // write has failed.
        if (mod.store.writeFailed) {
            text(graphics, "Saving failed. Check latest.log; history is in memory.", left + 8, listBottom - 12, FightHud.RED);
        }
        graphics.disableScissor();
        // Widgets are drawn after the custom content, so the buttons render on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void card(GuiGraphicsExtractor graphics, int x, int y, int cardWidth, String label, String value, int color) {
        graphics.fill(x, y, x + cardWidth, y + 38, FightHud.BG);
        text(graphics, label, x + 6, y + 6, FightHud.MUTED);
        text(graphics, value, x + 6, y + 22, color);
    }

    private void timeline(GuiGraphicsExtractor graphics, FightReport report, int x, int y, int timelineWidth, int height) {
        graphics.fill(x, y, x + timelineWidth, y + height, FightHud.BG);
        int midpoint = y + height / 2;
        graphics.fill(x, midpoint, x + timelineWidth, midpoint + 1, 0xFF465267);
        int buckets = 40;
        int[] landed = new int[buckets];
        int[] taken = new int[buckets];
        // Spread exchanges over fixed time buckets across the fight's duration
        for (FightReport.Exchange exchange : report.timeline()) {
            // The bucket is proportional to the hit's time within the fight. For example, atMs
            // 10000 in a 20000 ms fight gives 10000 * 39 / 20000 = 19. Math.max avoids dividing by
            // zero for a fight of 0 ms, and the clamp keeps out-of-range times in a valid bucket.
            int bucket = Math.clamp(exchange.atMs() * (buckets - 1L) / Math.max(1L, report.durationMs()), 0, buckets - 1);
            if (exchange.outgoing()) landed[bucket]++;
            else taken[bucket]++;
        }
        // Starting at 1 avoids dividing by zero when the timeline is empty and keeps a single hit
        // at full bar height.
        int peak = 1;
        for (int i = 0; i < buckets; i++) peak = Math.max(peak, Math.max(landed[i], taken[i]));
        for (int i = 0; i < buckets; i++) {
            // Each edge comes from integer division of the full width, so rounding is spread
            // across the buckets. One pixel is left as a gap between bars, and every bar is at
            // least 1 px wide.
            int segmentX = x + i * timelineWidth / buckets;
            int segmentWidth = Math.max(1, (x + (i + 1) * timelineWidth / buckets) - segmentX - 1);
            // Bars scale against the busiest bucket; with a height of 55 the peak bar is 55 / 2 -
            // 3 = 24 px, with landed hits drawn above the midline and taken hits below it.
            int landedHeight = landed[i] * (height / 2 - 3) / peak;
            int takenHeight = taken[i] * (height / 2 - 3) / peak;
            if (landedHeight > 0) graphics.fill(segmentX, midpoint - landedHeight, segmentX + segmentWidth, midpoint, FightHud.TEAL);
            if (takenHeight > 0) graphics.fill(segmentX, midpoint + 1, segmentX + segmentWidth, midpoint + 1 + takenHeight, FightHud.RED);
        }
    }

    private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color) {
        graphics.text(font, value, x, y, color, false);
    }
}
