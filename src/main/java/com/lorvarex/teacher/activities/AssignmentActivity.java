/*
 * Presents four tiles for creating assignment material: flashcard, voice note, document and video.
 * Tapping a tile opens the matching add screen. onCreate sets the default font, looks up the tiles
 * in initializeViews, and registers this activity as their single click listener. onClick then
 * picks the target screen by the tapped view's id.
 */
package com.lorvarex.teacher.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvarex.teacher.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AssignmentActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mLinearLayoutFlashcard, mLinearLayoutVoiceNote, mLinearLayoutDocument, mLinearLayoutVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the tiles inflated there get the default font;
        // attachBaseContext supplies the wrapped context the interceptor needs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_assignment);

        initializeViews();

        // These calls come after initializeViews because the tile fields are null until it runs.
        mLinearLayoutFlashcard.setOnClickListener(this);
        mLinearLayoutVoiceNote.setOnClickListener(this);
        mLinearLayoutDocument.setOnClickListener(this);
        mLinearLayoutVideo.setOnClickListener(this);
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Assignment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayoutFlashcard = findViewById(R.id.activity_assignment_ll_flashcard);
        mLinearLayoutVoiceNote = findViewById(R.id.activity_assignment_ll_voice_note);
        mLinearLayoutDocument = findViewById(R.id.activity_assignment_ll_document);
        mLinearLayoutVideo = findViewById(R.id.activity_assignment_ll_video);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves as a back press and the event is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each case starts its screen without finishing this one, so backing out of an add screen
        // returns here.
        switch (v.getId()) {
            case R.id.activity_assignment_ll_flashcard: {
                startActivity(new Intent(AssignmentActivity.this, AddFlashcardActivity.class));
                break;
            }

            case R.id.activity_assignment_ll_voice_note: {
                startActivity(new Intent(AssignmentActivity.this, AddVoiceNoteActivity.class));
                break;
            }

            case R.id.activity_assignment_ll_document: {
                startActivity(new Intent(AssignmentActivity.this, AddDocumentActivity.class));
                break;
            }

            case R.id.activity_assignment_ll_video: {
                startActivity(new Intent(AssignmentActivity.this, AddVideoActivity.class));
                break;
            }

            // Any other id does nothing; only the four tiles register this listener.
            default:
                break;
        }
    }
}
