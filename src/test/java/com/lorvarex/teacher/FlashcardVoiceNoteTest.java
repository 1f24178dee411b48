/*
 * Robolectric tests for the flashcard and voice note wizards, the recording list they open, and
 * the assignment menu that leads to all four add screens. Clips live in NPSFlashCard/Audios under
 * external storage. record() lets each screen's own MediaRecorder choose the output name, then
 * writes a file there and registers its duration with ShadowMediaPlayer, so later playback and
 * seek bar checks see that length. The @Before method grants the recording, storage and camera
 * permissions, and tests deny one again where a refusal is checked. Publishing tests go through
 * clip, text, then class and recipients, and read the saved assignment and its uploads back from
 * the server.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.AssignmentActivity;
import com.lorvarex.teacher.activities.AddFlashcardActivity;
import com.lorvarex.teacher.activities.AddVoiceNoteActivity;
import com.lorvarex.teacher.activities.RecordingListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/**
 * Extends AppTestCase for sign-in, the server store, uploads and the dialog-picking and waiting
 * helpers called without qualification.
 */
public class FlashcardVoiceNoteTest extends AppTestCase {

    /**
     * The folder the screens record into and the recording list reads; record() asserts that each
     * new clip lands here.
     */
    private static File audios() {
        return new File(Environment.getExternalStorageDirectory(), "NPSFlashCard/Audios");
    }

