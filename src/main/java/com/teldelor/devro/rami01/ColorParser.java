package com.teldelor.devro.rami01;

import android.graphics.Color;

/** Reads a colour string such as "#bebebe" or "#80bebebe". */
final class ColorParser {

    /** @throws IllegalArgumentException when the string is not a colour */
    static int parseColor(String color) {
        // Takes #RRGGBB, #AARRGGBB and colour names such as "red".
        return Color.parseColor(color);
    }
}
