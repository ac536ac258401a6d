/*
 * Holds int tables indexed by enum ordinal for PlayOrder, CacheError, PlaybackState and
 * RepeatMode, filled once during class initialization. A switch looks up table[value.ordinal()]
 * and branches on the 1-based case number.
 */
package com.teldelor.devro.rami01;

// Ordinal lookup tables for switches over enum values
final class SwitchMaps2 {
	/**
	 * Created at its declaration, which runs before the static block; the other three tables are
	 * created inside the block.
	 */
	static final int[] $SwitchMap$com$teldelor$devro$rami01$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$teldelor$devro$rami01$CacheError;
	static final int[] $SwitchMap$com$teldelor$devro$rami01$PlaybackState;
	static final int[] $SwitchMap$com$teldelor$devro$rami01$RepeatMode;

	static {
		// Each store has its own try, so a constant missing from the enum at runtime throws
		// NoSuchFieldError and leaves that slot at 0. The later entries are still filled.
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		// Sized from values(), so every ordinal has a slot. Any slot never set stays 0 and matches
		// no case.
		$SwitchMap$com$teldelor$devro$rami01$CacheError = new int[CacheError.values().length];
		try {
			$SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$teldelor$devro$rami01$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$teldelor$devro$rami01$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$teldelor$devro$rami01$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
	}
}