    /**
     * Runs before every test, so the screens' permission checks pass at start unless a test denies
     * a permission afterwards.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** A clip "on the device", known to the media player as lasting the given milliseconds. */
    private static File clip(String name, int duration) throws Exception {
        // Creates the folder first, because a test may add clips before any screen has recorded.
        audios().mkdirs();
        File file = new File(audios(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        // Keyed by absolute path, so only a player given this exact path reports the duration; for
        // example, 3000 ms becomes the seek bar maximum in the playback test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    /** Taps Record, lets the "microphone" fill the recorder's file, and taps Stop. */
    private static File record(Activity activity, int record, int stop, int duration) throws Exception {
        activity.findViewById(record).performClick();
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        // The recorder is read from the activity's private mRecorder field by reflection, so
        // renaming that field breaks every test that records.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The clip is written under the recorder's own output file name, which is the file the
        // activity later plays and uploads.
        File file = clip(new File(recorder.getOutputPath()).getName(), duration);
        assertEquals(audios(), file.getParentFile());
        activity.findViewById(stop).performClick();
        // Stop must release the recorder, not only stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast());
        return file;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static JSONArray assignments() throws Exception {
        return store().getJSONObject("assignment").getJSONArray("assignments");
    }

    private static byte[] upload(String path) throws Exception {
        // Returns raw bytes, so audio and images can be compared exactly with the device files.
        return Files.readAllBytes(new File(server.uploads(), path).toPath());
    }

    /** Records a clip, fills the text step and goes on to the selection step of the voice note. */
    private static File voiceNoteToSelection(AddVoiceNoteActivity activity) throws Exception {
        // The current year loads first, as for a teacher who waits for it: the upload sends it.
        waitForLoading();
        // A 2000 ms clip; the deadlines are today and today+2.
        File audio = record(activity, R.id.activity_add_voice_note_imageViewRecord, R.id.activity_add_voice_note_imageViewStop, 2000);
        // The first Next moves from the clip step to the text step, and the second Next below
        // leaves the selection step showing.
        activity.findViewById(R.id.activity_voice_note_textView_next).performClick();
        type(activity, R.id.activity_add_voice_note_editText_title, "Rhyme time");
        pickDate(activity.findViewById(R.id.activity_add_voice_note_editText_deadline_from), 0);
        pickDate(activity.findViewById(R.id.activity_add_voice_note_editText_deadline_to), 2);
        type(activity, R.id.activity_add_voice_note_editText_message, "Sing along");
        activity.findViewById(R.id.activity_voice_note_textView_next).performClick();
        return audio;
    }

    private static int icon(Activity activity, int id) {
        // The resource id the ImageView's drawable came from, used to tell the play and pause
        // icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theAssignmentMenuReachesEachOfItsFourScreens() throws Exception {
        signInWithYear("17");
        AssignmentActivity menu = Robolectric.buildActivity(AssignmentActivity.class).setup().get();
        assertEquals("Assignment", menu.getSupportActionBar().getTitle());
        int[] tiles = {R.id.activity_assignment_ll_flashcard, R.id.activity_assignment_ll_voice_note,
                R.id.activity_assignment_ll_document, R.id.activity_assignment_ll_video};
        String[] titles = {"Add Flashcard", "Add Voice Note", "Add Document", "Add Video"};
        // Tiles and titles are paired by index. Each tap's intent names a screen class, which is
        // built and must show its own title.
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
            AppCompatActivity opened = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals(titles[i], opened.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void aVoiceClipIsRecordedStoppedAndPlayedBack() throws Exception {
        signIn("17");
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        View play = activity.findViewById(R.id.activity_add_voice_note_linearLayoutPlay);
        // The play row stays hidden until a clip exists.
        assertEquals(View.GONE, play.getVisibility());
        record(activity, R.id.activity_add_voice_note_imageViewRecord, R.id.activity_add_voice_note_imageViewStop, 3000);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Record stays visible after Stop, so another take can be made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_voice_note_imageViewRecord).getVisibility());

        activity.findViewById(R.id.activity_add_voice_note_imageViewPlay).performClick();
        SeekBar seekBar = activity.findViewById(R.id.activity_add_voice_note_seekBar);
        // Playing sets the seek bar maximum to the duration record() registered, 3000 ms.
        assertEquals(3000, seekBar.getMax());
        assertEquals(R.mipmap.ic_pause, icon(activity, R.id.activity_add_voice_note_imageViewPlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one second of looper time, progress lies between 900 and 1000, which allows for
        // the delay between seek bar updates.
        assertTrue(seekBar.getProgress() >= 900 && seekBar.getProgress() <= 1000);
        // Another 2.5 s brings playback to 3.5 s, past the 3 s clip. Completion resets progress to
        // 0 and restores the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.mipmap.ic_play, icon(activity, R.id.activity_add_voice_note_imageViewPlay));
    }

    @Test
    public void anEarlierRecordingIsPickedFromTheListAndOneIsDeleted() throws Exception {
        signIn("17");
        // Clips of 2000 and 4000 ms; picking the 4000 ms one later lets the seek bar maximum prove
        // which file plays.
        clip("1001.mp3", 2000);
        clip("1002.mp3", 4000);
        AddVoiceNoteActivity voiceNote = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        voiceNote.findViewById(R.id.activity_voice_note_imageView_list).performClick();
        ShadowActivity.IntentForResult request = shadowOf(voiceNote).getNextStartedActivityForResult();
        // The list is started for request code 999, with type 2 in its extras.
        assertEquals(999, request.requestCode);
        assertEquals("2", request.intent.getStringExtra("type"));

        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class, request.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewRecordings);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row order is not assumed. at is the row showing 1002.mp3, and the other row, 1001.mp3,
        // is the one deleted.
        int at = text(row(rows, 0), R.id.list_item_recording_textView_name).equals("1002.mp3") ? 0 : 1;
        row(rows, 1 - at).findViewById(R.id.list_item_recording_imageView_delete).performClick();
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // Delete removes the file from disk as well as from the list.
        assertFalse(new File(audios(), "1001.mp3").exists());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1002.mp3", text(row(rows, 0), R.id.list_item_recording_textView_name));

        row(rows, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries only the file name, not its path.
        assertEquals("1002.mp3", result.getStringExtra("key"));
        shadowOf(voiceNote).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, voiceNote.findViewById(R.id.activity_add_voice_note_linearLayoutPlay).getVisibility());
        voiceNote.findViewById(R.id.activity_add_voice_note_imageViewPlay).performClick();
        // 4000 is the duration registered for 1002.mp3, so the picked clip is the one being
        // played.
        assertEquals(4000, ((SeekBar) voiceNote.findViewById(R.id.activity_add_voice_note_seekBar)).getMax());
    }

    @Test
    public void aFlashcardWithARecordedClipAndAGalleryPhotoIsPublishedToChosenStudents() throws Exception {
        signInWithYear("17");
        AddFlashcardActivity activity = Robolectric.buildActivity(AddFlashcardActivity.class).setup().get();
        File audio = record(activity, R.id.imageViewRecord, R.id.imageViewStop, 3000);
        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        // The flashcard's second step is the image upload.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutUploadImage).getVisibility());

        activity.findViewById(R.id.activity_flashcard_textView_open_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is opened with ACTION_PICK. The returned URI is resolved through a cursor
        // whose DATA column gives the photo's path.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/leaf.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 JPEG, so the file holds a decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://com.lorvarex.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{photo.getAbsolutePath()}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A received image replaces the default placeholder with the selected one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_flashcard_imageView_selected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_flashcard_imageView_default).getVisibility());

        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        type(activity, R.id.activity_add_flashcard_editText_title, "Parts of a leaf");
        pickDate(activity.findViewById(R.id.activity_add_flashcard_editText_deadline_from), 1);
        pickDate(activity.findViewById(R.id.activity_add_flashcard_editText_deadline_to), 5);
        type(activity, R.id.activity_add_flashcard_editText_message, "Name each part you hear");
        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutSelection).getVisibility());

        activity.findViewById(R.id.activity_add_flashcard_editText_class).performClick();
        // pickFromDialog chooses rows in the latest dialog: class VI, section A and subject
        // Science, then students 0 and 2.
        pickFromDialog(R.id.dialog_box_class_listView, 1);
        activity.findViewById(R.id.activity_add_flashcard_editText_section).performClick();
        pickFromDialog(R.id.dialog_box_section_listView, 0);
        activity.findViewById(R.id.activity_add_flashcard_editText_subject).performClick();
        pickFromDialog(R.id.dialog_box_subjects_listView, 0);
        activity.findViewById(R.id.activity_add_flashcard_radioButton_individual).performClick();
        activity.findViewById(R.id.activity_add_flashcard_editText_students).performClick();
        pickFromDialog(R.id.dialog_box_students_2_listView, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_students_2_button_apply).performClick();
        View root = activity.getWindow().getDecorView();
        assertEquals("VI", text(root, R.id.activity_add_flashcard_editText_class));
        assertEquals("A", text(root, R.id.activity_add_flashcard_editText_section));
        assertEquals("Science", text(root, R.id.activity_add_flashcard_editText_subject));
        assertEquals("Anu Menon,Kavya Shah", text(root, R.id.activity_add_flashcard_editText_students));

        activity.findViewById(R.id.activity_add_flashcard_button_publish).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Assignment published successfully", ShadowToast.getTextOfLatestToast());
        JSONObject stored = assignments().getJSONObject(0);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Type 1 is a flashcard, and subject 31 is Science for class VI. The deadlines are today+1
        // and today+5 in yyyy-MM-dd, and the jpg extension comes from the photo.
        String[][] expected = {{"type", "1"}, {"teacherid", "17"}, {"school_id", "1"}, {"year_id", "7"},
                {"class_id", "3"}, {"section_id", "2"}, {"subject", "31"}, {"curriculum_id", ""}, {"send_to", "2"},
                {"student_id", "101,103"}, {"title", "Parts of a leaf"}, {"description", "Name each part you hear"},
                {"deadline_fromdate", ymd.format(calendar(1).getTime())}, {"deadline_todate", ymd.format(calendar(5).getTime())},
                {"extension", "jpg"}};
        for (String[] field : expected) {
            // The field name is the assertion message, so a failure names the field that differs.
            assertEquals(field[0], field[1], stored.getString(field[0]));
        }
        // flash_audio holds the recorded clip and image holds the photo, each compared byte for
        // byte.
        assertTrue(Arrays.equals(Files.readAllBytes(audio.toPath()), upload(stored.getString("flash_audio"))));
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), upload(stored.getString("image"))));
    }

    @Test
    public void aPhotoTakenRightAfterAllowingTheCameraIsPublished() throws Exception {
        signInWithYear("17");
        // Camera is denied again after the @Before grant, so Take Picture must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With invalid image data disallowed, decoding needs real image bytes, so the JPEG written
        // below has to be valid.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AddFlashcardActivity activity = Robolectric.buildActivity(AddFlashcardActivity.class).setup().get();
        record(activity, R.id.imageViewRecord, R.id.imageViewStop, 2000);
        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        activity.findViewById(R.id.activity_flashcard_textView_take_picture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both requested permissions are reported as granted (0 is PERMISSION_GRANTED), and the
        // camera intent must then start without another tap.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes to the URI the screen put in EXTRA_OUTPUT, where the test writes a JPEG
        // as a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is returned, so the screen has to read the image from its own output URI.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_flashcard_imageView_selected).getVisibility());

        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        type(activity, R.id.activity_add_flashcard_editText_title, "Shapes");
        pickDate(activity.findViewById(R.id.activity_add_flashcard_editText_deadline_from), 0);
        pickDate(activity.findViewById(R.id.activity_add_flashcard_editText_deadline_to), 1);
        type(activity, R.id.activity_add_flashcard_editText_message, "Name the shape");
        activity.findViewById(R.id.activity_flashcard_textView_next).performClick();
        activity.findViewById(R.id.activity_add_flashcard_editText_class).performClick();
        // Class row 0 uses a curriculum instead of section and subject.
        pickFromDialog(R.id.dialog_box_class_listView, 0);
        activity.findViewById(R.id.activity_add_flashcard_editText_curriculum).performClick();
        pickFromDialog(R.id.dialog_box_curriculum_listView, 1);
        activity.findViewById(R.id.activity_add_flashcard_radioButton_all).performClick();
        activity.findViewById(R.id.activity_add_flashcard_button_publish).performClick();
        waitFor(activity::isFinishing);
        JSONObject stored = assignments().getJSONObject(0);
        assertEquals("jpg", stored.getString("extension"));
        assertTrue(upload(stored.getString("image")).length > 0);
    }

    @Test
    public void closingTheScreenReleasesARunningRecorderAndEndsTheSeekBarLoop() throws Exception {
        signIn("17");
        // Both screens run the same steps, each with its own button ids, paired by index.
        ActivityController<?>[] screens = {Robolectric.buildActivity(AddVoiceNoteActivity.class), Robolectric.buildActivity(AddFlashcardActivity.class)};
        int[][] buttons = {{R.id.activity_add_voice_note_imageViewRecord, R.id.activity_add_voice_note_imageViewStop,
                R.id.activity_add_voice_note_imageViewPlay}, {R.id.imageViewRecord, R.id.imageViewStop, R.id.imageViewPlay}};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = screens[i].setup().get();
            record(activity, buttons[i][0], buttons[i][1], 2000);
            activity.findViewById(buttons[i][2]).performClick();
            // 2.5 s is past the 2 s clip, so playback has ended before Record is tapped again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // The second tap on Record leaves a recorder running when the screen closes.
            activity.findViewById(buttons[i][0]).performClick();
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
            // Closing must release that recorder and remove the seek bar runnable still pending on
            // mHandler.
            screens[i].pause().stop().destroy();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            Handler handler = ReflectionHelpers.getField(activity, "mHandler");
            assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "runnable")));
        }
    }

    @Test
    public void aVoiceNoteIsPublishedToAWholeClassWithItsCurriculum() throws Exception {
        signInWithYear("17");
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        File audio = voiceNoteToSelection(activity);

        activity.findViewById(R.id.activity_add_voice_note_editText_class).performClick();
        pickFromDialog(R.id.dialog_box_class_listView, 0);
        // Class row 0 hides section and subject, as in the video test.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_add_voice_note_editText_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_add_voice_note_editText_subject).getVisibility());
        activity.findViewById(R.id.activity_add_voice_note_editText_curriculum).performClick();
        pickFromDialog(R.id.dialog_box_curriculum_listView, 0);
        assertEquals("Language and Literacy", text(activity.getWindow().getDecorView(), R.id.activity_add_voice_note_editText_curriculum));
        activity.findViewById(R.id.activity_add_voice_note_radioButton_all).performClick();
        activity.findViewById(R.id.activity_add_voice_note_button_publish).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Assignment published successfully", ShadowToast.getTextOfLatestToast());
        JSONObject stored = assignments().getJSONObject(0);
        // Type 2 is a voice note, stored with class 2, curriculum 8 (Language and Literacy) and
        // send_to 1 for all, while section, subject and students stay empty. The clip goes into
        // image with extension 3gp, and flash_audio is empty.
        String[][] expected = {{"type", "2"}, {"teacherid", "17"}, {"year_id", "7"}, {"class_id", "2"},
                {"section_id", ""}, {"subject", ""}, {"curriculum_id", "8"}, {"send_to", "1"}, {"student_id", ""},
                {"title", "Rhyme time"}, {"description", "Sing along"}, {"extension", "3gp"}, {"flash_audio", ""}};
        for (String[] field : expected) {
            assertEquals(field[0], field[1], stored.getString(field[0]));
        }
        assertTrue(stored.getString("image").endsWith(".3gp"));
        // The uploaded file keeps the recorder's .3gp ending and holds the recorded bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(audio.toPath()), upload(stored.getString("image"))));
    }

    @Test
    public void eachStepAsksForWhatIsMissingAndANewClassOffersItsOwnSubjects() throws Exception {
        signInWithYear("17");
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        View next = activity.findViewById(R.id.activity_voice_note_textView_next);
        // Each Next or Publish stops at the first missing item with a toast, in this order: audio,
        // title, start date, description, then class, subject, send to and students.
        next.performClick();
        assertEquals("Please record your audio", ShadowToast.getTextOfLatestToast());
        record(activity, R.id.activity_add_voice_note_imageViewRecord, R.id.activity_add_voice_note_imageViewStop, 1000);
        // After recording, the first Next reaches the text step. The second, with nothing typed
        // yet, asks for the title.
        next.performClick();
        next.performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.activity_add_voice_note_editText_title, "Rhyme time");
        next.performClick();
        assertEquals("Please select deadline from date", ShadowToast.getTextOfLatestToast());
        pickDate(activity.findViewById(R.id.activity_add_voice_note_editText_deadline_from), 0);
        // A start and an end on the same day are accepted.
        pickDate(activity.findViewById(R.id.activity_add_voice_note_editText_deadline_to), 0);
        next.performClick();
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.activity_add_voice_note_editText_message, "Sing along");
        next.performClick();

        View publish = activity.findViewById(R.id.activity_add_voice_note_button_publish);
        publish.performClick();
        assertEquals("Please select class", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_add_voice_note_editText_class).performClick();
        // Class row 1 needs a subject, unlike class row 0.
        pickFromDialog(R.id.dialog_box_class_listView, 1);
        publish.performClick();
        assertEquals("Please select subject", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_add_voice_note_editText_subject).performClick();
        pickFromDialog(R.id.dialog_box_subjects_listView, 1);
        assertEquals("Mathematics", text(activity.getWindow().getDecorView(), R.id.activity_add_voice_note_editText_subject));
        publish.performClick();
        assertEquals("Please select send to", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_add_voice_note_radioButton_individual).performClick();
        publish.performClick();
        assertEquals("Please choose students", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.activity_add_voice_note_editText_class).performClick();
        // Switching to class row 2 clears the subject, and its dialog lists that class's two
        // subjects with Physics first.
        pickFromDialog(R.id.dialog_box_class_listView, 2);
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.activity_add_voice_note_editText_subject));
        activity.findViewById(R.id.activity_add_voice_note_editText_subject).performClick();
        ListView subjects = pickFromDialog(R.id.dialog_box_subjects_listView);
        assertEquals(2, subjects.getAdapter().getCount());
        assertEquals("Physics", text(subjects.getAdapter().getView(0, null, subjects), R.id.list_item_subject_textView_title));
        // No step got as far as publishing, so nothing is stored.
        assertEquals(0, assignments().length());
    }

    @Test
    public void refusalsShowTheServersMessageAndLeaveTheFormOpen() throws Exception {
        signInWithYear("17");
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        voiceNoteToSelection(activity);
        activity.findViewById(R.id.activity_add_voice_note_editText_class).performClick();
        pickFromDialog(R.id.dialog_box_class_listView, 3);
        activity.findViewById(R.id.activity_add_voice_note_editText_subject).performClick();
        pickFromDialog(R.id.dialog_box_subjects_listView, 0);
        activity.findViewById(R.id.activity_add_voice_note_radioButton_individual).performClick();
        activity.findViewById(R.id.activity_add_voice_note_editText_students).performClick();
        // An empty student list shows a toast and no dialog.
        waitFor(() -> "Student list not found".equals(ShadowToast.getTextOfLatestToast()));

        // With the first teacher removed from the store, the next request is answered with the
        // server's message in an alert.
        store().getJSONArray("teachers").remove(0);
        activity.findViewById(R.id.activity_add_voice_note_editText_students).performClick();
        waitFor(() -> "No such teacher".equals(alertMessage()));
        activity.findViewById(R.id.activity_add_voice_note_radioButton_all).performClick();
        // Publishing to all is then refused as well: the progress dialog closes, the screen stays
        // open and nothing is saved.
        activity.findViewById(R.id.activity_add_voice_note_button_publish).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(0, assignments().length());
    }

    @Test
    public void refusedPermissionsCloseTheAppAndNoNetworkShowsNetworkError() throws Exception {
        signInWithYear("17");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AddFlashcardActivity flashcard = Robolectric.buildActivity(AddFlashcardActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(flashcard).getLastRequestedPermission();
        // The flashcard screen asks for its permissions at start with request code 123.
        assertEquals(123, request.requestCode);
        // Three results with the second one -1 (PERMISSION_DENIED); a single refusal among them is
        // enough to show the exit toast and finish the screen.
        flashcard.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{0, -1, 0});
        assertEquals("You must give permissions to use this app. App is exiting.", ShadowToast.getTextOfLatestToast());
        assertTrue(flashcard.isFinishing());

        goOffline();
        AddVoiceNoteActivity activity = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        // Offline, the start-up request shows the network alert straight away.
        assertEquals("Please check your internet connection!", alertMessage());
        voiceNoteToSelection(activity);
        // Clearing the dialogs makes alertMessage read only the alert that the class tap produces.
        ShadowDialog.reset();
        activity.findViewById(R.id.activity_add_voice_note_editText_class).performClick();
        assertEquals("Please check your internet connection!", alertMessage());
    }

    @Test
    public void withNoRecordingsTheListSaysSoAndBackKeepsTheScreenAsItWas() throws Exception {
        signIn("17");
        AddVoiceNoteActivity voiceNote = Robolectric.buildActivity(AddVoiceNoteActivity.class).setup().get();
        voiceNote.findViewById(R.id.activity_voice_note_imageView_list).performClick();
        ShadowActivity.IntentForResult request = shadowOf(voiceNote).getNextStartedActivityForResult();
        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class, request.intent).setup().get();
        // With no clips in the folder, the list shows its empty text instead of the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNoRecordings).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerViewRecordings).getVisibility());
        list.onBackPressed();
        // Back returns an empty key. The voice note screen treats that as no clip: the play row
        // stays hidden and Next still asks for audio.
        assertEquals("", shadowOf(list).getResultIntent().getStringExtra("key"));
        shadowOf(voiceNote).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(View.GONE, voiceNote.findViewById(R.id.activity_add_voice_note_linearLayoutPlay).getVisibility());
        voiceNote.findViewById(R.id.activity_voice_note_textView_next).performClick();
        assertEquals("Please record your audio", ShadowToast.getTextOfLatestToast());
    }
}
