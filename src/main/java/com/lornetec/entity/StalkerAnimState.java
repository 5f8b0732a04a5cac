/*
 * Animation poses addressed by ordinal; byId maps an id back, returning HIDDEN for any
 * out-of-range id.
 */
package com.lornetec.entity;

public enum StalkerAnimState {
    HIDDEN,
    PEEK_LEFT,
    PEEK_RIGHT,
    STANDING,
    WAVE,
    JUMPSCARE,
    CHARGE;

    private static final StalkerAnimState[] VALUES = values();

    public static StalkerAnimState byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : HIDDEN;
    }
}
