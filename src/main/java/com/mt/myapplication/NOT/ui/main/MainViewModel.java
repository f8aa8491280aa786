package com.mt.myapplication.NOT.ui.main;

import android.arch.lifecycle.r;

/**
 * Declares no fields or methods; MainFragment only obtains an instance of it.
 */
public class MainViewModel extends r {

}
