/*
 * Declares a single-constant enum, INSTANCE, with no fields or methods.
 */
package com.naver.android.lineplayer.player;

public enum PlayerManager {
    INSTANCE
}
