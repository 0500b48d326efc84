/*
 * Shows the menu screen by inflating the activity_menu layout when the activity is created, and
 * does nothing else.
 */
package com.google.android.gms.example.bannerexample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import white.noise.signal.generator.R;

public class Menu extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }
}
