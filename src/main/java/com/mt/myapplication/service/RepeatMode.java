package com.mt.myapplication.service;

/**
 * How PlayService picks the next story.
 */
public enum RepeatMode {
    NORMAL, RANDOM, LOOP_SINGLE, LOOP
}
