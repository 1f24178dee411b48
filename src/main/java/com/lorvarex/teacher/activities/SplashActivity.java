package com.lorvarex.teacher.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * The launcher. A teacher still signed in (is_logged_in stored as the String "true") goes straight
 * to the home page, anyone else to the login screen. It makes no server call.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("is_logged_in", "").equals("true")) {
            intent = new Intent(SplashActivity.this, HomePageActivity.class);
            intent.putExtra("from", "splash");
        } else {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
