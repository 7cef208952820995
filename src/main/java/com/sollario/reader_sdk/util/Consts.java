package com.sollario.reader_sdk.util;

/**
 * Constants of the reader SDK.
 */
public class Consts {
    /** Whether the SDK logs its debug traces. */
    public static boolean isDebug = false;

    /** The colour theme the reader is shown in. */
    public enum ThemeMode {
        LIGHT,
        DARK,
        SYSTEM
    }
}
