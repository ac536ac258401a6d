package com.teldelor.devro.rami01;

/**
 * How a playlist moves to its next track: MANUAL when the user asks for it, AUTOMATIC when a
 * track has finished playing. A playlist's load mode says which of the two it is built for.
 */
public enum AdvanceMode {
    /**
     * The service passes MANUAL for NEXT, AUTOMATIC on completion.
     */
    MANUAL, AUTOMATIC
}
