/*
 * Launch activity whose only job is to put the whiteboard fragment into the window's content area.
 */
package com.cynorel.whiteboardlib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cynorel.whiteboardlib.fragment.WhiteboardFragment;

/**
 * The start: hosts the whiteboard screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second whiteboard.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WhiteboardFragment.newInstance())
                    .commit();
        }
    }
}
