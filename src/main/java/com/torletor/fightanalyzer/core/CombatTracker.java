/*
 * Builds a fight report from attack attempts and damage events: the first damage starts a fight,
 * and inactivity or finish ends it. Attempts stay queued for CONFIRM_WINDOW_MS so later outgoing
 * damage to the same target can mark them successful. attempt, damage and tick call expire first,
 * which can end the fight, break the combo and drop stale attempts. On finish the report is taken,
 * state is cleared, and then the report goes to the consumer.
 */
package com.torletor.fightanalyzer.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Correlates attack intention, outgoing damage, incoming damage and combat inactivity. */
public final class CombatTracker {
    public static final long CONFIRM_WINDOW_MS = 1500;
    private static final class Attempt { final long time; final UUID target; boolean counted, matched; Attempt(long time, UUID target) { this.time=time; this.target=target; } }
    private final Consumer<FightReport> completed;
    private final ArrayDeque<Attempt> pending = new ArrayDeque<>();
    private final LinkedHashMap<UUID,String> opponents = new LinkedHashMap<>();
    private final List<FightReport.Exchange> timeline = new ArrayList<>();
    private boolean active; private long start, lastCombat, lastOutgoing; private UUID comboTarget; private int landed, taken, attempts, successful, combo, best;
    private long timeoutMs = 10_000, comboGapMs = 3_000;

    public CombatTracker(Consumer<FightReport> completed) { this.completed = completed; }
    /**
     * Clamps both settings, e.g. a timeout of 1000 becomes 3000 and a combo gap of 20000 becomes
     * 10000.
     */
    public void configure(long timeoutMillis, long comboGapMillis) { timeoutMs=Math.max(3_000,Math.min(60_000,timeoutMillis)); comboGapMs=Math.max(500,Math.min(10_000,comboGapMillis)); }
    /**
     * Only attempts made during an active fight are counted here, and the queue keeps at most the
     * newest 256.
     */
    public void attempt(long time, UUID target) { expire(time); Attempt attempt=new Attempt(time,target); if (active) { attempts++; attempt.counted=true; } pending.addLast(attempt); while (pending.size()>256) pending.removeFirst(); }
    public void damage(long now, UUID opponent, String opponentName, boolean outgoing) {
        // When damage opens a fight, queued attempts at this opponent are counted retroactively
        // and can move the start earlier, e.g. an attempt at 900 and damage at 1000 give start
        // 900.
        expire(now); if (!active) { active=true; start=now; for (Attempt attempt : pending) if (opponent.equals(attempt.target)) { attempts++; attempt.counted=true; start=Math.min(start,attempt.time); } }
        opponents.put(opponent,opponentName);
        if (outgoing) {
            landed++;
            // Searching newest first, each hit confirms at most one attempt, the latest unmatched
            // one at this opponent; an uncounted attempt is consumed without raising successful.
            for (Iterator<Attempt> it=pending.descendingIterator(); it.hasNext();) { Attempt attempt=it.next(); if (!attempt.matched && opponent.equals(attempt.target)) { attempt.matched=true; if (attempt.counted) successful++; break; } }
            // The combo restarts when the target changes or more than comboGapMs has passed since
            // the last hit.
            if (!opponent.equals(comboTarget) || now-lastOutgoing>comboGapMs) combo=0;
            comboTarget=opponent; combo++; best=Math.max(best,combo); lastOutgoing=now;
        } else { taken++; breakCombo(); }
        lastCombat=now;
        if (timeline.size()<2048) timeline.add(new FightReport.Exchange(now-start,outgoing));
    }
    public void breakCombo() { combo=0; comboTarget=null; }
    public void tick(long now) { expire(now); }
    private void expire(long now) {
        if (active && now-lastCombat>=timeoutMs) finish("Inactivity");
        if (active && now-lastOutgoing>comboGapMs) breakCombo();
        while(!pending.isEmpty() && now-pending.peekFirst().time>CONFIRM_WINDOW_MS) pending.removeFirst();
    }
    public void finish(String reason) {
        if (!active) { pending.clear(); return; }
        FightReport report=snapshot(reason, System.currentTimeMillis());
        // Resetting first means state is already cleared when the consumer runs.
        reset();
        completed.accept(report);
    }
    public void reset() { active=false; best=combo=successful=attempts=taken=landed=0; lastOutgoing=lastCombat=start=0; comboTarget=null; pending.clear(); opponents.clear(); timeline.clear(); }
    public FightReport snapshot(String reason,long endedAt){return report(reason,endedAt,true);}
    public FightReport metrics(){return report("Live",0,false);}
    private FightReport report(String reason,long endedAt,boolean withTimeline){return new FightReport(1,endedAt,reason,Math.max(0,lastCombat-start),landed,taken,attempts,successful,best,List.copyOf(opponents.values()),withTimeline?List.copyOf(timeline):List.of());}
    /**
     * remainingFraction starts at 1 right after combat, falls to 0 at the timeout, and is 0 when
     * no fight is active.
     */
    public boolean active(){return active;} public int combo(){return combo;} public long remainingMs(long now){return active?Math.max(0,timeoutMs-(now-lastCombat)):0;} public double remainingFraction(long now){return remainingMs(now)/(double)timeoutMs;} public Set<UUID> opponentIds(){return Set.copyOf(opponents.keySet());}
}
