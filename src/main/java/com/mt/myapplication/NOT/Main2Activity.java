/*
 * Shows the activity_main2 layout when the activity is created and adds nothing beyond the
 * standard AppCompat setup.
 */
package com.mt.myapplication.NOT;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mt.myapplication.R;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
