/*
 * Holds one mutable int value behind a getter and setter; the constructor's id argument is not
 * stored.
 */
package com.mt.myapplication.model;

import java.io.Serializable;

public class PlayMode implements Serializable {
    private int value;

    public PlayMode(int id, int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
