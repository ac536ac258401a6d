package com.teldelor.devro.rami01;

/**
 * The status a playlist manager keeps in its preferences and sends with its broadcasts: one value
 * per step (loading, expanding, saving) and per outcome of each step.
 */
public enum CacheError {
    /**
     * Each step's first value means in progress; the values after it are its outcomes.
     */
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
