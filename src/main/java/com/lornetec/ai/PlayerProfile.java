package com.lornetec.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/**
 * The tangible (non-neural) half of the Hunter's memory of a player: fixed-size,
 * NBT-persistable structures the user can actually reason about.
 *
 * <ul>
 *   <li>a flee-direction histogram (8 buckets);</li>
 *   <li>a short list of learned “safehouses” – blocks the player returns to and
 *       lingers at while sheltered;</li>
 *   <li>awareness habits: how often they glance behind them, how long they take to
 *       notice the stalker, plus encounter/escape/death memory.</li>
 * </ul>
 *
 * Everything decays slowly so the profile tracks the player's current habits, and
 * every collection is bounded so a long-running world cannot grow it without limit.
 */
public final class PlayerProfile {

    private static final int DIRECTION_BUCKETS = 8;
    /** Maximum number of safehouses kept per player (the weakest is dropped). */
    private static final int MAX_SAFEHOUSES = 8;
    /** A safehouse within this many blocks of an existing one strengthens that one. */
    private static final double SAFEHOUSE_MERGE_DISTANCE = 16.0;

    /** Multiplicative decay applied to every weight once per observation cycle. */
    private static final float DECAY = 0.9985f;
    /** Safehouses fade below this and are dropped. */
    private static final float MIN_WEIGHT = 0.05f;

    private final float[] fleeDirections = new float[DIRECTION_BUCKETS];
    private final List<Safehouse> safehouses = new ArrayList<>();
    /** Learned relative-attention field: weight the player habitually gives each octant. */
    private final float[] attention = new float[DIRECTION_BUCKETS];
    private boolean attentionKnown;
    /** Exponentially-smoothed rate of “looked back” glances while hunted. */
    private float lookBackRate;
    /** Smoothed number of ticks the player takes to notice the stalker. */
    private float noticeDelayTicks = 10 * 20f;

    private int encounters;
    private int escapes;
    private int deaths;
    private long ticksObserved;

    // --- dwell tracking (not persisted) -------------------------------------------
    private BlockPos dwellAnchor;
    private int dwellTicks;

    public void recordFleeDirection(int bucket, float weight) {
        if (bucket >= 0 && bucket < DIRECTION_BUCKETS) {
            fleeDirections[bucket] += weight;
        }
    }

    /**
     * Feeds one observation cycle into safehouse detection. A player who stays
     * within {@link #SAFEHOUSE_MERGE_DISTANCE} blocks while sheltered for long
     * enough has effectively claimed that spot.
     */
    public void recordDwell(BlockPos pos, boolean sheltered, int ticksElapsed) {
        if (!sheltered) {
            // Leaving shelter drains accumulated dwell twice as fast as it builds. The anchor is
            // cleared only once dwell reaches 0.
            dwellTicks = Math.max(0, dwellTicks - ticksElapsed * 2);
            if (dwellTicks == 0) {
                dwellAnchor = null;
            }
            return;
        }
        // A new or distant spot only sets the anchor; that cycle's ticks are not counted.
        if (dwellAnchor == null || dwellAnchor.distSqr(pos) > SAFEHOUSE_MERGE_DISTANCE * SAFEHOUSE_MERGE_DISTANCE) {
            dwellAnchor = pos.immutable();
            dwellTicks = 0;
            return;
        }
        dwellTicks += ticksElapsed;
        // ~20 s of continuous shelter is enough evidence to treat the spot as a home.
        if (dwellTicks >= 400) {
            addSafehouse(dwellAnchor, 1f);
            dwellTicks = 0;
        }
    }

    private void addSafehouse(BlockPos pos, float weight) {
        for (Safehouse known : safehouses) {
            // Only the first safehouse within 16 blocks is merged, even when several are in range.
            // Example merge: known x = 0 at weight 3, new x = 8 at weight 1 gives x = 2.
            if (known.pos.distSqr(pos)
                    <= SAFEHOUSE_MERGE_DISTANCE * SAFEHOUSE_MERGE_DISTANCE) {
                // Merge: move the spot towards the new observation by weighted average
                // so the safehouse drifts with the player's actual spot.
                known.pos = new BlockPos(
                        Math.round((known.pos.getX() * known.weight + pos.getX() * weight) / (known.weight + weight)),
                        Math.round((known.pos.getY() * known.weight + pos.getY() * weight) / (known.weight + weight)),
                        Math.round((known.pos.getZ() * known.weight + pos.getZ() * weight) / (known.weight + weight)));
                known.weight += weight;
                known.visits++;
                return;
            }
        }
        safehouses.add(new Safehouse(pos.immutable(), weight));
        // Sorting ascending and removing index 0 drops the weakest entry, which can be the one
        // just added. The list order changes.
        if (safehouses.size() > MAX_SAFEHOUSES) {
            safehouses.sort((a, b) -> Float.compare(a.weight, b.weight));
            safehouses.remove(0);
        }
    }

