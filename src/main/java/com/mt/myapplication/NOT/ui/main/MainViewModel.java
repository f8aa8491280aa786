/*
 * Declares an empty ViewModel that the main fragment fetches through ViewModelProviders.
 */
package com.mt.myapplication.NOT.ui.main;

import android.arch.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {

}
