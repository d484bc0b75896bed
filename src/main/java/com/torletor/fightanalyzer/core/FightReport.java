/*
 * Immutable summary of one fight, with derived accuracy and hit difference.
 */
package com.torletor.fightanalyzer.core;

import java.util.List;

public record FightReport(int schema, long endedAt, String reason, long durationMs, int hitsLanded,
    int hitsTaken, int attempts, int successfulAttempts, int longestCombo,
    List<String> opponents, List<FightReport.Exchange> timeline) {
  public record Exchange(long atMs, boolean outgoing) {}
  /**
   * Percentage of counted attempts that landed, e.g. 3 of 4 gives 75; zero attempts give 0.
   */
  public double accuracy() { return attempts == 0 ? 0D : 100D * successfulAttempts / attempts; }
  public int hitDifference() { return hitsLanded - hitsTaken; }
}
