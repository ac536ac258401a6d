/*
 * Holds one int table per enum, indexed by ordinal, that gives each listed constant a case number
 * from 1 upward in the order shown; 0 marks a constant with no case. The tables are filled once,
 * in the static initializer, when the class is first used.
 */
package com.teldelor.devro.rami01;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps {
    /**
     * Sized from values().length so every ordinal indexes in range; this initializer runs before
     * the static block, which writes into this table first.
     */
    static final int[] $SwitchMap$com$teldelor$devro$rami01$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$teldelor$devro$rami01$CacheError;
    static final int[] $SwitchMap$com$teldelor$devro$rami01$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$devro$rami01$RepeatMode;

    static {
        // Each write is guarded by NoSuchFieldError: if a named constant no longer exists at run
        // time, that one entry is skipped and the others are still filled.
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Example: the slot for CacheError.ERROR_LOADING holds 2, whatever its ordinal is.
        $SwitchMap$com$teldelor$devro$rami01$CacheError = new int[CacheError.values().length];
        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$teldelor$devro$rami01$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode numbers follow OFF, ONE_TRACK and ALL_TRACKS as 1, 2 and 3.
        $SwitchMap$com$teldelor$devro$rami01$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
