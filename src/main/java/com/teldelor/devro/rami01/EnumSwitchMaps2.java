/*
 * Holds lookup tables that turn the ordinal of a PlayOrder, CacheError, PlaybackState or
 * RepeatMode constant into a small case number, so a switch can branch on a fixed number. Each
 * array has one slot per enum constant and is filled once, in the static initializer, with 1, 2, 3
 * and so on in the order listed. Constants that are not listed keep the default value 0.
 */
package com.teldelor.devro.rami01;

final class EnumSwitchMaps2 {
   /**
    * This table is the only one sized at its declaration; the other three are allocated in the
    * static block just before they are filled.
    */
   static final int[] $SwitchMap$com$teldelor$devro$rami01$PlayOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$teldelor$devro$rami01$CacheError;
   static final int[] $SwitchMap$com$teldelor$devro$rami01$PlaybackState;
   static final int[] $SwitchMap$com$teldelor$devro$rami01$RepeatMode;

   static {
      // Each assignment sits in its own try block, so a constant missing from the enum at run time
      // fails only its own entry, which stays 0, and the rest are still filled.
      try {
         $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         // For example, the slot at SHUFFLE.ordinal() holds 2, so a lookup by that ordinal gives
         // case 2.
         $SwitchMap$com$teldelor$devro$rami01$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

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

      // Paused maps to 4, the last PlaybackState case; any PlaybackState constant not listed here
      // gives 0.
      try {
         $SwitchMap$com$teldelor$devro$rami01$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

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
