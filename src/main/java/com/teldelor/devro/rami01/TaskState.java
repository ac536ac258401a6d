package com.teldelor.devro.rami01;

/**
 * The state of a playlist store or expander. CANCELLED is set from the main thread; the worker
 * thread checks it between steps.
 */
public enum TaskState {
    /**
     * The worker sees CANCELLED only at its next check, so a step already under way still
     * completes.
     */
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
