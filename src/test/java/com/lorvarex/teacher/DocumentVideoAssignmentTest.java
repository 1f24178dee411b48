/*
 * Robolectric tests that drive the document and video assignment wizards end to end: pick a file,
 * fill in the title, deadlines and description, choose class, section, subject or curriculum and
 * recipients, then publish. Each test signs in and then waits for the loading dialog the screen
 * shows on start. It ends by checking what the server's store() and server.uploads() hold. open()
 * and waitForLoad() both read ShadowDialog.getLatestDialog(), so they only work when called right
 * after the tap or setup that shows the dialog they wait on. Robolectric does not pass a started
 * activity's result back to its caller, so each test hands results over with receiveResult.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.activities.AddDocumentActivity;
import com.lorvarex.teacher.activities.AddVideoActivity;
import com.lorvarex.teacher.activities.DocumentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Extends AppTestCase, which supplies the sign-in, server, store and waiting and picking helpers
 * used here without qualification.
 */
public class DocumentVideoAssignmentTest extends AppTestCase {

    /**
     * Writes the text as UTF-8 under the external storage root, after creating parent folders such
     * as Documents/Science so that nested names work. An existing file is overwritten. Tests
     * compare the returned File's path with what a picker sends back.
     */
    private static File deviceFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns once the most recent dialog has closed, which is the progress dialog the screen
     * shows while its start-up request runs; it expects the screen to have shown a dialog during
     * setup.
     */
    private static void waitForLoad() throws InterruptedException {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a field and returns the dialog it opens once the server has answered. */
    private static Dialog open(View field) throws InterruptedException {
        // The dialog already on screen before the tap is kept, so that the wait below can tell a
        // newly opened dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        // A tap may first show a ProgressDialog while the list is fetched. Skipping that type
        // means the caller gets the picker itself, whose list view findViewById can then find.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        // The row View comes from listRow so the click carries a real row, and the position also
        // serves as the id argument.
        list.performItemClick(listRow(list, position), position, position);
    }

    /** Step 2 of either wizard: title, deadline today+2 to today+5, description, then Next. */
    private static void fillText(Activity activity, String prefix, String next) {
        ((EditText) view(activity, prefix + "_editText_title")).setText("Chapter 4");
        // The number is a day offset from today; the publish tests later compare deadline_fromdate
        // with date(2, ...) and deadline_todate with date(5, ...).
        pickDate(view(activity, prefix + "_editText_deadline_from"), 2);
        pickDate(view(activity, prefix + "_editText_deadline_to"), 5);
        ((EditText) view(activity, prefix + "_editText_message")).setText("Read and summarise");
        // With every field set, Next moves the wizard on to the class and recipients step; the
        // missing-field test shows that an empty title stops it with a toast.
        view(activity, next).performClick();
    }

    private static View view(Activity activity, String name) {
        // Looks a view up by its resource name instead of R.id, which is what lets fillText serve
        // both wizards through a prefix.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static JSONObject stored(int index) throws Exception {
        // A successful publish lands in the assignment.assignments array of the server's stored
        // JSON; index 0 is the first assignment saved during the test.
        return store().getJSONObject("assignment").getJSONArray("assignments").getJSONObject(index);
    }

    private static void assertUpload(String expected, String path) throws Exception {
        // The path is the value the server stored in the assignment's image field, and it is
        // resolved under server.uploads() before its text is compared.
        assertEquals(expected, new String(Files.readAllBytes(new File(server.uploads(), path).toPath()), StandardCharsets.UTF_8));
    }

    /** Choose, and the document screen's answer for the file (as its chooseFile gives it). */
    private static void returnDocument(AddDocumentActivity activity, File file) {
        activity.findViewById(R.id.activity_add_document_textView_choose).performClick();
        // The extras carry the file path under key, a display name and a type. The add screen
        // fills its name and type fields from these.
        Intent result = new Intent().putExtra("key", file.getPath()).putExtra("name", "notes").putExtra("type", ".pdf");
        // The result is handed to the screen against the intent the click started, so
        // DocumentActivity never runs and no permission prompt or file scan takes place.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /**
     * Brings a document wizard to the class and recipients step, with notes.pdf chosen and the
     * text step filled in. Callers must sign in first, because this helper does not.
     */
    private static AddDocumentActivity documentAtStep3() throws Exception {
        AddDocumentActivity activity = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
        waitForLoad();
        returnDocument(activity, deviceFile("Documents/notes.pdf", "pdf"));
        // The first Next leaves the file step only because a document was returned just before it.
        activity.findViewById(R.id.activity_document_textView_next).performClick();
        fillText(activity, "activity_add_document", "activity_document_textView_next");
        return activity;
    }

    @Test
    public void publishDocumentPickedOnTheDeviceToChosenStudents() throws Exception {
        signIn("17");
        // Both files are written before the picker starts, so its scan can find them.
        deviceFile("Documents/Term plan.pdf", "%PDF-1.4 plan");
        File docx = deviceFile("Documents/Science/Worksheet 4.docx", "worksheet four");
        AddDocumentActivity activity = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
        waitForLoad();

        activity.findViewById(R.id.activity_add_document_textView_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The add-document screen starts the picker for request code 104; the picker's answer is
        // later returned against this same intent.
        assertEquals(104, pick.requestCode);
        DocumentActivity picker = Robolectric.buildActivity(DocumentActivity.class, pick.intent).setup().get();
        // DocumentActivity asks for READ_EXTERNAL_STORAGE when it starts. The permission is
        // granted before the result is delivered by hand with request code 103, so any later
        // permission check also passes.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs the work queued by the grant; the list still fills asynchronously, hence the
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pdfs = picker.findViewById(R.id.fragment_pdf_recyclerView);
        waitFor(() -> pdfs.getAdapter() != null && pdfs.getAdapter().getItemCount() > 0);
        // Only the PDF shows on the first tab. Its size, 13 Bytes, is the length of the
        // 13-character content "%PDF-1.4 plan".
        assertEquals(1, pdfs.getAdapter().getItemCount());
        assertEquals("Term plan.pdf", text(row(pdfs, 0), R.id.list_item_pdf_textView_name));
        assertEquals("13 Bytes", text(row(pdfs, 0), R.id.list_item_pdf_textView_size));

        ((TabLayout) picker.findViewById(R.id.activity_document_tablayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView docs = picker.findViewById(R.id.fragment_word_doc_recyclerView);
        waitFor(() -> docs.getAdapter() != null && docs.getAdapter().getItemCount() > 0);
        row(docs, 0).findViewById(R.id.list_item_word_doc_ll_main).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is passed to the add screen by hand under the original
        // request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The name is shown without its extension, and the type line shows the extension without a
        // dot.
        assertEquals("Worksheet 4", text(activity.getWindow().getDecorView(), R.id.activity_add_document_textView_file_name));
        assertEquals("File Type: docx", text(activity.getWindow().getDecorView(), R.id.activity_add_document_textView_file_type));

        activity.findViewById(R.id.activity_document_textView_next).performClick();
        fillText(activity, "activity_add_document", "activity_document_textView_next");
        // Class row 1 is VI, section row 0 is A and subject row 1 is Mathematics, as the combined
        // check below confirms.
        choose(open(activity.findViewById(R.id.activity_add_document_editText_class)), R.id.dialog_box_class_listView, 1);
        choose(open(activity.findViewById(R.id.activity_add_document_editText_section)), R.id.dialog_box_section_listView, 0);
        choose(open(activity.findViewById(R.id.activity_add_document_editText_subject)), R.id.dialog_box_subjects_listView, 1);
        // Individual must be selected before the students field is tapped; the dialog then lists
        // the three students of VI A.
        activity.findViewById(R.id.activity_add_document_radioButton_individual).performClick();
        Dialog students = open(activity.findViewById(R.id.activity_add_document_editText_students));
        assertEquals(3, ((ListView) students.findViewById(R.id.dialog_box_students_2_listView)).getAdapter().getCount());
        // Rows 0 and 2 are ticked in the same dialog and only take effect once Apply is pressed.
        choose(students, R.id.dialog_box_students_2_listView, 0);
        choose(students, R.id.dialog_box_students_2_listView, 2);
        students.findViewById(R.id.dialog_box_students_2_button_apply).performClick();
        View root = activity.getWindow().getDecorView();
        // Class, section and subject show their names, and the chosen students are joined by a
        // comma with no space.
        assertEquals("VI / A / Mathematics / Anu Menon,Kavya Shah", text(root, R.id.activity_add_document_editText_class) + " / "
                + text(root, R.id.activity_add_document_editText_section) + " / " + text(root, R.id.activity_add_document_editText_subject)
                + " / " + text(root, R.id.activity_add_document_editText_students));

        activity.findViewById(R.id.activity_add_document_button_publish).performClick();
        // The screen finishes itself only after the server has accepted the publish, so waiting
        // for that is waiting for the upload.
        waitFor(activity::isFinishing);
        assertEquals("Assignment published successfully", ShadowToast.getTextOfLatestToast());
        JSONObject saved = stored(0);
        // Field by field: type 3 for a document, teacher 17 as signed in, school 1, year 7, class
        // 3 for VI, section 2 for A and subject 32 for Mathematics. Curriculum is empty and
        // send_to is 2 for individual students. Ids 101 and 103 belong to the first and third
        // students, followed by the step 2 texts and the extension docx.
        assertEquals("3|17|1|7|3|2|32||2|101,103|Chapter 4|Read and summarise|docx", String.join("|", saved.getString("type"),
                saved.getString("teacherid"), saved.getString("school_id"), saved.getString("year_id"), saved.getString("class_id"),
                saved.getString("section_id"), saved.getString("subject"), saved.getString("curriculum_id"), saved.getString("send_to"),
                saved.getString("student_id"), saved.getString("title"), saved.getString("description"), saved.getString("extension")));
        assertEquals(date(2, "yyyy-MM-dd"), saved.getString("deadline_fromdate"));
        assertEquals(date(5, "yyyy-MM-dd"), saved.getString("deadline_todate"));
        // The uploaded bytes are the docx's own, and the stored name keeps the device file name.
        assertUpload("worksheet four", saved.getString("image"));
        assertTrue(saved.getString("image").endsWith("Worksheet 4.docx"));
        // The picker answers with the absolute device path under the key extra.
        assertEquals(docx.getPath(), shadowOf(picker).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void publishVideoToAllChildrenOfAPreschoolCurriculum() throws Exception {
        signIn("17");
        // The path is set before the provider is registered under both authorities, and the name,
        // type and upload checked below show that the returned URI resolves to lesson.mp4.
        MediaProvider.path = deviceFile("Movies/lesson.mp4", "video bytes").getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "com.android.providers.media.documents");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddVideoActivity activity = Robolectric.buildActivity(AddVideoActivity.class).setup().get();
        waitForLoad();

        activity.findViewById(R.id.activity_add_video_textView_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The video screen starts its own pick request, 105, for any video type instead of
        // DocumentActivity.
        assertEquals(105, pick.requestCode);
        assertEquals("video/*", pick.intent.getType());
        // The activity works out the file behind this media-documents URI and shows its name and
        // extension.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/video%3A42")));
        View root = activity.getWindow().getDecorView();
        assertEquals("lesson", text(root, R.id.activity_add_video_textView_file_name));
        assertEquals("File Type: mp4", text(root, R.id.activity_add_video_textView_file_type));

        activity.findViewById(R.id.activity_video_textView_next).performClick();
        fillText(activity, "activity_add_video", "activity_video_textView_next");
        // Choosing class row 0 hides section and subject, which leaves curriculum as the field to
        // fill.
        choose(open(activity.findViewById(R.id.activity_add_video_editText_class)), R.id.dialog_box_class_listView, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_add_video_editText_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_add_video_editText_subject).getVisibility());
        // Curriculum row 1 is Numbers and Shapes and is stored as curriculum_id 9.
        choose(open(activity.findViewById(R.id.activity_add_video_editText_curriculum)), R.id.dialog_box_curriculum_listView, 1);
        assertEquals("Numbers and Shapes", text(root, R.id.activity_add_video_editText_curriculum));
        activity.findViewById(R.id.activity_add_video_radioButton_all).performClick();

        activity.findViewById(R.id.activity_add_video_button_publish).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Assignment published successfully", ShadowToast.getTextOfLatestToast());
        JSONObject saved = stored(0);
        // Type 4 marks a video. Year 7, class 2 and curriculum 9 are stored, while section,
        // subject and student_id stay empty; send_to 1 means the whole class.
        assertEquals("4|17|7|2||9||1||Chapter 4|mp4", String.join("|", saved.getString("type"), saved.getString("teacherid"),
                saved.getString("year_id"), saved.getString("class_id"), saved.getString("section_id"), saved.getString("curriculum_id"),
                saved.getString("subject"), saved.getString("send_to"), saved.getString("student_id"), saved.getString("title"),
                saved.getString("extension")));
        assertEquals(date(5, "yyyy-MM-dd"), saved.getString("deadline_todate"));
        // The upload holds the bytes of the resolved device file.
        assertUpload("video bytes", saved.getString("image"));
    }

    @Test
    public void aVideoPickedInAFileManagerOrACloudAppIsUploadedWithASubjectOfTheNewClass() throws Exception {
        signIn("17");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddVideoActivity activity = Robolectric.buildActivity(AddVideoActivity.class).setup().get();
        waitForLoad();
        // The first pick below still shows lesson, taken from its cursor's _data column, not from
        // this holiday.mp4 path.
        MediaProvider.path = deviceFile("Movies/holiday.mp4", "holiday video").getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A file manager URI whose cursor gives the file's path in _data, so the screen can read
        // the file from disk.
        Uri picked = Uri.parse("content://com.lorvarex.files/document/42");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_id", "_data"));
        row.setResults(new Object[][]{{"42", deviceFile("Download/lesson.mp4", "lesson video").getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(picked, row);
        activity.findViewById(R.id.activity_add_video_textView_choose).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("lesson", text(activity.getWindow().getDecorView(), R.id.activity_add_video_textView_file_name));
        // A cloud app gives a name and the bytes, but no path.
        Uri cloud = Uri.parse("content://com.lorvarex.cloud/video/7");
        RoboCursor named = new RoboCursor();
        named.setColumnNames(Arrays.asList("_display_name", "_size"));
        // The size column holds 10, the length of "trip video"; the bytes themselves come from the
        // input stream registered next.
        named.setResults(new Object[][]{{"field trip.mp4", 10}});
        shadowOf(activity.getContentResolver()).setCursor(cloud, named);
        shadowOf(activity.getContentResolver()).registerInputStream(cloud, new ByteArrayInputStream("trip video".getBytes()));
        activity.findViewById(R.id.activity_add_video_textView_choose).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(cloud));
        // The second pick replaces the first, so the name shown, and later the upload, belong to
        // the cloud video.
        assertEquals("field trip", text(activity.getWindow().getDecorView(), R.id.activity_add_video_textView_file_name));

        activity.findViewById(R.id.activity_video_textView_next).performClick();
        fillText(activity, "activity_add_video", "activity_video_textView_next");
        View classField = activity.findViewById(R.id.activity_add_video_editText_class);
        View subjectField = activity.findViewById(R.id.activity_add_video_editText_subject);
        // After class row 2 and subject row 0, changing to class row 3 must drop that subject and
        // offer only the new class's single subject.
        choose(open(classField), R.id.dialog_box_class_listView, 2);
        choose(open(subjectField), R.id.dialog_box_subjects_listView, 0);
        choose(open(classField), R.id.dialog_box_class_listView, 3);
        Dialog subjects = open(subjectField);
        assertEquals(1, ((ListView) subjects.findViewById(R.id.dialog_box_subjects_listView)).getAdapter().getCount());
        choose(subjects, R.id.dialog_box_subjects_listView, 0);
        activity.findViewById(R.id.activity_add_video_radioButton_all).performClick();
        activity.findViewById(R.id.activity_add_video_button_publish).performClick();
        waitFor(activity::isFinishing);
        JSONObject saved = stored(0);
        // Class 5 is class row 3 and subject 51 is its only subject; the extension comes from the
        // display name, because the cloud URI has no path.
        assertEquals("5|51|mp4", saved.getString("class_id") + "|" + saved.getString("subject") + "|" + saved.getString("extension"));
        assertUpload("trip video", saved.getString("image"));
    }

    @Test
    public void missingFileTitleOrClassIsRefusedAndDiscardAsksFirst() throws Exception {
        signIn("17");
        AddDocumentActivity activity = Robolectric.buildActivity(AddDocumentActivity.class).setup().get();
        waitForLoad();
        View next = activity.findViewById(R.id.activity_document_textView_next);

        activity.findViewById(R.id.activity_add_document_textView_choose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker is built from the intent the add screen started and is then told that the
        // permission was refused.
        DocumentActivity picker = Robolectric.buildActivity(DocumentActivity.class, pick).setup().get();
        picker.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal shows this toast and closes the picker without choosing a file.
        assertEquals("Permission is necessary to choose document...", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // A cancelled result with no data must leave the screen without a document.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        next.performClick();
        // Next on the file step refuses to move on while no document is set.
        assertEquals("Please choose your document", ShadowToast.getTextOfLatestToast());
        returnDocument(activity, deviceFile("notes.pdf", "pdf"));
        next.performClick();
        // The text step becomes visible once a document is set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_document_linearLayoutAddText).getVisibility());
        next.performClick();
        // Next on the text step checks the title first.
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        fillText(activity, "activity_add_document", "activity_document_textView_next");
        activity.findViewById(R.id.activity_add_document_button_publish).performClick();
        // Publish checks the class before any request is sent, so nothing is saved.
        assertEquals("Please select class", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store().getJSONObject("assignment").getJSONArray("assignments").length());

        // Back asks for confirmation first instead of closing the screen.
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to discard?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        // The negative button keeps the screen open; idling runs the queued dialog work before
        // isFinishing is read.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickersFollowTheClassAndReportEmptyOrRefusedListsAndNoNetwork() throws Exception {
        signIn("17");
        // documentAtStep3 does not sign in, hence the signIn above.
        AddDocumentActivity activity = documentAtStep3();
        View classField = activity.findViewById(R.id.activity_add_document_editText_class);
        View subjectField = activity.findViewById(R.id.activity_add_document_editText_subject);

        choose(open(classField), R.id.dialog_box_class_listView, 2);
        choose(open(subjectField), R.id.dialog_box_subjects_listView, 0);
        assertEquals("Physics", ((EditText) subjectField).getText().toString());
        // Picking another class empties the subject field. The subject dialog then lists only that
        // class's one subject, Biology.
        choose(open(classField), R.id.dialog_box_class_listView, 3);
        assertEquals("", ((EditText) subjectField).getText().toString());
        Dialog subjects = open(subjectField);
        assertEquals(1, ((ListView) subjects.findViewById(R.id.dialog_box_subjects_listView)).getAdapter().getCount());
        choose(subjects, R.id.dialog_box_subjects_listView, 0);
        assertEquals("Biology", ((EditText) subjectField).getText().toString());

        choose(open(activity.findViewById(R.id.activity_add_document_editText_section)), R.id.dialog_box_section_listView, 0);
        activity.findViewById(R.id.activity_add_document_radioButton_individual).performClick();
        View studentsField = activity.findViewById(R.id.activity_add_document_editText_students);
        studentsField.performClick();
        // For class row 3, section A the students request returns an empty list, which shows a
        // toast and no dialog.
        waitFor(() -> "Student list not found".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray teachers = store().getJSONArray("teachers");
        // Removing the first entry of teachers from the server's store makes the next students
        // request fail, and the server's message is shown in an alert.
        teachers.remove(0);
        studentsField.performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("No such teacher", alertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Validation runs before the connection check. An individual send with no students is
        // refused with a toast even offline, and only a complete form reaches the no-connection
        // alert.
        goOffline();
        activity.findViewById(R.id.activity_add_document_button_publish).performClick();
        assertEquals("Please choose students", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.activity_add_document_radioButton_all).performClick();
        activity.findViewById(R.id.activity_add_document_button_publish).performClick();
        assertEquals("Please check your internet connection!", alertMessage());
        // Neither the failed send nor the offline send saves anything.
        assertEquals(0, store().getJSONObject("assignment").getJSONArray("assignments").length());
    }
}
