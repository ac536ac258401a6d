package com.teldelor.devro.rami01;

/** The state a ViewHandler is handed; the handlers here read none of it. */
final class HandlerState {
}
