/*
 * Runs a four-step screen for composing a flashcard and uploading it. The steps are: record or
 * pick an audio clip, attach a picture from the camera or gallery, enter a title, two deadline
 * dates and a description, then choose class, section, subject or curriculum and recipients.
 * stepCount and updateScreen decide which panel is visible, and every tap goes through onClick,
 * which compares the tapped view with the stored view fields. Lookup lists are fetched through
 * ApiRequest with ids read from default shared preferences, parsed into bean lists and shown in
 * picker dialogs. Those pickers set the id fields that callFlashcard later posts as one multipart
 * request together with the files held in fileName and mFileImage. Recording and playback share
 * fileName, a chronometer, and a seek bar that a Handler loop refreshes every 100 ms.
 */
package com.lorvarex.teacher.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.transition.TransitionManager;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.CurriculumAdapter;
import com.lorvarex.teacher.adapters.MasterClassAdapter;
import com.lorvarex.teacher.adapters.MasterSectionAdapter;
import com.lorvarex.teacher.adapters.StudentMultipleAdapter;
import com.lorvarex.teacher.adapters.SubjectAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.CurriculumBean;
import com.lorvarex.teacher.model.MasterClassBean;
import com.lorvarex.teacher.model.MasterSectionBean;
import com.lorvarex.teacher.model.StudentBean;
import com.lorvarex.teacher.model.SubjectBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every view registered with this, whether in onCreate or in
 * initializeViews, and chooses its branch by comparing references.
 */