    /** Applies one decay step to every weight; called once per observation cycle. */
    public void decay() {
        for (int i = 0; i < fleeDirections.length; i++) {
            fleeDirections[i] *= DECAY;
        }
        // Decays and prunes in one pass, so each weight is decayed exactly once per call.
        safehouses.removeIf(s -> {
            s.weight *= DECAY;
            return s.weight < MIN_WEIGHT;
        });
    }

    /**
     * Learns the player's relative-attention field: how much awareness they give each
     * octant around them. {@code observed} is the attention observed per octant;
     * {@code share} is the blend weight given to the new observation; {@code sweep}
     * is blended into the look-back rate with the same weight.
     */
    public void learnAttention(double[] observed, double sweep, double share) {
        if (observed == null || observed.length != attention.length) {
            return;
        }
        for (int i = 0; i < attention.length; i++) {
            // The first observation is taken as is. Later ones are blended: old 0.5, observed 1,
            // share 0.1 gives 0.55.
            attention[i] = attentionKnown
                    ? (float) (attention[i] * (1 - share) + observed[i] * share)
                    : (float) observed[i];
        }
        attentionKnown = true;
        lookBackRate = (float) (lookBackRate * (1 - share) + sweep * share);
    }

    /**
     * The bearing the player ignores most: the centre of their least-watched octant,
     * in degrees from -180 to 180. An ambusher attacking from here is outside their
     * attention field. {@code NaN} when the field has not been learned yet.
     */
    public double neglectedBearing() {
        if (!attentionKnown) {
            return Double.NaN;
        }
        int worst = 0;
        // Ties go to the lowest index.
        for (int i = 1; i < attention.length; i++) {
            if (attention[i] < attention[worst]) {
                worst = i;
            }
        }
        // Octant centres run in 45-degree steps: index 0 is -157.5, index 7 is 157.5.
        return (worst + 0.5) * (360.0 / attention.length) - 180.0;
    }

    public boolean hasAttentionIntel() {
        return attentionKnown;
    }

    /**
     * Chooses the tactic with the best expected payoff from what has been learned.
     * Evidence-driven order: ambush a memorised home, then a never-watched flank,
     * then a repetitive escape route, otherwise the open chase.
     */
    public HunterTactic preferredTactic() {
        // Checked in this order, so a known safehouse always wins over flank or predict.
        if (isEstablished() && favouredSafehouse() != null) {
            return HunterTactic.INTERCEPT;
        }
        // Fewer than one look-back in four cycles counts as a blind flank.
        if (attentionKnown && lookBackRate < 0.25f) {
            return HunterTactic.FLANK;
        }
        if (fleeConfidence() > 0.4f) {
            return HunterTactic.PREDICT;
        }
        return HunterTactic.RUSH;
    }

    /**
     * How repetitive the typical flee direction is, in 0..1: the weight share of the
     * dominant bucket over the total weight. A player who always runs one way is far
     * easier to corner than one who scatters.
     */
    public float fleeConfidence() {
        float total = 0, best = 0;
        for (float w : fleeDirections) {
            total += w;
            best = Math.max(best, w);
        }
        // Below a total of 1e-4 the habit counts as unknown (0). Example: 6 of 10 total weight in
        // one bucket gives 0.6.
        return total <= 1e-4f ? 0f : best / total;
    }

    public void observeLookBack(boolean lookedBack) {
        // Moving average with factor 0.02; it settles at the fraction of cycles with a look-back.
        lookBackRate = lookBackRate * 0.98f + (lookedBack ? 0.02f : 0f);
    }

    public void observeNoticeDelay(int ticks) {
        // Moving average that gives each new measurement 20% weight.
        noticeDelayTicks = noticeDelayTicks * 0.8f + ticks * 0.2f;
    }

    public void addObservedTicks(int ticks) {
        ticksObserved += ticks;
    }

    public void recordEncounter() {
        encounters++;
    }

    public void recordEscape() {
        escapes++;
    }

    public void recordDeath() {
        deaths++;
    }

    /** The flee bucket the player favours, or {@code -1} when no clear habit exists. */
    public int favouredFleeDirection() {
        int best = -1;
        float bestWeight = 0;
        float second = 0;
        for (int i = 0; i < fleeDirections.length; i++) {
            if (fleeDirections[i] > bestWeight) {
                second = bestWeight;
                bestWeight = fleeDirections[i];
                best = i;
            } else if (fleeDirections[i] > second) {
                second = fleeDirections[i];
            }
        }
        // A habit needs a weight of at least 3 and must lead the runner-up by 40%. Example: 5
        // against 4 fails, because 5 < 5.6.
        if (bestWeight < 3f || bestWeight < second * 1.4f) {
            return -1;
        }
        return best;
    }

