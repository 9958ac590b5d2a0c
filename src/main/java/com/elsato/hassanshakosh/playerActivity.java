package com.elsato.hassanshakosh;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// The songs screen; its image takes the menu's shared "imageTransition".
public class playerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first view in this layout must keep the transition name "imageTransition".
        setContentView(R.layout.player_layout);
    }
}