public class AddFlashcardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three helpers stay null until initializeViews creates them, so nothing in onCreate may
     * reach the network check or an alert before that call.
     */
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * The class, subject and student lists also act as caches: onClick fetches from the server
     * only while a list is empty. Section and curriculum lists are fetched again on every tap.
     */
    private List<SubjectBean> mSubjectBeanList;
    private List<StudentBean> mStudentBeanList;
    private List<CurriculumBean> mCurriculumBeanList;
    private List<MasterClassBean> mMasterClassBeanList;
    /**
     * stringBuilderPresent holds the comma-separated ids of the students ticked in the student
     * dialog and is posted as student_id. The Name builder holds the matching names shown in the
     * Students field. The Absent pair collects the unticked students the same way.
     */
    private StringBuilder stringBuilderPresent;
    private StringBuilder stringBuilderAbsent;
    private StringBuilder stringBuilderPresentName;
    private StringBuilder stringBuilderAbsentName;
    /**
     * A single progress dialog is reused by every request. Each call sets its own message and
     * shows it, and each response or error path dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private List<MasterSectionBean> mMasterSectionBeanList;
    private EditText mEditTextClass; private ImageView mImageViewList;
    private EditText mEditTextSection; private EditText mEditTextMessage;
    private EditText mEditTextSubject; private EditText mEditTextTitle;
    private EditText mEditTextStudents;  private EditText mEditTextDeadlineFrom;
    private EditText mEditTextCurriculum; private EditText mEditTextDeadlineTo;
    private RadioGroup mRadioGroupStudents; private RadioButton mRadioButtonAll;
    private RadioButton mRadioButtonIndividual; private Button mButtonPublish;
    private TextView mTextViewStudents; private TextView mTextViewSection;
    private TextView mTextViewCurriculum; private TextView mTextViewSubject;
    /**
     * The client is static, so every instance of this screen shares it. callFlashcard sets its
     * timeout right before posting.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private TextView mTextViewTakePicture; private TextView mTextViewOpenGallery;
    /**
     * The deadline fields hold the server form yyyy-MM-dd. The EditTexts show the same day as
     * dd-MM-yyyy, so these strings, not the visible text, are what gets uploaded.
     */
    private String mDeadlineFromDate = ""; private String mDeadlineToDate = "";
    /**
     * Today's year, month and day are captured once in initializeViews. Both date pickers open on
     * this day, with a zero-based month as DatePickerDialog expects.
     */
    private int mYear; private int mMonth; private int mDay;
    private ImageView imageViewSelected; private ImageView imageViewDefault;
    /**
     * These ids stay empty until the matching picker sets them, and picking a new class clears
     * them again. mClassGroup decides which of the section, subject and curriculum fields are
     * shown and checked.
     */
    private File mFileImage; private String mClassId = ""; private String mSectionId = "";
    private String mSubjectId = ""; private String mCurrentYearId = ""; private File destination;
    private String mPath = ""; private String mFileExtension = ""; private String mClassGroup = "";
    private String mCurriculumId = "";

    /**
     * Both storage permissions are requested together under request code 2 when the gallery is
     * opened without write access.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ImageView imageViewAudio, imageViewPic, imageViewText, imageViewSelection;
    private TextView mTextViewPrevious, mTextViewNext;
    private LinearLayout mLinearLayoutUploadImage, mLinearLayoutAddText, mLinearLayoutSelection;
    Animation animSlideLeft, animSlideRight;

    /**
     * This request code marks the startup request for audio and storage permissions, and
     * onRequestPermissionsResult closes the app unless all three are granted.
     */
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    private ImageView imageViewRecord, imageViewStop, imageViewPlay;
    private LinearLayout linearLayoutPlay, linearLayoutRecorder;
    private Toolbar toolbar;
    private Chronometer chronometer;
    /**
     * fileName is the absolute path of the current audio clip, or null when there is none. Next on
     * step 1, the play button and callFlashcard all depend on it.
     */
    private String fileName = null;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private SeekBar seekBar;
    /**
     * lastProgress is a playback position in milliseconds. The seek loop and drags on the seek bar
     * update it, and startPlaying seeks to it, so stopping at 3200 ms and pressing play again
     * resumes at 3200 ms.
     */
    private int lastProgress = 0;
    /**
     * This Handler is created with the activity on the main thread, so the seek loop it runs can
     * touch views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * isPlaying decides whether the play button starts or stops playback. onClick flips it, and
     * the completion listener clears it when a clip ends.
     */
    private boolean isPlaying = false;
    /**
     * The current wizard step runs from 1 to 4 and is passed to updateScreen each time it changes.
     */
    private int stepCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump.init configures the Calligraphy interceptor used by the wrapper from
        // attachBaseContext. It runs before setContentView so that the inflated layout picks up
        // the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_add_flashcard);

        // Runtime permission requests exist only from Android 6.0 on. Below that the permissions
        // are granted at install, so no prompt is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissionToRecordAudio();
        }

        // initializeViews has to come first, because updateScreen, the network check and the
        // listeners below all use fields that it assigns.
        initializeViews();
        updateScreen(1, "right");

        // The current year id is fetched as soon as the screen opens and is posted later as
        // year_id. Without a network connection it stays empty and only an alert is shown.
        if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                    "Please check your internet connection!");
        }

        // Choosing All hides the Students label and field, and choosing Individual shows them. The
        // entered student text is kept in both cases, and callFlashcard ignores it unless
        // Individual is checked.
        mRadioGroupStudents.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.activity_add_flashcard_radioButton_all) {
                    mTextViewStudents.setVisibility(View.GONE);
                    mEditTextStudents.setVisibility(View.GONE);
                } else if (i == R.id.activity_add_flashcard_radioButton_individual) {
                    mTextViewStudents.setVisibility(View.VISIBLE);
                    mEditTextStudents.setVisibility(View.VISIBLE);
                }
            }
        });

        // These form fields and buttons send their clicks to onClick. The recorder, list and
        // navigation views were registered inside initializeViews.
        mEditTextDeadlineFrom.setOnClickListener(this);
        mEditTextDeadlineTo.setOnClickListener(this);
        mEditTextClass.setOnClickListener(this);
        mEditTextSection.setOnClickListener(this);
        mEditTextSubject.setOnClickListener(this);
        mEditTextCurriculum.setOnClickListener(this);
        mEditTextStudents.setOnClickListener(this);
        mButtonPublish.setOnClickListener(this);
        mTextViewTakePicture.setOnClickListener(this);
        mTextViewOpenGallery.setOnClickListener(this);
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Flashcard");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(AddFlashcardActivity.this);
        mSubjectBeanList = new ArrayList<>();
        mStudentBeanList = new ArrayList<>();
        mCurriculumBeanList = new ArrayList<>();
        mMasterClassBeanList = new ArrayList<>();
        mMasterSectionBeanList = new ArrayList<>();
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        stringBuilderPresentName = new StringBuilder();
        stringBuilderAbsentName = new StringBuilder();

        // Both slide animations are loaded once and reused by updateScreen for every step change,
        // whichever panel they are applied to.
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        linearLayoutRecorder = findViewById(R.id.linearLayoutRecorder);
        chronometer = findViewById(R.id.chronometerTimer);
        // Setting the base to the current elapsed time makes the chronometer start at zero when it
        // is shown.
        chronometer.setBase(SystemClock.elapsedRealtime());
        imageViewRecord = findViewById(R.id.imageViewRecord);
        imageViewStop = findViewById(R.id.imageViewStop);
        imageViewPlay = findViewById(R.id.imageViewPlay);
        linearLayoutPlay = findViewById(R.id.linearLayoutPlay);
        seekBar = findViewById(R.id.seekBar);

        imageViewAudio = findViewById(R.id.activity_add_flashcard_imageView_audio);
        imageViewPic = findViewById(R.id.activity_add_flashcard_imageView_pic);
        imageViewText = findViewById(R.id.activity_add_flashcard_imageView_text);
        imageViewSelection = findViewById(R.id.activity_add_flashcard_imageView_selection);
        mImageViewList = findViewById(R.id.activity_flashcard_imageView_list);

        imageViewSelected = findViewById(R.id.activity_flashcard_imageView_selected);
        imageViewDefault = findViewById(R.id.activity_flashcard_imageView_default);
        mTextViewNext = findViewById(R.id.activity_flashcard_textView_next);
        mTextViewPrevious = findViewById(R.id.activity_flashcard_textView_previous);
        mTextViewTakePicture = findViewById(R.id.activity_flashcard_textView_take_picture);
        mTextViewOpenGallery = findViewById(R.id.activity_flashcard_textView_open_gallery);
        mTextViewStudents = findViewById(R.id.activity_add_flashcard_textView_students);
        mTextViewSection = findViewById(R.id.activity_add_flashcard_textView_section);
        mTextViewCurriculum = findViewById(R.id.activity_add_flashcard_textView_curriculum);
        mTextViewSubject = findViewById(R.id.activity_add_flashcard_textView_subject);
        mLinearLayoutUploadImage = findViewById(R.id.linearLayoutUploadImage);
        mLinearLayoutAddText = findViewById(R.id.linearLayoutAddText);
        mLinearLayoutSelection = findViewById(R.id.linearLayoutSelection);
        mEditTextTitle = findViewById(R.id.activity_add_flashcard_editText_title);
        mEditTextDeadlineFrom = findViewById(R.id.activity_add_flashcard_editText_deadline_from);
        mEditTextDeadlineTo = findViewById(R.id.activity_add_flashcard_editText_deadline_to);
        mEditTextMessage = findViewById(R.id.activity_add_flashcard_editText_message);
        mEditTextClass = findViewById(R.id.activity_add_flashcard_editText_class);
        mEditTextSection = findViewById(R.id.activity_add_flashcard_editText_section);
        mEditTextSubject = findViewById(R.id.activity_add_flashcard_editText_subject);
        mEditTextStudents = findViewById(R.id.activity_add_flashcard_editText_students);
        mEditTextCurriculum = findViewById(R.id.activity_add_flashcard_editText_curriculum);
        mRadioGroupStudents = findViewById(R.id.activity_add_flashcard_radioGroup_students);
        mRadioButtonAll = findViewById(R.id.activity_add_flashcard_radioButton_all);
        mRadioButtonIndividual = findViewById(R.id.activity_add_flashcard_radioButton_individual);
        mButtonPublish = findViewById(R.id.activity_add_flashcard_button_publish);

        // mFileImage starts as a placeholder File until a camera or gallery result replaces it.
        // callFlashcard measures and attaches whatever it holds at publish time.
        mFileImage = new File("");
        String randomName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        // destination gets a timestamp name when the screen opens. Nothing writes to it: every
        // camera launch writes to temp.jpg, the name the result handler looks for.
        destination = new File(Environment.getExternalStorageDirectory(), randomName + ".jpg");

        // One Calendar snapshot supplies the starting day for both deadline pickers. It is not
        // refreshed if the screen stays open across midnight.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        mImageViewList.setOnClickListener(this);
        mTextViewPrevious.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
    }

    private String dateToString(Date date, String format) {
        // SimpleDateFormat uses the default locale here, and hh is the 12-hour clock field, so the
        // pattern produces no AM/PM marker.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so it shows the same discard
        // confirmation as the system back button.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); return true; }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity and
        // apply the configured font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view == imageViewRecord) {
            // The buttons are swapped to show Stop before recording starts, so the recorder panel
            // reflects the new state even if the recorder then fails.
            prepareforRecording();
            startRecording();
        } else if (view == imageViewStop) {
            prepareforStop();
            stopRecording();
        } else if (view == imageViewPlay) {
            // Playback starts only when nothing is playing and a clip exists. Any other tap takes
            // the stop path, which does nothing harmful when mPlayer is already null.
            if (!isPlaying && fileName != null) {
                isPlaying = true;
                startPlaying();
            } else {
                isPlaying = false;
                stopPlaying();
            }
        } else if (view == mImageViewList) {
            // The recordings list is opened for a result. onActivityResult reads the chosen file
            // name from the extra "key" under Config.REQUEST_CODE.
            Intent mIntent = new Intent(AddFlashcardActivity.this, RecordingListActivity.class);
            mIntent.putExtra("type", "1");
            startActivityForResult(mIntent, Config.REQUEST_CODE);
        } else if (view == mTextViewPrevious) {
            // Previous goes back one step with no lower bound. On step 1 updateScreen hides
            // Previous with INVISIBLE, so it cannot be tapped there.
            stepCount = stepCount - 1;
            updateScreen(stepCount, "right");
        } else if (view == mTextViewNext) {
            // Only steps 1 and 3 are checked before moving on. Step 1 needs an audio clip. Step 3
            // checks title, from date, to date and description in that order and reports the first
            // one missing. Step 2 advances with no check, so the picture is optional at this
            // point.
            if (stepCount == 1) {
                if (fileName != null) {
                    stepCount = stepCount + 1;
                    updateScreen(stepCount, "left");
                } else {
                    Toast.makeText(AddFlashcardActivity.this, "Please record your audio", Toast.LENGTH_LONG).show();
                }
            } else if (stepCount == 3) {
                if (!mEditTextTitle.getText().toString().trim().isEmpty()) {
                    if (!mEditTextDeadlineFrom.getText().toString().trim().isEmpty()) {
                        if (!mEditTextDeadlineTo.getText().toString().trim().isEmpty()) {
                            if (!mEditTextMessage.getText().toString().trim().isEmpty()) {
                                stepCount = stepCount + 1;
                                updateScreen(stepCount, "left");
                            } else {
                                Toast.makeText(AddFlashcardActivity.this, "Please enter description", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AddFlashcardActivity.this, "Please select deadline to date", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AddFlashcardActivity.this, "Please select deadline from date", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddFlashcardActivity.this, "Please enter title", Toast.LENGTH_LONG).show();
                }
            } else {
                stepCount = stepCount + 1;
                updateScreen(stepCount, "left");
            }
        } else if (view == mTextViewTakePicture) {
            // If camera or storage permission is missing, verifyCameraPermission requests both and
            // returns false. The capture is then started from onRequestPermissionsResult under
            // code 3, not from here.
            if (verifyCameraPermission(AddFlashcardActivity.this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // allow passing a file:// uri to the camera app
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The camera writes its full-size output to temp.jpg in external storage.
                // onActivityResult finds that file under request code 101 and copies it.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                startActivityForResult(intent, 101);
            }
        } else if (view == mTextViewOpenGallery) {
            // As with the camera, a missing permission defers the gallery launch to the code 2
            // branch of onRequestPermissionsResult.
            if (verifyStoragePermissions(AddFlashcardActivity.this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // ACTION_PICK on the external images table returns a content uri. onActivityResult
                // turns it into a file path through the DATA column.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, Config.RESULT_LOAD_IMAGE);
            }
        } else if (view == mEditTextDeadlineFrom) {
            // DatePicker months are zero-based, so one is added before formatting. For year Y,
            // month index 2 and day 5, the server string becomes Y-03-05 and the field shows
            // 05-03-Y.
            DatePickerDialog datePickerDialog = new DatePickerDialog(AddFlashcardActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mDeadlineFromDate = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);

                            mEditTextDeadlineFrom.setText(String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            // The minimum date is the current moment, so past days cannot be picked. The to date
            // is not limited by the chosen from date.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();
        } else if (view == mEditTextDeadlineTo) {
            // This matches the from-date picker but fills mDeadlineToDate and the to field, and it
            // opens on today's date rather than the chosen from date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(AddFlashcardActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mDeadlineToDate = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);

                            mEditTextDeadlineTo.setText(String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();
        } else if (view == mEditTextClass) {
            // Once loaded, the class list is reused for the whole screen, since nothing here
            // clears mMasterClassBeanList. Only the first tap, or a tap after a failed load, goes
            // to the server.
            if (!mMasterClassBeanList.isEmpty()) {
                showClassDialog();
            } else {
                if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                    callMasterClass();
                } else {
                    mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                            "Please check your internet connection!");
                }
            }
        } else if (view == mEditTextSection) {
            // Sections depend on the chosen class, so a class must be picked first. The list is
            // fetched again on every tap.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                    callMasterSection();
                } else {
                    mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                            "Please check your internet connection!");
                }
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (view == mEditTextSubject) {
            // The subject list is cached per class: showClassDialog clears it whenever a class is
            // picked, so the first tap after a class change fetches the subjects for the new
            // class.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (!mSubjectBeanList.isEmpty()) {
                    showSubjectDialog();
                } else {
                    if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                        callSubject();
                    } else {
                        mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                                "Please check your internet connection!");
                    }
                }
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (view == mEditTextStudents) {
            // The student picker opens only while Individual is checked. With All checked, the tap
            // does nothing and shows no message.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mRadioButtonIndividual.isChecked()) {
                    if (!mStudentBeanList.isEmpty()) {
                        showStudentDialog();
                    } else {
                        if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                            callStudentsApi();
                        } else {
                            mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                                    "Please check your internet connection!");
                        }
                    }
                }
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (view == mEditTextCurriculum) {
            // The curriculum list is not cached. Each tap sends the current class id and class
            // group and rebuilds the list from the response.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                    callCurriculumApi();
                } else {
                    mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                            "Please check your internet connection!");
                }
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (view == mButtonPublish) {
            // Publishing checks, in this order: a class is chosen, then the subject or curriculum
            // its group needs, then a recipient option, then students if Individual is checked,
            // and finally the network. The audio, title, dates and description were checked by the
            // Next gates earlier.
            if (!mEditTextClass.getText().toString().trim().isEmpty()) {

                // message records which field failed: "1" for a missing curriculum and "2" for a
                // missing subject. It picks the toast shown when isValid ends up false.
                String message = "";
                boolean isValid = false;

                // class groups 1 and 2 use a curriculum, the others a subject
                if (mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2")) {
                    if (!mEditTextCurriculum.getText().toString().trim().isEmpty()) {
                        isValid = true;
                        message = "";
                    } else {
                        isValid = false;
                        message = "1";
                    }
                } else {
                    if (!mEditTextSubject.getText().toString().trim().isEmpty()) {
                        isValid = true;
                        message = "";
                    } else {
                        isValid = false;
                        message = "2";
                    }
                }

                if (isValid) {
                    // With neither radio button checked, the user is asked to choose a recipient
                    // type. With Individual checked, the Students text must not be blank.
                    if (mRadioButtonAll.isChecked() || mRadioButtonIndividual.isChecked()) {
                        if (mRadioButtonAll.isChecked()
                                || (mRadioButtonIndividual.isChecked()
                                && !mEditTextStudents.getText().toString().trim().isEmpty())) {

                            if (mCheckNetworkConnection.isNetworkAvailable(AddFlashcardActivity.this)) {
                                callFlashcard();
                            } else {
                                mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "Network Error",
                                        "Please check your internet connection!");
                            }
                        } else {
                            Toast.makeText(AddFlashcardActivity.this, "Please choose students", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AddFlashcardActivity.this, "Please select send to", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (message.equalsIgnoreCase("1")) {
                        Toast.makeText(AddFlashcardActivity.this, "Please select curriculum", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AddFlashcardActivity.this, "Please select subject", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean verifyStoragePermissions(AddFlashcardActivity mActivity) {
        // Only write access is tested, but the request asks for both storage permissions. A false
        // return means the caller's action waits for the code 2 callback.
        int permission = ActivityCompat.checkSelfPermission(mActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    mActivity,
                    PERMISSIONS_STORAGE,
                    2
            );
            return false;
        } else {
            return true;
        }
    }

    private boolean verifyCameraPermission(AddFlashcardActivity mActivity) {
        // Both camera and write access are needed because the camera app saves its output to a
        // file in external storage. If either is missing, both are requested under code 3.
        int permissionCamera = ActivityCompat.checkSelfPermission(mActivity,
                android.Manifest.permission.CAMERA);
        int permissionStorage = ActivityCompat.checkSelfPermission(mActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED
                || permissionStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    mActivity,
                    new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    3
            );
            return false;
        } else {
            return true;
        }
    }

    private void callCurrentYearId() {
        // The year lookup posts only the school id. The endpoint signals success with status
        // "yes", unlike the subject, curriculum and student endpoints, which use "success".
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        mStringMap.put("school_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("school_id", ""));

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlCurrentYearId(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("yes")) {

                        // Only the first entry of current_year is used. An empty array leaves
                        // mCurrentYearId empty, and it is then posted as an empty year_id.
                        JSONArray array = jsonObject.getJSONArray("current_year");
                        if (array.length() > 0) {
                            JSONObject currentYear = array.getJSONObject(0);
                            mCurrentYearId = currentYear.getString("id");
                        }
                    } else {
                        // A status other than "yes" shows the server's msg. A response that cannot
                        // be parsed is only logged, with the dialog already dismissed.
                        Toast.makeText(AddFlashcardActivity.this, jsonObject.getString("msg"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void callFlashcard() {
        // The upload dialog cannot be cancelled by touch or back, so the user cannot act on the
        // form while the post is running.
        mProgressDialog.setMessage("Uploading flashcard...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // fileName is non-null here because step 1 could only be left with a clip. The File wraps
        // that path for the size check and the multipart part.
        File file = new File(fileName);
        boolean isValid = false;
        // Config.getFileSizeMegaBytes returns a string that is parsed as an int, and both files
        // must come in under 20. The audio is checked first, so an oversized audio clip is the one
        // reported even if the picture is also too large.
        if (Integer.parseInt(Config.getFileSizeMegaBytes(file)) < 20 ) {
            if (Integer.parseInt(Config.getFileSizeMegaBytes(mFileImage)) < 20 ) {
                isValid = true;
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Image size should be less than 20MB",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(AddFlashcardActivity.this, "Audio file size should be less than 20MB",
                    Toast.LENGTH_LONG).show();
        }

        // When a size check fails, the specific toast above is followed by the generic size toast
        // in the else branch, after the dialog has been dismissed.
        if (isValid) {
            RequestParams parm = new RequestParams();
            parm.put("title", mEditTextTitle.getText().toString().trim());
            parm.put("description",mEditTextMessage.getText().toString().trim());
            parm.put("deadline_fromdate", mDeadlineFromDate);
            parm.put("deadline_todate", mDeadlineToDate);
            // send_to is "1" for all students with an empty student_id, and "2" for chosen
            // students with the ids from the student dialog. The last branch falls back to "1" in
            // case neither radio button is checked.
            if (mRadioButtonAll.isChecked()) {
                parm.put("send_to", "1");
                parm.put("student_id", "");
            } else if (mRadioButtonIndividual.isChecked()) {
                parm.put("send_to", "2");
                parm.put("student_id", stringBuilderPresent);
            } else {
                parm.put("send_to", "1");
                parm.put("student_id", "");
            }
            // Depending on the class group, only one of subject and curriculum_id is normally
            // filled. The other one is sent empty because showClassDialog clears both ids.
            parm.put("subject", mSubjectId);
            parm.put("class_id", mClassId);
            parm.put("section_id", mSectionId);
            parm.put("type", "1");
            parm.put("year_id", mCurrentYearId);
            parm.put("school_id",
                    PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                            .getString("school_id", ""));
            parm.put("teacherid",
                    PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                            .getString("teacher_id", ""));
            // mFileExtension comes from the picture path set in onActivityResult, so it describes
            // the image part, not the audio part.
            parm.put("extension", mFileExtension);
            parm.put("curriculum_id", mCurriculumId);

            // If the audio file has vanished, a toast is shown, but the request is still posted
            // without flash_audio. A missing image is skipped with no message.
            try {
                parm.put("flash_audio", file);
            } catch (FileNotFoundException e) {
                Toast.makeText(AddFlashcardActivity.this, "Audio file not found",
                        Toast.LENGTH_SHORT).show();
            }
            try {
                parm.put("image", mFileImage);
            } catch (FileNotFoundException e) {
            }

            // The timeout is in milliseconds, so 100000 allows 100 seconds for a large upload. It
            // is set on the shared static client before each post.
            client.setTimeout(100000);
            client.post(Singleton.getInstance().getUrlBase()
                    + Singleton.getInstance().getUrlAddAssignment(), parm, new TextHttpResponseHandler() {

                // On a transport or HTTP failure, the progress dialog is dismissed and the form
                // stays as it was, so the user can tap Publish again.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    mProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    mProgressDialog.dismiss();
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        // The screen closes only when the status is "success". Any other status
                        // dismisses the dialog and leaves the form open with no message.
                        if (jsonObj.getString("status").equalsIgnoreCase("success")) {

                            Toast.makeText(AddFlashcardActivity.this, jsonObj.getString("msg"),
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mProgressDialog.dismiss();
            Toast.makeText(AddFlashcardActivity.this, "Please check your file size should be less than 20MB",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showStudentDialog() {
        // The dialog is 90 percent of the screen width, computed with integer division first. A
        // 1080 px screen gives 10 * 90 = 972 px, and 1079 px gives 9 * 90 = 810 px.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        final Dialog dialog = new Dialog(AddFlashcardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_students_2);
        dialog.getWindow().setLayout((dm.widthPixels / 100) * 90,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_students_2_textView_title);

        // An empty list still opens the dialog, with the title replaced to say that no students
        // were found.
        if (mStudentBeanList.isEmpty()) {
            textViewTitle.setText("Student list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_students_2_listView);
        Button button = dialog.findViewById(R.id.dialog_box_students_2_button_apply);

        StudentMultipleAdapter mStudentAdapter = new StudentMultipleAdapter(AddFlashcardActivity.this, mStudentBeanList);
        listView.setAdapter(mStudentAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row clicks its checkbox, which toggles it, and the resulting checked
                // state is copied into the bean's present flag. That flag is what Apply reads.
                CheckBox checkBox = view.findViewById(R.id.list_item_student_multiple_checkBox);

                checkBox.performClick();

                if (checkBox.isChecked()) {
                    mStudentBeanList.get(i).setPresent(true);
                } else {
                    mStudentBeanList.get(i).setPresent(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The builders are recreated on every Apply, so pressing Apply again rebuilds the
                // lists instead of appending to old ones.
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();
                stringBuilderPresentName = new StringBuilder();
                stringBuilderAbsentName = new StringBuilder();

                int present = 0;
                int absent = 0;

                // build comma separated id and name lists of the selected and unselected students
                for (int i = 0; i < mStudentBeanList.size(); i++) {
                    if (mStudentBeanList.get(i).isPresent()) {
                        if (present == 0) {
                            stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                            stringBuilderPresentName.append(mStudentBeanList.get(i).getName());
                        } else if (i == mStudentBeanList.size() - 1) {
                            if (present > 0) {
                                stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                                stringBuilderPresentName.append(",").append(mStudentBeanList.get(i).getName());
                            } else {
                                stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                                stringBuilderPresentName.append(mStudentBeanList.get(i).getName());
                            }
                        } else {
                            stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                            stringBuilderPresentName.append(",").append(mStudentBeanList.get(i).getName());
                        }
                        present++;
                    } else {
                        if (absent == 0) {
                            stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                            stringBuilderAbsentName.append(mStudentBeanList.get(i).getName());
                        } else if (i == mStudentBeanList.size() - 1) {
                            if (absent > 0) {
                                stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                                stringBuilderAbsentName.append(",").append(mStudentBeanList.get(i).getName());
                            } else {
                                stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                                stringBuilderAbsentName.append(mStudentBeanList.get(i).getName());
                            }
                        } else {
                            stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                            stringBuilderAbsentName.append(",").append(mStudentBeanList.get(i).getName());
                        }
                        absent++;
                    }
                }

                // Only the names go into the field, and callFlashcard checks that this text is not
                // blank. The ids travel separately in stringBuilderPresent.
                mEditTextStudents.setText("");
                mEditTextStudents.setText(stringBuilderPresentName);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses the same sizing and layout as the student dialog, but picking a row commits the choice
     * at once and closes the dialog.
     */
    private void showSubjectDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        final Dialog dialog = new Dialog(AddFlashcardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_subjects);
        dialog.getWindow().setLayout((dm.widthPixels / 100) * 90,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_subjects_textView_title);

        if (mSubjectBeanList.isEmpty()) {
            textViewTitle.setText("Subject list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_subjects_listView);

        SubjectAdapter mSubjectAdapter = new SubjectAdapter(AddFlashcardActivity.this,
                mSubjectBeanList);
        listView.setAdapter(mSubjectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id goes into mSubjectId and is posted as subject, and the long subject name
                // is shown in the field.
                mSubjectId = mSubjectBeanList.get(i).getId();
                mEditTextSubject.setText(mSubjectBeanList.get(i).getSubject());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void callSubject() {
        mProgressDialog.setMessage("Loading subjects...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        // Subjects are requested for the chosen class and the school stored in preferences.
        mStringMap.put("class_id", mClassId);
        mStringMap.put("school_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("school_id", ""));

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlSubjects(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subjectList");

                        // The list is cleared before it is refilled, so a second fetch replaces
                        // the entries rather than duplicating them. The dialog opens only after
                        // the list has been rebuilt.
                        mSubjectBeanList.clear();

                        JSONObject jsonObject1;
                        SubjectBean mSubjectBean;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            mSubjectBean = new SubjectBean();
                            mSubjectBean.setId(jsonObject1.getString("id"));
                            mSubjectBean.setSubject(jsonObject1.getString("subject_longname"));
                            mSubjectBeanList.add(mSubjectBean);
                        }

                        showSubjectDialog();
                    } else {
                        // On a non-success status the list stays empty, so the next tap on Subject
                        // tries the server again.
                        Toast.makeText(AddFlashcardActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showCurriculumDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        final Dialog dialog = new Dialog(AddFlashcardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_curriculum);
        dialog.getWindow().setLayout((dm.widthPixels / 100) * 90,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_curriculum_textView_title);

        if (mCurriculumBeanList.isEmpty()) {
            textViewTitle.setText("Curriculum list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_curriculum_listView);

        CurriculumAdapter mCurriculumAdapter = new CurriculumAdapter(AddFlashcardActivity.this,
                mCurriculumBeanList);
        listView.setAdapter(mCurriculumAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The curriculum id is posted as curriculum_id, and the field shows its name. The
                // publish check reads the field text rather than the id.
                mCurriculumId = mCurriculumBeanList.get(i).getId();
                mEditTextCurriculum.setText(mCurriculumBeanList.get(i).getName());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void callCurriculumApi() {
        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        // Besides class and school, the curriculum request sends the teacher id and the class
        // group saved when the class was picked.
        mStringMap.put("teacherid",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("teacher_id", ""));
        mStringMap.put("school_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("school_id", ""));
        mStringMap.put("class_id", mClassId);
        mStringMap.put("class_group", mClassGroup);

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlCurriculum(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                // A null response is ignored apart from closing the progress dialog, and the
                // curriculum list keeps its previous contents.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("curriculumList");

                            mCurriculumBeanList.clear();

                            JSONObject jsonObject1;
                            CurriculumBean mCurriculumBean;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                mCurriculumBean = new CurriculumBean();
                                mCurriculumBean.setId(jsonObject1.getString("id"));
                                mCurriculumBean.setName(jsonObject1.getString("curriculum_name"));
                                mCurriculumBeanList.add(mCurriculumBean);
                            }

                            showCurriculumDialog();
                        } else {
                            Toast.makeText(AddFlashcardActivity.this, jsonObject.getString("msg"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void callMasterClass() {
        mProgressDialog.setMessage("Loading class...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        // Classes are requested for the school and branch ids stored in default shared
        // preferences.
        mStringMap.put("school_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("school_id", ""));
        mStringMap.put("branch_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("branch_id", ""));

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlMasterClass(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The class endpoint signals success with "yes" and returns class_List.
                        // Any other status is silently ignored and the list stays empty, so the
                        // next tap on Class tries again.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("class_List");

                            mMasterClassBeanList.clear();

                            JSONObject jsonObject1;
                            MasterClassBean mMasterClassBean;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                mMasterClassBean = new MasterClassBean();
                                mMasterClassBean.setId(jsonObject1.getString("id"));
                                mMasterClassBean.setClassName(jsonObject1.getString("class_name"));
                                // class_group is stored with each class because it later decides
                                // which fields appear and which of subject or curriculum the
                                // publish check needs.
                                mMasterClassBean.setClassGroup(jsonObject1.getString("class_group"));
                                mMasterClassBeanList.add(mMasterClassBean);
                            }

                            showClassDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showClassDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        final Dialog dialog = new Dialog(AddFlashcardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class);
        dialog.getWindow().setLayout((dm.widthPixels / 100) * 90,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_class_textView_title);

        if (mMasterClassBeanList.isEmpty()) {
            textViewTitle.setText("Class list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_class_listView);

        MasterClassAdapter mMasterClassAdapter = new MasterClassAdapter(AddFlashcardActivity.this,
                mMasterClassBeanList);
        listView.setAdapter(mMasterClassAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Everything that depends on the old class is reset before the new one is applied.
                // This covers the subject (including its cached list), curriculum, section,
                // students and the id builders, so no id from the previous class can be posted
                // with the new one.
                mEditTextSubject.setText("");
                mSubjectId = "";
                mSubjectBeanList.clear();

                mEditTextCurriculum.setText("");
                mCurriculumId = "";

                mEditTextSection.setText("");
                mSectionId = "";

                mEditTextStudents.setText("");
                mStudentBeanList.clear();
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();
                stringBuilderPresentName = new StringBuilder();
                stringBuilderAbsentName = new StringBuilder();

                // The class id and group are read from the picked row, and the name is trimmed
                // before it is shown.
                mClassId = mMasterClassBeanList.get(i).getId();
                mClassGroup = mMasterClassBeanList.get(i).getClassGroup();
                mEditTextClass.setText(mMasterClassBeanList.get(i).getClassName().trim());

                // Group "1" hides the section and uses a curriculum. Group "2" shows the section
                // and uses a curriculum. Any other group shows the section and uses a subject.
                if (mClassGroup.equalsIgnoreCase("1")) {
                    mEditTextSection.setVisibility(View.GONE);
                    mTextViewSection.setVisibility(View.GONE);
                } else {
                    mEditTextSection.setVisibility(View.VISIBLE);
                    mTextViewSection.setVisibility(View.VISIBLE);
                }

                if (mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2")) {
                    mTextViewSubject.setVisibility(View.GONE);
                    mEditTextSubject.setVisibility(View.GONE);

                    mTextViewCurriculum.setVisibility(View.VISIBLE);
                    mEditTextCurriculum.setVisibility(View.VISIBLE);
                } else {
                    mTextViewCurriculum.setVisibility(View.GONE);
                    mEditTextCurriculum.setVisibility(View.GONE);

                    mTextViewSubject.setVisibility(View.VISIBLE);
                    mEditTextSubject.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void callMasterSection() {
        mProgressDialog.setMessage("Loading section...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        // Sections are requested by class id alone, with no school or branch id.
        mStringMap.put("class_id", mClassId);

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlMasterSection(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // As with classes, only a "yes" status rebuilds the list and opens the
                        // dialog. Any other status leaves it as it was and shows nothing.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("section_List");

                            mMasterSectionBeanList.clear();

                            JSONObject jsonObject1;
                            MasterSectionBean mMasterSectionBean;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                mMasterSectionBean = new MasterSectionBean();
                                mMasterSectionBean.setId(jsonObject1.getString("id"));
                                mMasterSectionBean.setSectionName(jsonObject1.getString("section_name"));
                                mMasterSectionBeanList.add(mMasterSectionBean);
                            }

                            showSectionDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showSectionDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        final Dialog dialog = new Dialog(AddFlashcardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_section);
        dialog.getWindow().setLayout((dm.widthPixels / 100) * 90,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_section_textView_title);

        if (mMasterSectionBeanList.isEmpty()) {
            textViewTitle.setText("Section list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_section_listView);

        MasterSectionAdapter mMasterSectionAdapter = new MasterSectionAdapter(
                AddFlashcardActivity.this, mMasterSectionBeanList);
        listView.setAdapter(mMasterSectionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The student list is cleared because students are fetched per section. The next
                // tap on Students then refetches for the new section.
                mEditTextStudents.setText("");
                mStudentBeanList.clear();
                mSectionId = mMasterSectionBeanList.get(i).getId();
                mEditTextSection.setText(mMasterSectionBeanList.get(i).getSectionName().trim());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void callStudentsApi() {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();

        Map<String, String> mStringMap = new HashMap<>();
        mStringMap.put("school_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("school_id", ""));
        // The academic year comes from the preference current_year, not from the mCurrentYearId
        // fetched by callCurrentYearId.
        mStringMap.put("acyear",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("current_year", ""));
        mStringMap.put("classid", mClassId);
        // For class group "1" no section is chosen, since its section field is hidden, so an empty
        // sectionid is sent.
        if (mClassGroup.equalsIgnoreCase("1")) {
            mStringMap.put("sectionid", "");
        } else {
            mStringMap.put("sectionid", mSectionId);
        }
        mStringMap.put("teacher_id",
                PreferenceManager.getDefaultSharedPreferences(AddFlashcardActivity.this)
                        .getString("teacher_id", ""));

        mApiRequest.getPostResponse(AddFlashcardActivity.this, mStringMap, Singleton.getInstance().getUrlBase()
                + Singleton.getInstance().getUrlAssignmentStudents(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Studentlist");

                        mStudentBeanList.clear();
                        StudentBean mStudentBean;

                        // A success with an empty Studentlist shows a toast instead of an empty
                        // dialog. The list stays empty, so the next tap on Students fetches again.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject1;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                mStudentBean = new StudentBean();
                                mStudentBean.setId(jsonObject1.getString("id"));
                                mStudentBean.setName(jsonObject1.getString("std_name"));
                                mStudentBean.setRollNumber(jsonObject1.getString("roll_no"));
                                mStudentBeanList.add(mStudentBean);
                            }

                            showStudentDialog();
                        } else {
                            Toast.makeText(AddFlashcardActivity.this, "Student list not found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike the other lookups, a failed status or unreadable JSON here is
                        // shown in an alert dialog rather than a toast or only a log entry.
                        mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "oops!", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(AddFlashcardActivity.this, "oops!",
                            "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void updateScreen(int position, String slide) {
        // Positions 1 to 4 each show one panel, hide the other three and set the step icons:
        // finished steps get the checked icon, the current step the dot and later steps the empty
        // circle. Any other position changes nothing.
        if (position == 1) {
            linearLayoutRecorder.setVisibility(View.VISIBLE);
            // "left" is passed when moving forward and "right" when going back or on first
            // display, so the new panel slides in from the matching side.
            if (slide.equalsIgnoreCase("left")) {
                linearLayoutRecorder.startAnimation(animSlideLeft);
            } else {
                linearLayoutRecorder.startAnimation(animSlideRight);
            }

            mLinearLayoutUploadImage.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.GONE);

            // Previous is made INVISIBLE rather than GONE on step 1, so the Next button keeps its
            // place in the layout.
            mTextViewPrevious.setVisibility(View.INVISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewPic.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        } else if (position == 2) {
            linearLayoutRecorder.setVisibility(View.GONE);
            mLinearLayoutUploadImage.setVisibility(View.VISIBLE);
            if (slide.equalsIgnoreCase("left")) {
                mLinearLayoutUploadImage.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutUploadImage.startAnimation(animSlideRight);
            }
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.GONE);

            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewPic.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }

        if (position == 3) {
            linearLayoutRecorder.setVisibility(View.GONE);
            mLinearLayoutUploadImage.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.VISIBLE);
            if (slide.equalsIgnoreCase("left")) {
                mLinearLayoutAddText.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutAddText.startAnimation(animSlideRight);
            }
            mLinearLayoutSelection.setVisibility(View.GONE);

            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewPic.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }

        if (position == 4) {
            linearLayoutRecorder.setVisibility(View.GONE);
            mLinearLayoutUploadImage.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.VISIBLE);
            if (slide.equalsIgnoreCase("left")) {
                mLinearLayoutSelection.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutSelection.startAnimation(animSlideRight);
            }

            mTextViewPrevious.setVisibility(View.VISIBLE);
            // Next is hidden on the last step, so Publish is the only way forward from the
            // selection panel.
            mTextViewNext.setVisibility(View.INVISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewPic.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_circle_dot_48);
        }
    }

    private void prepareforRecording() {
        // beginDelayedTransition animates the visibility changes that follow within the recorder
        // panel.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);
    }

    private void startRecording() {
        Toast.makeText(this,"Recording...",Toast.LENGTH_SHORT).show();

        // MediaRecorder must be configured in this order: source, then output format, then output
        // file and encoder, then prepare and start. Setting them out of order throws
        // IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        File root = android.os.Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/NPSFlashCard/Audios");
        // mkdirs creates the Audios folder and any missing parent on the first recording.
        if (!file.exists()) {
            file.mkdirs();
        }

        // Each recording is named by the current time in milliseconds, so it gets a new file under
        // NPSFlashCard/Audios and earlier recordings stay on disk. The name ends in .3gp, the
        // container the recorder writes.
        fileName = root.getAbsolutePath() + "/NPSFlashCard/Audios/" + System.currentTimeMillis() + ".3gp";
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // Nothing is recorded: the recorder is released and fileName cleared, so step 1 still
            // asks for a recording and Stop reports no save.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            fileName = null;
        }

        // The playback position is reset and any playing clip is released, so the new recording
        // starts from 0. The chronometer restarts from zero to time the recording.
        lastProgress = 0;
        seekBar.setProgress(0);
        stopPlaying();

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stopPlaying() {
        // Releasing the player and nulling mPlayer stops playback. The seek loop then skips its
        // updates, and lastProgress keeps the last reported position for the next start.
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayer = null;

        imageViewPlay.setImageResource(R.mipmap.ic_play);
        chronometer.stop();
    }

    private void prepareforStop() {
        // This undoes prepareforRecording and also shows the play controls, so the new clip can be
        // played back straight away.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.VISIBLE);
        imageViewStop.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);
    }

    private void stopRecording() {
        // MediaRecorder.stop throws a RuntimeException when it is stopped too soon after start, or
        // after a failed start. The catch lets the recorder reference still be cleared below.
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder = null;

        // The chronometer is reset to zero once the recording ends, ready for playback timing.
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());

        if (fileName != null) {
            Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlaying() {
        // A new player is created for each start. If setDataSource or prepare fails, only a log
        // line is written and the calls after the catch still run.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
        }

        imageViewPlay.setImageResource(R.mipmap.ic_pause);
        // Playback resumes at lastProgress, and the seek bar's maximum is set to the clip's
        // duration in milliseconds, so bar progress and player position share one scale.
        seekBar.setProgress(lastProgress);
        mPlayer.seekTo(lastProgress);
        seekBar.setMax(mPlayer.getDuration());
        // Calling seekUpdation here starts, or restarts, the 100 ms loop that moves the seek bar
        // with playback.
        seekUpdation();
        chronometer.start();

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a clip finishes, the icon, seek bar, saved position and isPlaying flag all
                // go back to their idle state, so the next tap plays from the start.
                imageViewPlay.setImageResource(R.mipmap.ic_play);
                seekBar.setProgress(0);
                lastProgress = 0;
                isPlaying = false;
                chronometer.stop();
                // The finished player is released, and clearing mPlayer makes seekUpdation stop
                // reading positions from it.
                mp.release();
                mPlayer = null;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the player. Progress set by seekUpdation also fires
                // this listener, but fromUser is false then.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                    // Setting the base to now minus the player position makes the chronometer show
                    // that position. A drag to 4000 ms makes it read 00:04.
                    chronometer.setBase(SystemClock.elapsedRealtime() - mPlayer.getCurrentPosition());
                    lastProgress = progress;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * The runnable is a field, so removeCallbacks in seekUpdation and onDestroy can find the exact
     * instance that was posted.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    private void seekUpdation() {
        if(mPlayer != null) {
            // The player's position in milliseconds is copied to the seek bar and to lastProgress,
            // so stopping playback keeps the point to resume from.
            int mCurrentPosition = mPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            lastProgress = mCurrentPosition;
        }
        // The handler reposts this every 100 ms even while mPlayer is null. The null check only
        // skips the update; it does not end the loop. A pending post is dropped first, so each
        // play does not start one more loop; onDestroy ends it.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 100);
    }

    @Override
    protected void onResume() {
        // No state is restored on resume. A player released in onPause stays released until play
        // is tapped again.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only a player that is actively playing is released, so audio does not go on after the
        // screen loses the foreground. Nulling mPlayer makes the seek loop skip its reads.
        if (mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.release();
                mPlayer = null;
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes is released here, which frees the
        // microphone, and the seek bar loop is ended.
        if (mRecorder != null) {
            mRecorder.release();
        }
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void getPermissionToRecordAudio() {
        // If any of the three permissions is missing, all three are requested together, and the
        // result arrives under RECORD_AUDIO_REQUEST_CODE. requestPermissions on Activity exists
        // from API 23, which is why onCreate calls this only on M and later.
        if (ContextCompat.checkSelfPermission(AddFlashcardActivity.this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(AddFlashcardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(AddFlashcardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // The startup request counts only if exactly three results come back and all are
            // granted. Otherwise finishAffinity closes this activity and the ones below it in the
            // task.
            if (grantResults.length != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED
                    || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
        // Code 2 comes from verifyStoragePermissions. On grant it opens the gallery pick that the
        // earlier tap had to defer.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, Config.RESULT_LOAD_IMAGE);
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Permission is necessary to choose pictures...", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            // Code 3 comes from verifyCameraPermission and needs both camera and storage granted
            // before the deferred capture is launched.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // As from the click, allow passing a file:// uri to the camera app.
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // On grant the capture output goes to temp.jpg, as from the click, since the result
                // handler for request code 101 looks for exactly this name.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, 101);
            } else {
                Toast.makeText(AddFlashcardActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer try turns any exception while handling a result, such as a null intent or a
        // malformed path, into a toast showing the exception text.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Config.REQUEST_CODE && resultCode == RESULT_OK) {
                // A non-empty name from the recordings list becomes the current clip, resolved
                // inside the Audios folder, and the play controls are shown.
                String name = data.getStringExtra("key");
                if (name != null) {
                    if (!name.isEmpty()) {
                        System.out.println(name);
                        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                        imageViewRecord.setVisibility(View.VISIBLE);
                        imageViewStop.setVisibility(View.GONE);
                        linearLayoutPlay.setVisibility(View.VISIBLE);
                        fileName = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/NPSFlashCard/Audios/" + name;
                    } else {
                        // An empty or missing name keeps the current clip only if its file still
                        // exists. Otherwise fileName is cleared and the play controls are hidden,
                        // so step 1 asks for a recording again.
                        if (fileName != null) {
                            File file = new File(fileName);
                            if (file.exists()) {
                                TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                imageViewRecord.setVisibility(View.VISIBLE);
                                imageViewStop.setVisibility(View.GONE);
                                linearLayoutPlay.setVisibility(View.VISIBLE);
                            } else {
                                fileName = null;
                                TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                imageViewRecord.setVisibility(View.VISIBLE);
                                imageViewStop.setVisibility(View.GONE);
                                linearLayoutPlay.setVisibility(View.GONE);
                            }
                        } else {
                            TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                            imageViewRecord.setVisibility(View.VISIBLE);
                            imageViewStop.setVisibility(View.GONE);
                            linearLayoutPlay.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (fileName != null) {
                        File file = new File(fileName);
                        if (file.exists()) {
                            TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                            imageViewRecord.setVisibility(View.VISIBLE);
                            imageViewStop.setVisibility(View.GONE);
                            linearLayoutPlay.setVisibility(View.VISIBLE);
                        } else {
                            fileName = null;
                            TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                            imageViewRecord.setVisibility(View.VISIBLE);
                            imageViewStop.setVisibility(View.GONE);
                            linearLayoutPlay.setVisibility(View.GONE);
                        }
                    } else {
                        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                        imageViewRecord.setVisibility(View.VISIBLE);
                        imageViewStop.setVisibility(View.GONE);
                        linearLayoutPlay.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 101 && resultCode == RESULT_OK) {
                // The external storage root is scanned for temp.jpg. If it is not there, f stays
                // the directory, decodeFile returns null, and the getHeight call throws into the
                // inner catch, leaving the previous picture as it was.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

                    // The height keeps the aspect ratio at a width of 512: a 4000 x 3000 photo
                    // gives 3000 * 512 / 4000 = 384.
                    int height = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));

                    // the scaled copy is discarded; the original bitmap is what gets saved
                    Bitmap.createScaledBitmap(bitmap, 512, height, true);

                    String path = android.os.Environment.getExternalStorageDirectory() + "";
                    // temp.jpg is deleted once decoded. The bitmap in memory is then written to a
                    // new file named by the current time in milliseconds, as JPEG at quality 85.
                    f.delete();
                    OutputStream outFile;
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    try {
                        outFile = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                        outFile.flush();
                        outFile.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The path, extension and file are taken from the new JPEG even if writing it
                    // failed. The extension is the text after the last dot, so a path ending in
                    // 123.jpg gives jpg.
                    mPath = file.getAbsolutePath();
                    mFileExtension = mPath.substring(mPath.lastIndexOf(".")).replace(".", "");
                    mFileImage = new File(mPath);
                    Bitmap bMap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    imageViewSelected.setImageBitmap(bMap);

                    imageViewDefault.setVisibility(View.GONE);
                    imageViewSelected.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Config.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                // The picked uri is resolved to a file path through the DATA column. The first row
                // is used, and the path supplies both the extension and mFileImage.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(
                        selectedImage,
                        filePathColumn,
                        null,
                        null,
                        null
                );
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                mPath = picturePath;
                // A path with no dot makes lastIndexOf return -1 and substring throw. The outer
                // catch then shows the exception in a toast and no picture is set.
                mFileExtension = mPath.substring(mPath.lastIndexOf(".")).replace(".", "");
                cursor.close();

                mFileImage = new File(picturePath);
                Bitmap bitmap = BitmapFactory.decodeFile(mFileImage.getAbsolutePath());
                imageViewSelected.setImageBitmap(bitmap);

                imageViewDefault.setVisibility(View.GONE);
                imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                // Every other combination ends here, including a cancelled camera, gallery or
                // recordings-list result. For the recordings list this means the recorder controls
                // are left as they were.
                Toast.makeText(this, "Request Cancelled", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. The dialog finishes the activity only on Yes, and
        // No just closes the dialog, keeping the form and any recording.
        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(AddFlashcardActivity.this,
                R.style.RightButtonsDialog);
        AlertBuilder.setMessage("Are you sure you want to discard?");
        AlertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertBuilder.create();
        AlertBuilder.show();
    }
}