    public BlockPos favouredSafehouse() {
        Safehouse top = null;
        for (Safehouse s : safehouses) {
            if (top == null || s.weight > top.weight) {
                top = s;
            }
        }
        // The top safehouse counts only at weight 2 or more.
        return top != null && top.weight >= 2f ? top.pos : null;
    }

    /** Safehouse nearest to {@code from} among learned ones clearly worth ambushing. */
    public BlockPos nearestSafehouse(Vec3 from, double maxDistance) {
        BlockPos best = null;
        double bestDistance = maxDistance * maxDistance;
        for (Safehouse s : safehouses) {
            // Looser bar (1.5) than favouredSafehouse. A spot exactly at maxDistance is excluded,
            // because the comparison is strict.
            if (s.weight < 1.5f) {
                continue;
            }
            double d = s.pos.distToCenterSqr(from);
            if (d < bestDistance) {
                bestDistance = d;
                best = s.pos;
            }
        }
        return best;
    }

    public float getLookBackRate() {
        return lookBackRate;
    }

    public float getNoticeDelayTicks() {
        return noticeDelayTicks;
    }

    public int getEncounters() {
        return encounters;
    }

    public int getEscapes() {
        return escapes;
    }

    public int getDeaths() {
        return deaths;
    }

    public long getTicksObserved() {
        return ticksObserved;
    }

    public int getSafehouseCount() {
        return safehouses.size();
    }

    /** Whether enough habit exists to justify ambush reasoning in the planner. */
    public boolean isEstablished() {
        // 12,000 ticks is 10 minutes at 20 ticks per second.
        return ticksObserved > 12_000 && (favouredFleeDirection() >= 0 || favouredSafehouse() != null);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        int[] flee = new int[fleeDirections.length];
        for (int i = 0; i < flee.length; i++) {
            // Stored as fixed point with 0.001 resolution; smaller weights round to 0.
            flee[i] = Math.round(fleeDirections[i] * 1000f);
        }
        tag.putIntArray("Flee", flee);

        ListTag houses = new ListTag();
        for (Safehouse s : safehouses) {
            CompoundTag entry = new CompoundTag();
            entry.put("Pos", NbtUtils.writeBlockPos(s.pos));
            entry.putFloat("Weight", s.weight);
            entry.putInt("Visits", s.visits);
            houses.add(entry);
        }
        tag.put("Safehouses", houses);

        // Omitted while unknown; load marks attention known only when exactly 8 values are
        // present.
        if (attentionKnown) {
            int[] attn = new int[attention.length];
            for (int i = 0; i < attn.length; i++) {
                attn[i] = Math.round(attention[i] * 10_000f);
            }
            tag.putIntArray("Attention", attn);
        }
        tag.putFloat("LookBack", lookBackRate);
        tag.putFloat("NoticeDelay", noticeDelayTicks);
        tag.putInt("Encounters", encounters);
        tag.putInt("Escapes", escapes);
        tag.putInt("Deaths", deaths);
        tag.putLong("TicksObserved", ticksObserved);
        return tag;
    }

    public static PlayerProfile load(CompoundTag tag) {
        PlayerProfile profile = new PlayerProfile();
        if (tag == null) {
            return profile;
        }
        int[] flee = tag.getIntArray("Flee");
        for (int i = 0; i < Math.min(flee.length, profile.fleeDirections.length); i++) {
            profile.fleeDirections[i] = flee[i] / 1000f;
        }
        ListTag houses = tag.getList("Safehouses", Tag.TAG_COMPOUND);
        for (int i = 0; i < houses.size(); i++) {
            CompoundTag entry = houses.getCompound(i);
            Optional<BlockPos> pos = NbtUtils.readBlockPos(entry, "Pos");
            if (pos.isEmpty()) {
                continue;
            }
            // Loaded safehouses are neither merged nor re-capped. Dwell state is not stored and
            // starts empty.
            Safehouse safehouse = new Safehouse(pos.get(), entry.getFloat("Weight"));
            safehouse.visits = entry.getInt("Visits");
            profile.safehouses.add(safehouse);
        }
        int[] attn = tag.getIntArray("Attention");
        if (attn.length == profile.attention.length) {
            for (int i = 0; i < attn.length; i++) {
                profile.attention[i] = attn[i] / 10_000f;
            }
            profile.attentionKnown = true;
        }
        // A missing key reads as 0.
        profile.lookBackRate = tag.getFloat("LookBack");
        profile.noticeDelayTicks = tag.contains("NoticeDelay") ? tag.getFloat("NoticeDelay") : 10 * 20f;
        profile.encounters = tag.getInt("Encounters");
        profile.escapes = tag.getInt("Escapes");
        profile.deaths = tag.getInt("Deaths");
        profile.ticksObserved = tag.getLong("TicksObserved");
        return profile;
    }

    private static final class Safehouse {
        private BlockPos pos;
        private float weight;
        private int visits = 1;

        private Safehouse(BlockPos pos, float weight) {
            this.pos = pos;
            this.weight = weight;
        }
    }
}
