/*
 * Holds lookup tables that turn the ordinals of PlayOrder, CacheError, PlaybackState and
 * RepeatMode into fixed case numbers starting at 1. A switch that uses them keeps its cases even
 * if the enum constants are reordered. Each array is sized from its enum's values(), and any slot
 * that is not assigned stays 0, which matches no case. The static initializer fills all four
 * tables once, when the class is first used.
 */
package com.teldelor.devro.rami01;

final class EnumSwitchMaps22 {
    /**
     * The table is indexed by ordinal: the slot at PlayOrder.SHUFFLE.ordinal() holds 2, whatever
     * that ordinal is.
     */
    static final int[] $SwitchMap$com$teldelor$devro$rami01$PlayOrder = new int[PlayOrder.values().length];
    /**
     * This array is created in the static block below, after the PlayOrder table has been filled.
     */
    static final int[] $SwitchMap$com$teldelor$devro$rami01$CacheError;
    static final int[] $SwitchMap$com$teldelor$devro$rami01$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$devro$rami01$RepeatMode;

    static {
        // Each constant gets its own try block. If a constant is missing from the enum at run
        // time, the NoSuchFieldError is swallowed, only that slot stays 0, and the other slots are
        // still filled.
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
            ;
        }

        // CacheError cases: ERROR_SAVING is 1, ERROR_LOADING is 2, ERROR_EXPANDING is 3.
        $SwitchMap$com$teldelor$devro$rami01$CacheError = new int[CacheError.values().length];

        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
            ;
        }

        $SwitchMap$com$teldelor$devro$rami01$PlaybackState = new int[PlaybackState.values().length];

        // PlaybackState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
            ;
        }

        $SwitchMap$com$teldelor$devro$rami01$RepeatMode = new int[RepeatMode.values().length];

        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
            ;
        }

    }
}
