/*
 * Shared colours, number formatting and the in-game overlay panel. draw shows the tracker's live
 * metrics while a fight is active, and otherwise shows the last completed report until the
 * client's reportUntil deadline passes. It does this only when the HUD and tracking are both
 * enabled and the screen is large enough.
 */
package com.torletor.fightanalyzer;

import com.torletor.fightanalyzer.core.FightReport;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class FightHud {
    public static final int BG = 0xE6111925;
    public static final int TEAL = 0xFF52E0BD;
    public static final int WHITE = 0xFFF0F4FA;
    public static final int MUTED = 0xFFA2B1C6;
    public static final int RED = 0xFFFF7F90;

    private FightHud() {}

    static String pct(FightReport report) {
        // "--" avoids dividing zero by zero when there were no swings; otherwise accuracy is
        // rounded to whole digits, so 66.6 prints as 67%.
        return report.attempts() == 0 ? "--" : String.format(Locale.ROOT, "%.0f%%", report.accuracy());
    }

    static String seconds(FightReport report) {
        // Milliseconds shown as seconds with one decimal; for example 12345 becomes 12.3s.
        return String.format(Locale.ROOT, "%.1fs", report.durationMs() / 1000.0);
    }

    public static void draw(GuiGraphicsExtractor g, FightAnalyzerClient mod) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui.hud.isHidden()
                || !mod.store.config.hud || !mod.store.config.enabled) return;
        boolean live = mod.tracker.active();
        FightReport report = live ? mod.tracker.metrics() : mod.lastReport;
        // A finished report disappears once now() passes reportUntil, while a live fight always
        // draws.
        if (report == null || (!live && FightAnalyzerClient.now() > mod.reportUntil)) return;

        // The panel is at most 192 px wide and is skipped entirely when less than 100 px fits; for
        // example a GUI width of 100 gives 84 and nothing is drawn.
        int panelWidth = Math.min(192, g.guiWidth() - 16);
        int panelHeight = 112;
        if (panelWidth < 100 || g.guiHeight() < panelHeight + 16) return;
        int corner = mod.store.config.corner;
        // Even corners sit on the left and corners 0 and 1 on the top. Bottom corners leave 52 px
        // below the panel but are never placed above y = 8.
        int x = corner % 2 == 0 ? 8 : g.guiWidth() - panelWidth - 8;
        int y = corner < 2 ? 8 : Math.max(8, g.guiHeight() - panelHeight - 52);
        g.fill(x, y, x + panelWidth, y + panelHeight, BG);
        g.fill(x, y, x + 3, y + panelHeight, TEAL);
        line(g, (live ? "LIVE" : "FIGHT OVER") + "  /  MELEE", x + 10, y + 9, TEAL);
        String opponents = report.opponents().isEmpty() ? "PvP" : String.join(", ", report.opponents());
        line(g, client.font.plainSubstrByWidth(opponents, panelWidth - 20), x + 10, y + 23, MUTED);
        line(g, "Landed " + report.hitsLanded() + "   Taken " + report.hitsTaken(), x + 10, y + 40, WHITE);
        line(g, "Accuracy " + pct(report) + "   " + seconds(report), x + 10, y + 54, WHITE);
        // During a fight the first number is the running combo; afterwards both numbers show the
        // longest combo.
        line(g, "Combo " + (live ? mod.tracker.combo() : report.longestCombo()) + "   Best "
                + report.longestCombo(), x + 10, y + 68, WHITE);
        line(g, mod.historyKeyName() + "  Fight history", x + 10, y + 88, MUTED);
        if (live) {
            // The bar shrinks with the tracker's remaining fraction; with a 192 px panel and a
            // fraction of 0.5 it is 86 px long.
            g.fill(x + 10, y + panelHeight - 7,
                    x + 10 + (int) ((panelWidth - 20) * mod.tracker.remainingFraction(FightAnalyzerClient.now())),
                    y + panelHeight - 5, TEAL);
        }
    }

    static void line(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(Minecraft.getInstance().font, text, x, y, color, false);
    }
}
