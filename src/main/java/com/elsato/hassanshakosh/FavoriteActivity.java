package com.elsato.hassanshakosh;

// The favourites screen; it shows the same layout as the songs screen.
public class FavoriteActivity extends playerActivity {
}
