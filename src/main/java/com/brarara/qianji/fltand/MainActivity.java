package com.brarara.qianji.fltand;

import androidx.appcompat.app.AppCompatActivity;

// Stand-in: the app's main screen is not in these sources.
public final class MainActivity extends AppCompatActivity {
}
