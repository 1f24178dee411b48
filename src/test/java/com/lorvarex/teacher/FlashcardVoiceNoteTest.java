package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.AddVoiceNoteActivity;
import com.lorvarex.teacher.activities.RecordingListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class FlashcardVoiceNoteTest extends AppTestCase {

    private static File audios() {
        return new File(Environment.getExternalStorageDirectory(), "NPSFlashCard/Audios");
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** A clip "on the device", known to the media player as lasting the given milliseconds. */
    private static File clip(String name, int duration) throws Exception {
        audios().mkdirs();
        File file = new File(audios(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    /** Taps Record, lets the "microphone" fill the recorder's file, and taps Stop. */
    private static File record(Activity activity, int record, int stop, int duration) throws Exception {
        activity.findViewById(record).performClick();
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File file = clip(new File(recorder.getOutputPath()).getName(), duration);
        assertEquals(audios(), file.getParentFile());
        activity.findViewById(stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast());
        return file;
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aVoiceClipIsRecordedStoppedAndPlayedBack() throws Exception {
        signIn("17");
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        View play = activity.findViewById(R.id.activity_add_voice_note_linearLayoutPlay);
        assertEquals(View.GONE, play.getVisibility());
        record(activity, R.id.activity_add_voice_note_imageViewRecord, R.id.activity_add_voice_note_imageViewStop, 3000);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_voice_note_imageViewRecord).getVisibility());

        activity.findViewById(R.id.activity_add_voice_note_imageViewPlay).performClick();
        SeekBar seekBar = activity.findViewById(R.id.activity_add_voice_note_seekBar);
        assertEquals(3000, seekBar.getMax());
        assertEquals(R.mipmap.ic_pause, icon(activity, R.id.activity_add_voice_note_imageViewPlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(seekBar.getProgress() >= 900 && seekBar.getProgress() <= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.mipmap.ic_play, icon(activity, R.id.activity_add_voice_note_imageViewPlay));
    }

    @Test
    public void anEarlierRecordingIsPickedFromTheListAndOneIsDeleted() throws Exception {
        signIn("17");
        clip("1001.mp3", 2000);
        clip("1002.mp3", 4000);
        AddVoiceNoteActivity voiceNote = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        voiceNote.findViewById(R.id.activity_voice_note_imageView_list).performClick();
        ShadowActivity.IntentForResult request = shadowOf(voiceNote).getNextStartedActivityForResult();
        assertEquals(999, request.requestCode);
        assertEquals("2", request.intent.getStringExtra("type"));

        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class, request.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewRecordings);
        assertEquals(2, rows.getAdapter().getItemCount());
        int at = text(row(rows, 0), R.id.list_item_recording_textView_name).equals("1002.mp3") ? 0 : 1;
        row(rows, 1 - at).findViewById(R.id.list_item_recording_imageView_delete).performClick();
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(audios(), "1001.mp3").exists());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1002.mp3", text(row(rows, 0), R.id.list_item_recording_textView_name));

        row(rows, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("1002.mp3", result.getStringExtra("key"));
        shadowOf(voiceNote).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, voiceNote.findViewById(R.id.activity_add_voice_note_linearLayoutPlay).getVisibility());
        voiceNote.findViewById(R.id.activity_add_voice_note_imageViewPlay).performClick();
        assertEquals(4000, ((SeekBar) voiceNote.findViewById(R.id.activity_add_voice_note_seekBar)).getMax());
    }
}
