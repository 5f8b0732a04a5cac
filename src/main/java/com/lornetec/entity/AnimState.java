package com.lornetec.entity;

/**
 * Animation poses synced to clients as an ordinal; the ordinal is also saved to NBT as an int,
 * so the declaration order must stay stable.
 */
public enum AnimState {
    IDLE_LURK, STALK, CHASE, PEEK, BREACH, JUMPSCARE, VANISH, STAGGER, SWIM, CLIMB;

    private static final AnimState[] VALUES = AnimState.values();

    public static AnimState byId(int id) {
        // Unknown or negative ids, such as a bad saved value, fall back to IDLE_LURK instead of
        // throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE_LURK;
    }
}
