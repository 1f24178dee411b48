/*
 * Runs a three-step form in which a teacher records or picks an audio clip, enters a title,
 * deadline dates and a description, then picks a class, section, subject or curriculum and
 * recipients, and uploads everything as one multipart POST. The field stepCount drives
 * updateScreen, which shows one of three panels, and Next checks the current step's fields before
 * moving on. Class, section, subject, curriculum and student lists are fetched through ApiRequest
 * when needed and kept in list fields. Each is shown in a dialog whose choice writes an id field
 * that callVoiceNote later sends. Recording writes a MediaRecorder file under external storage,
 * and playback uses MediaPlayer with a seek bar refreshed by a 100 ms Handler loop. Choosing a
 * class resets every choice that depends on it, so the class must be chosen first.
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
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.io.IOException;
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
 * One onClick handles every button, icon and picker field by comparing the clicked view with the
 * stored references, so each clickable view in initializeViews and onCreate is registered with
 * this activity as its listener.
 */
public class AddVoiceNoteActivity extends AppCompatActivity implements View.OnClickListener
{
    private Chronometer chronometer;
    private ImageView imageViewRecord, imageViewStop, imageViewPlay;
    private LinearLayout linearLayoutRecorder, linearLayoutPlay;
    private SeekBar seekBar;
    private Toolbar toolbar;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * The request code passed to requestPermissions and checked again in
     * onRequestPermissionsResult; the two must match or the result is ignored.
     */
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    /**
     * Absolute path of the current audio clip. Null means no usable audio: Next on step 1 refuses
     * to advance and Play takes its stop branch. It is set by startRecording or by a pick from the
     * recording list, and cleared when recording fails to start or a picked file no longer exists.
     */
    private String fileName = null;
    /**
     * Playback position in milliseconds, in the same units as the seek bar. startPlaying seeks to
     * it, so a stopped clip resumes where it was left. Completion and a new recording reset it to
     * 0.
     */
    private int lastProgress = 0;
    private Handler mHandler = new Handler();
    /**
     * Decides what the next tap on the play icon does: start when false and a file exists,
     * otherwise stop and release the player. Completion sets it back to false.
     */
    private boolean isPlaying = false;
    private ImageView imageViewAudio, imageViewText, imageViewSelection, mImageViewList;
    private TextView mTextViewPrevious, mTextViewNext, mTextViewStudents, mTextViewSection, mTextViewSubject, mTextViewCurriculum;
    Animation animSlideLeft, animSlideRight;
    private LinearLayout mLinearLayoutAddText, mLinearLayoutSelection;
    /**
     * Current form step: 1 shows the recorder, 2 the title and dates, and 3 the class and
     * recipient choice. Previous and Next change it, and updateScreen maps it to the visible
     * panel.
     */
    private int stepCount = 1;
    private EditText mEditTextTitle, mEditTextDeadlineFrom, mEditTextDeadlineTo, mEditTextMessage, mEditTextClass, mEditTextSection, mEditTextStudents, mEditTextSubject, mEditTextCurriculum;
    private RadioGroup mRadioGroupStudents;
    private RadioButton mRadioButtonAll, mRadioButtonIndividual;
    private Button mButtonPublish;
    private int mYear, mMonth, mDay;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private List<SubjectBean> mSubjectBeanList;
    private List<StudentBean> mStudentBeanList;
    private List<CurriculumBean> mCurriculumBeanList;
    private List<MasterClassBean> mMasterClassBeanList;
    private List<MasterSectionBean> mMasterSectionBeanList;
    /**
     * Rebuilt by the student dialog's Apply button and by a class change. stringBuilderPresent
     * holds the comma-separated ids of checked students and is sent as student_id.
     * stringBuilderPresentName holds their names for the students field, and the two absent
     * builders hold the rest.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent, stringBuilderPresentName, stringBuilderAbsentName;
    /**
     * Values picked in dialogs and date pickers. An empty string means not chosen, and it is sent
     * to the server as it is. mClassGroup decides whether subject or curriculum is asked for and
     * whether the section field is shown; mFileExtension goes with the upload as extension.
     */
    private String mDeadlineFromDate = "", mDeadlineToDate = "", mClassId = "", mSectionId = "", mSubjectId = "", mCurrentYearId = "", mPath = "", mFileExtension = "", mClassGroup = "", mCurriculumId = "";


    /**
     * Each run calls seekUpdation, which posts this same runnable again, so once started the loop
     * keeps running until its callbacks are removed.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Updating SeekBar every 100 milliseconds
            seekUpdation();
        }
    };

    /**
     * Declared file handles; the upload builds its own File from fileName instead.
     */
    private File mFileImage, destination;

    /**
     * Static, so every instance of this activity shares one client; callVoiceNote sets its timeout
     * before each post.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Configured after super.onCreate but before setContentView, so the layout inflated next
        // already goes through the font interceptor. Together with the wrapped context in
        // attachBaseContext, this makes views use the default font file unless fontPath overrides
        // it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Views exist only after this call, so initializeViews and everything after it must follow
        // it.
        setContentView(R.layout.activity_voice_note);

        // Creates the helpers, lists, builders and view references. Every later line in onCreate
        // reads at least one of these fields, so it must run first.
        initializeViews();

        // request permissions if required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //checking if permissions are allowed or required
            getPermissionToRecordAudio();
        }

        // Opens on step 1; the "right" argument selects the slide-right animation for the recorder
        // panel.
        updateScreen(this.stepCount, "right");

        // The current year id is fetched once here and sent as year_id on upload. If the device is
        // offline now, mCurrentYearId stays empty and nothing fetches it again later.
        if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
        {
            callCurrentYearId();
        }
        else
        {
            mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
        }

        // The id passed in is the checked radio button's id. "All" hides the student picker,
        // because every student is targeted; "Individual" shows it so students can be picked.
        mRadioGroupStudents.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                if (i == R.id.activity_add_voice_note_radioButton_all)
                {
                    mTextViewStudents.setVisibility(View.GONE);
                    mEditTextStudents.setVisibility(View.GONE);
                }
                else if (i == R.id.activity_add_voice_note_radioButton_individual)
                {
                    mTextViewStudents.setVisibility(View.VISIBLE);
                    mEditTextStudents.setVisibility(View.VISIBLE);
                }
            }
        });

        // These fields act as pickers: a tap opens a date picker or list dialog through onClick
        // rather than relying on typed text.
        mEditTextDeadlineFrom.setOnClickListener(this);
        mEditTextDeadlineTo.setOnClickListener(this);
        mEditTextClass.setOnClickListener(this);
        mEditTextSection.setOnClickListener(this);
        mEditTextSubject.setOnClickListener(this);
        mEditTextStudents.setOnClickListener(this);
        mEditTextCurriculum.setOnClickListener(this);
        mButtonPublish.setOnClickListener(this);
    }

    private void initializeViews()
    {
        // With home-as-up enabled, the toolbar arrow arrives in onOptionsItemSelected as
        // android.R.id.home, which leads to the discard prompt.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Voice Note");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        // One progress dialog is shared by every request; each caller resets its message before
        // showing it, and every response path dismisses it.
        mProgressDialog = new ProgressDialog(AddVoiceNoteActivity.this);

        mSubjectBeanList = new ArrayList<>();
        mStudentBeanList = new ArrayList<>();
        mCurriculumBeanList = new ArrayList<>();
        mMasterClassBeanList = new ArrayList<>();
        mMasterSectionBeanList = new ArrayList<>();

        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        stringBuilderPresentName = new StringBuilder();
        stringBuilderAbsentName = new StringBuilder();

        // Loaded once and replayed by updateScreen: slide_left when moving forward, slide_right
        // when moving back or on first display.
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        linearLayoutRecorder = findViewById(R.id.activity_add_voice_note_linearLayoutRecorder);
        chronometer = findViewById(R.id.activity_add_voice_note_chronometerTimer);
        // Sets the base to the current time so the timer reads zero before any recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        imageViewRecord = findViewById(R.id.activity_add_voice_note_imageViewRecord);
        imageViewStop = findViewById(R.id.activity_add_voice_note_imageViewStop);
        imageViewPlay = findViewById(R.id.activity_add_voice_note_imageViewPlay);
        linearLayoutPlay = findViewById(R.id.activity_add_voice_note_linearLayoutPlay);
        seekBar = findViewById(R.id.activity_add_voice_note_seekBar);

        imageViewAudio = findViewById(R.id.activity_add_voice_note_imageView_audio);
        imageViewText = findViewById(R.id.activity_add_voice_note_imageView_text);
        imageViewSelection = findViewById(R.id.activity_add_voice_note_imageView_selection);
        mImageViewList = findViewById(R.id.activity_voice_note_imageView_list);
        mTextViewNext = findViewById(R.id.activity_voice_note_textView_next);
        mTextViewPrevious = findViewById(R.id.activity_voice_note_textView_previous);
        mTextViewStudents = findViewById(R.id.activity_add_voice_note_textView_students);
        mTextViewSection = findViewById(R.id.activity_add_voice_note_textView_section);
        mTextViewCurriculum = findViewById(R.id.activity_add_voice_note_textView_curriculum);
        mTextViewSubject = findViewById(R.id.activity_add_voice_note_textView_subject);

        mLinearLayoutAddText = findViewById(R.id.activity_add_voice_note_linearLayoutAddText);
        mLinearLayoutSelection = findViewById(R.id.activity_add_voice_note_linearLayoutSelection);

        mEditTextTitle = findViewById(R.id.activity_add_voice_note_editText_title);
        mEditTextDeadlineFrom = findViewById(R.id.activity_add_voice_note_editText_deadline_from);
        mEditTextDeadlineTo = findViewById(R.id.activity_add_voice_note_editText_deadline_to);
        mEditTextMessage = findViewById(R.id.activity_add_voice_note_editText_message);
        mEditTextClass = findViewById(R.id.activity_add_voice_note_editText_class);
        mEditTextSection = findViewById(R.id.activity_add_voice_note_editText_section);
        mEditTextSubject = findViewById(R.id.activity_add_voice_note_editText_subject);
        mEditTextStudents = findViewById(R.id.activity_add_voice_note_editText_students);
        mEditTextCurriculum = findViewById(R.id.activity_add_voice_note_editText_curriculum);

        mRadioGroupStudents = findViewById(R.id.activity_add_voice_note_radioGroup_students);
        mRadioButtonAll = findViewById(R.id.activity_add_voice_note_radioButton_all);
        mRadioButtonIndividual = findViewById(R.id.activity_add_voice_note_radioButton_individual);
        mButtonPublish = findViewById(R.id.activity_add_voice_note_button_publish);

        // Today's year, month (0-based) and day become the initial selection of both deadline
        // pickers; they are read once, so a screen left open overnight still opens the pickers on
        // its creation date.
        Calendar mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Recorder controls, the recording-list icon and the step navigation all go to the same
        // onClick.
        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
        imageViewPlay.setOnClickListener(this);
        mImageViewList.setOnClickListener(this);
        mTextViewPrevious.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so both up and the system back button show the
        // same discard confirmation.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which is how the font configured in onCreate reaches the views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view)
    {
        if (view == imageViewRecord)
        {
            // The stop button is shown before the recorder starts, so the user can stop it as soon
            // as recording begins.
            prepareforRecording();
            startRecording();
        }
        else if (view == imageViewStop)
        {
            // The play row is revealed first, then the recorder is stopped and released.
            prepareforStop();
            stopRecording();
        }
        else if (view == imageViewPlay)
        {
            // Taps alternate between start and stop. With no file, every tap goes to the stop
            // branch, which only releases any player. A stop keeps lastProgress, so the next start
            // resumes there. For example, stopping at 12 seconds resumes at 12000 ms.
            if (!isPlaying && fileName != null)
            {
                isPlaying = true;
                startPlaying();
            }
            else
            {
                isPlaying = false;
                stopPlaying();
            }
        }
        // recording list is clicked
        else if (view == mImageViewList)
        {
            // Type "2" matches the type value sent with the upload. The list answers through
            // onActivityResult with Config.REQUEST_CODE and a file name under the extra "key".
            Intent intent = new Intent(AddVoiceNoteActivity.this, RecordingListActivity.class);
            intent.putExtra("type", "2");
            startActivityForResult(intent, Config.REQUEST_CODE);
        }
        else if (view == mTextViewPrevious)
        {
            // Previous is INVISIBLE on step 1, and invisible views receive no clicks, so the count
            // does not drop below 1 from this button.
            this.stepCount = this.stepCount - 1;
            updateScreen(this.stepCount, "right");
        }
        else if (view == mTextViewNext)
        {
            if (this.stepCount == 1)
            {
                // Step 1 is complete only when some audio exists, either recorded or picked from
                // the list.
                if (fileName != null)
                {
                    this.stepCount = this.stepCount + 1;
                    updateScreen(this.stepCount, "left");
                }
                else
                {
                    Toast.makeText(this, "Please record your audio", Toast.LENGTH_LONG).show();
                }
            }
            else if (this.stepCount == 2)
            {
                // Checked in the order title, from date, to date and description; only the first
                // empty one is reported. Text is trimmed, so a value of only spaces counts as
                // empty.
                if (!mEditTextTitle.getText().toString().trim().isEmpty())
                {
                    if (!mEditTextDeadlineFrom.getText().toString().trim().isEmpty())
                    {
                        if (!mEditTextDeadlineTo.getText().toString().trim().isEmpty())
                        {
                            if (!mEditTextMessage.getText().toString().trim().isEmpty())
                            {
                                this.stepCount = this.stepCount + 1;
                                updateScreen(this.stepCount, "left");
                            }
                            else
                            {
                                Toast.makeText(this, "Please enter description", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, "Please select deadline to date", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "Please select deadline from date", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, "Please enter title", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                this.stepCount = this.stepCount + 1;
                updateScreen(this.stepCount, "left");
            }
        }
        else if (view == mEditTextDeadlineFrom)
        {
            DatePickerDialog datePickerDialogFrom = new DatePickerDialog(AddVoiceNoteActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // The picker's month is 0-based, hence the plus one. Two forms are kept: the
                    // field holds year-month-day for the server, and the text box shows
                    // day-month-year. For example, day 5 with monthOfYear 2 stores yyyy-03-05 and
                    // displays 05-03-yyyy.
                    mDeadlineFromDate = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);
                    mEditTextDeadlineFrom.setText(String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year);
                }
            }, mYear, mMonth, mDay);
            // Only today and later can be chosen; the from and to pickers set no bounds on each
            // other.
            datePickerDialogFrom.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialogFrom.show();
        }
        else if (view == mEditTextDeadlineTo)
        {
            DatePickerDialog datePickerDialogTo = new DatePickerDialog(AddVoiceNoteActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // Same two formats as the from date: year-month-day for the server and
                    // day-month-year for display.
                    mDeadlineToDate = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);
                    mEditTextDeadlineTo.setText(String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year);
                }
            }, mYear, mMonth, mDay);
            datePickerDialogTo.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialogTo.show();
        }
        else if (view == mEditTextClass)
        {
            // Classes are cached after the first fetch, so later taps open the dialog from memory
            // without a network call.
            if (!mMasterClassBeanList.isEmpty())
            {
                showClassDialog();
            }
            else
            {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                {
                    callMasterClass();
                }
                else
                {
                    mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        }
        else if (view == mEditTextSection)
        {
            // Sections depend on the chosen class, so they are fetched on every tap, after
            // checking that a class name is present.
            if (!mEditTextClass.getText().toString().isEmpty())
            {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                {
                    callMasterSection();
                }
                else
                {
                    mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
            else
            {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mEditTextSubject)
        {
            if (!mEditTextClass.getText().toString().isEmpty())
            {
                // Subjects are cached per class. showClassDialog clears this list when the class
                // changes, which forces a new fetch for the new class.
                if (!mSubjectBeanList.isEmpty())
                {
                    showSubjectDialog();
                }
                else
                {
                    if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                    {
                        callSubject();
                    }
                    else
                    {
                        mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            }
            else
            {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mEditTextStudents)
        {
            if (!mEditTextClass.getText().toString().isEmpty())
            {
                // The student picker responds only when "Individual" is checked; otherwise a tap
                // does nothing.
                if (mRadioButtonIndividual.isChecked())
                {
                    if (!mStudentBeanList.isEmpty())
                    {
                        showStudentDialog();
                    }
                    else
                    {
                        if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                        {
                            callStudentsApi();
                        }
                        else
                        {
                            mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mEditTextCurriculum)
        {
            // Curriculum is fetched on every tap, since it depends on the class id and class group
            // that are current at that moment.
            if (!mEditTextClass.getText().toString().isEmpty())
            {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                {
                    callCurriculumApi();
                }
                else
                {
                    mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
            else
            {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mButtonPublish)
        {
            // class
            if (!mEditTextClass.getText().toString().trim().isEmpty())
            {
                // The publish check runs in this order: class, then subject or curriculum, then
                // send-to, then students. Only the first problem found is reported.
                boolean isSubject = false;
                boolean isStudent = false;
                String curriculum = "";

                //subject or curriculum
                if (mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2"))
                {
                    if (!mEditTextCurriculum.getText().toString().trim().isEmpty())
                    {
                        isSubject = true;
                        curriculum = "";
                    }
                    else
                    {
                        isSubject = false;
                        curriculum = "1";
                    }
                }
                else
                {
                    if (!mEditTextSubject.getText().toString().trim().isEmpty())
                    {
                        isSubject = true;
                        curriculum = "";
                    }
                    else
                    {
                        isSubject = false;
                        curriculum = "2";
                    }
                }

                if (isSubject)
                {
                    // send to
                    if ((mRadioButtonAll.isChecked()) || (mRadioButtonIndividual.isChecked()))
                    {
                        // student
                        if ((mRadioButtonAll.isChecked()) || (mRadioButtonIndividual.isChecked() && !mEditTextStudents.getText().toString().trim().isEmpty()))
                        {
                            isStudent = true;
                        }
                        else
                        {
                            isStudent = false;
                        }

                        if (isStudent)
                        {
                            // Upload happens only once every check has passed and the device
                            // reports a network connection.
                            if (mCheckNetworkConnection.isNetworkAvailable(AddVoiceNoteActivity.this))
                            {
                                callVoiceNote();
                            }
                            else
                            {
                                mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        }
                        else
                        {
                            Toast.makeText(this, "Please choose students", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "Please select send to", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    if (curriculum.equalsIgnoreCase("1"))
                    {
                        Toast.makeText(this, "Please select curriculum", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(this, "Please select subject", Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void callVoiceNote()
    {
        // The dialog cannot be cancelled, so the form stays blocked until the size check or the
        // server response dismisses it.
        mProgressDialog.setMessage("Uploading Voice Note...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        File audioFile = new File(fileName);
        boolean isSize = false;
        // Config.getFileSizeMegaBytes gives a string that is parsed as a whole number; 20 or more
        // blocks the upload. For example, "19" uploads and "20" does not. A string that is not an
        // integer makes parseInt throw NumberFormatException.
        if (Integer.parseInt(Config.getFileSizeMegaBytes(audioFile)) >= 20)
        {
            isSize = false;
            Toast.makeText(this, "Audio file size should be less than 20MB", Toast.LENGTH_LONG).show();
        }
        else
        {
            isSize = true;
        }

        if (isSize)
        {
            RequestParams params = new RequestParams();
            params.put("title", mEditTextTitle.getText().toString().trim());
            params.put("description", mEditTextMessage.getText().toString().trim());
            params.put("deadline_fromdate", mDeadlineFromDate);
            params.put("deadline_todate", mDeadlineToDate);
            // send_to "1" with an empty student_id targets all students; "2" sends the
            // comma-separated ids from the student dialog. The last branch treats no choice as
            // "All", although the publish check already requires one of the two.
            if (mRadioButtonAll.isChecked())
            {
                params.put("send_to", "1");
                params.put("student_id", "");
            }
            else if (mRadioButtonIndividual.isChecked())
            {
                params.put("send_to", "2");
                params.put("student_id", stringBuilderPresent);
            }
            else
            {
                params.put("send_to", "1");
                params.put("student_id", "");
            }
            // Choices never made go as empty strings. For classes in groups "1" and "2" the
            // subject is hidden, so mSubjectId stays empty and curriculum_id carries the choice.
            params.put("subject", mSubjectId);
            params.put("class_id", mClassId);
            params.put("section_id", mSectionId);
            // Fixed type value, the same "2" given to the recording list as its type extra.
            params.put("type", "2");
            params.put("year_id", mCurrentYearId);
            params.put("school_id", PreferenceManager.getDefaultSharedPreferences(AddVoiceNoteActivity.this).getString("school_id", ""));
            params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AddVoiceNoteActivity.this).getString("teacher_id", ""));
            params.put("extension", mFileExtension);
            params.put("curriculum_id", mCurriculumId);

            try
            {
                // The audio goes under the form field name "image". If the file is missing, a
                // toast appears and the post still goes out without the file part.
                params.put("image", audioFile);
            }
            catch (FileNotFoundException e)
            {
                Toast.makeText(this, "file not found!!!", Toast.LENGTH_SHORT).show();
            }

            params.put("flash_audio", "");

            // The timeout is 100000 ms, that is 100 seconds, set on the shared static client
            // before each post.
            client.setTimeout(100000);
            client.post(Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAddAssignment(), params, new TextHttpResponseHandler()
            {
                // A failed upload only closes the progress dialog; the form stays as filled so
                // Publish can be tapped again.
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error)
                {
                    mProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response)
                {
                    mProgressDialog.dismiss();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a status of "success" shows the server message and closes the
                        // screen; any other status leaves the form open without a message.
                        if (jsonObject.getString("status").equalsIgnoreCase("success"))
                        {
                            Toast.makeText(AddVoiceNoteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            mProgressDialog.dismiss();
            Toast.makeText(this, "Please check your file size should be less than 20MB", Toast.LENGTH_LONG).show();
        }
    }

    private void callCurrentYearId()
    {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        // Asks for the school's current academic year; on "yes" the id of the first current_year
        // entry is kept, and an empty array leaves mCurrentYearId unchanged.
        Map<String, String> mMap = new HashMap<>();
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));

        mApiRequest.getPostResponse(AddVoiceNoteActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYearId(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                try
                {
                    JSONObject mJSonObjectResponse = new JSONObject(response);
                    // These endpoints use different success words: "yes" here and for class and
                    // section, "success" for subjects, curriculum, students and the upload.
                    if (mJSonObjectResponse.getString("status").equalsIgnoreCase("yes"))
                    {
                        JSONArray jsonArray = mJSonObjectResponse.getJSONArray("current_year");
                        if (jsonArray.length() > 0)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            mCurrentYearId = jsonObject.getString("id");
                        }
                    }
                    else
                    {
                        Toast.makeText(AddVoiceNoteActivity.this, mJSonObjectResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showStudentDialog()
    {
        // Width is 90% of the screen in integer arithmetic, dividing first. For example, 1080 px
        // gives 1080 / 100 = 10, then 10 * 90 = 900 px, not 972. Height wraps the content.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        final Dialog dialog = new Dialog(AddVoiceNoteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_students_2);
        dialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_students_2_textView_title);
        if (mStudentBeanList.isEmpty())
        {
            textViewTitle.setText("Student list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_students_2_listView);
        Button button = dialog.findViewById(R.id.dialog_box_students_2_button_apply);
        // Check states live on the beans in mStudentBeanList, which is cleared only on a class or
        // section change or a new fetch, so reopening the dialog works on the same beans and
        // earlier choices.
        listView.setAdapter(new StudentMultipleAdapter(AddVoiceNoteActivity.this, mStudentBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap anywhere on the row toggles the row's checkbox through performClick, then
                // copies its new state to the bean at that position.
                CheckBox checkBox = view.findViewById(R.id.list_item_student_multiple_checkBox);
                checkBox.performClick();
                if (checkBox.isChecked())
                {
                    mStudentBeanList.get(position).setPresent(true);
                }
                else
                {
                    mStudentBeanList.get(position).setPresent(false);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Apply rebuilds all four builders from scratch, so the result reflects only the
                // beans checked at this moment.
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();
                stringBuilderPresentName = new StringBuilder();
                stringBuilderAbsentName = new StringBuilder();

                // j counts present students appended so far and k counts absent ones; each id
                // after the first of its kind gets a leading comma. For example, ids 7, 9 and 12
                // with 7 and 12 checked give present "7,12" and absent "9", and the names follow
                // the same pattern.
                int j = 0, k = 0;
                for (int i = 0; i < mStudentBeanList.size(); i++)
                {
                    if (mStudentBeanList.get(i).isPresent())
                    {
                        if (j == 0)
                        {
                            stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                            stringBuilderPresentName.append(mStudentBeanList.get(i).getName());
                        }
                        else if (i == mStudentBeanList.size() - 1)
                        {
                            if (j > 0)
                            {
                                stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                                stringBuilderPresentName.append(",").append(mStudentBeanList.get(i).getName());
                            }
                            else
                            {
                                stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                                stringBuilderPresentName.append(mStudentBeanList.get(i).getName());
                            }
                        }
                        else
                        {
                            stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                            stringBuilderPresentName.append(",").append(mStudentBeanList.get(i).getName());
                        }
                        j = j + 1;
                    }
                    else
                    {
                        if (k == 0)
                        {
                            stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                            stringBuilderAbsentName.append(mStudentBeanList.get(i).getName());
                        }
                        else if (i == mStudentBeanList.size() - 1)
                        {
                            if (k > 0)
                            {
                                stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                                stringBuilderAbsentName.append(",").append(mStudentBeanList.get(i).getName());
                            }
                            else
                            {
                                stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                                stringBuilderAbsentName.append(mStudentBeanList.get(i).getName());
                            }
                        }
                        else
                        {
                            stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                            stringBuilderAbsentName.append(",").append(mStudentBeanList.get(i).getName());
                        }
                        k = k + 1;
                    }
                }
                // The field shows names only; the ids sent on upload stay in stringBuilderPresent.
                mEditTextStudents.setText("");
                mEditTextStudents.setText(stringBuilderPresentName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSubjectDialog()
    {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        final Dialog dialog = new Dialog(AddVoiceNoteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_subjects);
        dialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_subjects_textView_title);
        if (mSubjectBeanList.isEmpty())
        {
            textViewTitle.setText("Subject list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_subjects_listView);
        SubjectAdapter subjectAdapter = new SubjectAdapter(AddVoiceNoteActivity.this, mSubjectBeanList);
        listView.setAdapter(subjectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The id goes to the upload and the long name goes to the field; picking a subject
                // closes the dialog at once.
                mSubjectId = mSubjectBeanList.get(position).getId();
                mEditTextSubject.setText(mSubjectBeanList.get(position).getSubject());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callSubject()
    {
        mProgressDialog.setMessage("Loading subjects...");
        mProgressDialog.show();

        Map<String, String> mMap = new HashMap<>();
        // Subjects are requested for the chosen class and the stored school id.
        mMap.put("class_id", mClassId);
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));

        mApiRequest.getPostResponse(AddVoiceNoteActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlSubjects(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                try
                {
                    JSONObject mJSonObjectResponse = new JSONObject(response);
                    if (mJSonObjectResponse.getString("status").equalsIgnoreCase("success"))
                    {
                        JSONArray jsonArray = mJSonObjectResponse.getJSONArray("subjectList");
                        // Clearing before the refill means a second fetch replaces the list rather
                        // than appending duplicates.
                        mSubjectBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SubjectBean mSubjectBean = new SubjectBean();
                            mSubjectBean.setId(jsonObject.getString("id"));
                            mSubjectBean.setSubject(jsonObject.getString("subject_longname"));
                            mSubjectBeanList.add(mSubjectBean);
                        }

                        // The dialog opens only after a successful parse. Network errors just
                        // close the progress dialog, and JSON errors are only logged.
                        showSubjectDialog();
                    }
                    else
                    {
                        Toast.makeText(AddVoiceNoteActivity.this, mJSonObjectResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showCurriculumDialog()
    {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        final Dialog dialog = new Dialog(AddVoiceNoteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_curriculum);
        dialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_curriculum_textView_title);
        if (mCurriculumBeanList.isEmpty())
        {
            textViewTitle.setText("Curriculum list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_curriculum_listView);
        CurriculumAdapter curriculumAdapter = new CurriculumAdapter(AddVoiceNoteActivity.this, mCurriculumBeanList);
        listView.setAdapter(curriculumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The curriculum id is what the upload sends as curriculum_id; the field shows the
                // name.
                mCurriculumId = mCurriculumBeanList.get(position).getId();
                mEditTextCurriculum.setText(mCurriculumBeanList.get(position).getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callCurriculumApi()
    {
        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();

        Map<String, String> mMap = new HashMap<>();
        // Curriculum depends on teacher, school, class and class group, so a class change alters
        // what this returns.
        mMap.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        mMap.put("class_id", mClassId);
        mMap.put("class_group", mClassGroup);

        mApiRequest.getPostResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurriculum(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                if (response != null)
                {
                    try
                    {
                        JSONObject mJSonObjectResponse = new JSONObject(response);
                        if (mJSonObjectResponse.getString("status").equalsIgnoreCase("success"))
                        {
                            JSONArray jsonArray = mJSonObjectResponse.getJSONArray("curriculumList");
                            // Cleared before each refill, since this list is fetched again on
                            // every tap.
                            mCurriculumBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CurriculumBean mCurriculumBean = new CurriculumBean();
                                mCurriculumBean.setId(jsonObject.getString("id"));
                                mCurriculumBean.setName(jsonObject.getString("curriculum_name"));
                                mCurriculumBeanList.add(mCurriculumBean);
                            }

                            showCurriculumDialog();
                        }
                        else
                        {
                            Toast.makeText(AddVoiceNoteActivity.this, mJSonObjectResponse.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    private void callMasterClass()
    {
        mProgressDialog.setMessage("Loading class...");
        mProgressDialog.show();

        Map<String, String> mMap = new HashMap<>();
        // Classes are requested for the stored school and branch ids from default shared
        // preferences; a missing key sends an empty string.
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        mMap.put("branch_id", PreferenceManager.getDefaultSharedPreferences(this).getString("branch_id", ""));

        mApiRequest.getPostResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterClass(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                if (response != null)
                {
                    try
                    {
                        JSONObject mJSonObjectResponse = new JSONObject(response);
                        // Any status other than "yes" is ignored here with no message, so the
                        // dialog does not open.
                        if (mJSonObjectResponse.getString("status").equalsIgnoreCase("yes"))
                        {
                            JSONArray jsonArray = mJSonObjectResponse.getJSONArray("class_List");
                            mMasterClassBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MasterClassBean mMasterClassBean = new MasterClassBean();
                                mMasterClassBean.setId(jsonObject.getString("id"));
                                mMasterClassBean.setClassName(jsonObject.getString("class_name"));
                                mMasterClassBean.setClassGroup(jsonObject.getString("class_group"));
                                mMasterClassBeanList.add(mMasterClassBean);
                            }

                            showClassDialog();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showClassDialog()
    {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        final Dialog dialog = new Dialog(AddVoiceNoteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class);
        dialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_class_textView_title);
        if (mMasterClassBeanList.isEmpty())
        {
            textViewTitle.setText("Class list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_class_listView);
        MasterClassAdapter classAdapter = new MasterClassAdapter(AddVoiceNoteActivity.this, mMasterClassBeanList);
        listView.setAdapter(classAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A new class resets subject, curriculum, section and student fields, their ids
                // and the student builders, because every one of them depends on the class. The
                // subject and student lists are emptied so their next opening refetches for the
                // new class.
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
                mClassId = mMasterClassBeanList.get(position).getId();
                mClassGroup = mMasterClassBeanList.get(position).getClassGroup();
                mEditTextClass.setText(mMasterClassBeanList.get(position).getClassName().trim());
                // Group "1" has no section; groups "1" and "2" take a curriculum instead of a
                // subject. In short, "1" means curriculum with no section, "2" means curriculum
                // with section, and any other group means subject with section.
                if (mClassGroup.equalsIgnoreCase("1"))
                {
                    mEditTextSection.setVisibility(View.GONE);
                    mTextViewSection.setVisibility(View.GONE);
                }
                else
                {
                    mEditTextSection.setVisibility(View.VISIBLE);
                    mTextViewSection.setVisibility(View.VISIBLE);
                }

                if (mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2"))
                {
                    mTextViewSubject.setVisibility(View.GONE);
                    mEditTextSubject.setVisibility(View.GONE);
                    mTextViewCurriculum.setVisibility(View.VISIBLE);
                    mEditTextCurriculum.setVisibility(View.VISIBLE);
                }
                else
                {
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

    private void callMasterSection()
    {
        mProgressDialog.setMessage("Loading section...");
        mProgressDialog.show();

        Map<String, String> mMap = new HashMap<>();
        // Sections are requested by class id alone.
        mMap.put("class_id", mClassId);

        mApiRequest.getPostResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterSection(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                if (response != null)
                {
                    try
                    {
                        JSONObject mJSonObjectResponse = new JSONObject(response);
                        if (mJSonObjectResponse.getString("status").equalsIgnoreCase("yes"))
                        {
                            JSONArray jsonArray = mJSonObjectResponse.getJSONArray("section_List");
                            mMasterSectionBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MasterSectionBean mMasterSectionBean = new MasterSectionBean();
                                mMasterSectionBean.setId(jsonObject.getString("id"));
                                mMasterSectionBean.setSectionName(jsonObject.getString("section_name"));
                                mMasterSectionBeanList.add(mMasterSectionBean);
                            }

                            showSectionDialog();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    private void showSectionDialog()
    {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        final Dialog dialog = new Dialog(AddVoiceNoteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_section);
        dialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_section_textView_title);
        if (mMasterSectionBeanList.isEmpty())
        {
            textViewTitle.setText("Section list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_section_listView);
        MasterSectionAdapter sectionAdapter = new MasterSectionAdapter(AddVoiceNoteActivity.this, mMasterSectionBeanList);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Student results depend on the section, so a new section clears the picked names
                // and the cached students; the next tap on the students field refetches them.
                mEditTextStudents.setText("");
                mStudentBeanList.clear();
                mSectionId = mMasterSectionBeanList.get(position).getId();
                mEditTextSection.setText(mMasterSectionBeanList.get(position).getSectionName().trim());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callStudentsApi()
    {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();

        Map<String, String> mMap = new HashMap<>();
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        // The academic year comes from the stored current_year preference, not from mCurrentYearId
        // fetched at start.
        mMap.put("acyear", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));
        mMap.put("classid", mClassId);
        // Group "1" classes have no section field, so an empty section id is sent for them.
        if (mClassGroup.equalsIgnoreCase("1"))
        {
            mMap.put("sectionid", "");
        }
        else
        {
            mMap.put("sectionid", mSectionId);
        }
        mMap.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(AddVoiceNoteActivity.this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAssignmentStudents(), new VolleyResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                mProgressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("Studentlist");
                        mStudentBeanList.clear();
                        // A successful but empty list gives a toast instead of an empty dialog.
                        // Malformed JSON shows a generic alert, and other statuses show the server
                        // message.
                        if (jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                StudentBean mStudentBean = new StudentBean();
                                mStudentBean.setId(jsonObject1.getString("id"));
                                mStudentBean.setName(jsonObject1.getString("std_name"));
                                mStudentBean.setRollNumber(jsonObject1.getString("roll_no"));
                                mStudentBeanList.add(mStudentBean);
                            }

                            showStudentDialog();
                        }
                        else
                        {
                            Toast.makeText(AddVoiceNoteActivity.this, "Student list not found", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "oops!", jsonObject.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(AddVoiceNoteActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError response)
            {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Shows the panel for the given step, hides the other two, plays the chosen slide on the
     * incoming panel, and sets Previous and Next visibility. The indicators show a dot for the
     * current step, a check for finished steps and an empty circle for steps ahead. A count
     * outside 1 to 3 changes nothing.
     */
    private void updateScreen(int count, String slideAnimation)
    {
        if (count == 1)
        {
            linearLayoutRecorder.setVisibility(View.VISIBLE);
            if (slideAnimation.equalsIgnoreCase("left"))
            {
                linearLayoutRecorder.startAnimation(animSlideLeft);
            }
            else
            {
                linearLayoutRecorder.startAnimation(animSlideRight);
            }

            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the button's space, so Next does not move when
            // Previous hides.
            mTextViewPrevious.setVisibility(View.INVISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }
        if (count == 2)
        {
            linearLayoutRecorder.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.VISIBLE);
            if (slideAnimation.equalsIgnoreCase("left"))
            {
                mLinearLayoutAddText.startAnimation(animSlideLeft);
            }
            else
            {
                mLinearLayoutAddText.startAnimation(animSlideRight);
            }
            mLinearLayoutSelection.setVisibility(View.GONE);

            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }
        if (count == 3)
        {
            linearLayoutRecorder.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.VISIBLE);
            if (slideAnimation.equalsIgnoreCase("left"))
            {
                mLinearLayoutSelection.startAnimation(animSlideLeft);
            }
            else
            {
                mLinearLayoutSelection.startAnimation(animSlideRight);
            }

            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.INVISIBLE);

            imageViewAudio.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_circle_dot_48);
        }
    }


    private void prepareforRecording()
    {
        // Animates the swap from record to stop button and hides the play row while recording.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.VISIBLE);
        linearLayoutPlay.setVisibility(View.GONE);
    }

    private void startRecording()
    {
        Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the format before the
        // output file and encoder, all before prepare. Reordering these calls makes it throw
        // IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // Recordings go to a folder on shared external storage, which is created when missing;
        // this needs the storage permissions asked for at start.
        File mFile = Environment.getExternalStorageDirectory();
        final File mainDir = new File(mFile.getAbsolutePath() + "/NPSFlashCard/Audios");
        if (!mainDir.exists())
        {
            mainDir.mkdirs();
        }
        // Each recording gets a new name from the current time in milliseconds. An earlier
        // recording is never overwritten, and fileName always points at the newest one. The name
        // and the extension sent are .3gp, the container the recorder writes.
        fileName = mFile.getAbsolutePath() + "/NPSFlashCard/Audios/" + System.currentTimeMillis() + ".3gp";
        // Sent with the upload as extension; it matches the 3gp format set above.
        mFileExtension = "3gp";
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try
        {
            mRecorder.prepare();
            // If prepare or start fails, nothing is recorded: the recorder is released and
            // fileName cleared, so step 1 still asks for a recording and Stop reports no save.
            mRecorder.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            fileName = null;
        }
        // A new recording resets the seek position to zero and releases any player, so an older
        // clip does not keep playing over the recording.
        lastProgress = 0;
        seekBar.setProgress(0);
        stopPlaying();
        // start the chronometer from zero
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Releases the player if there is one. mPlayer is set to null even if release throws, so the
     * next play always builds a fresh player. lastProgress is left as it was, so the next play
     * resumes there.
     */
    private void stopPlaying()
    {
        try
        {
            if (mPlayer != null)
            {
                mPlayer.release();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        mPlayer = null;
        //showing the play button
        imageViewPlay.setImageResource(R.mipmap.ic_play);
        chronometer.stop();
    }


    private void prepareforStop()
    {
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        // Brings back the record button and shows the play row for the clip just captured.
        imageViewRecord.setVisibility(View.VISIBLE);
        imageViewStop.setVisibility(View.GONE);
        linearLayoutPlay.setVisibility(View.VISIBLE);
    }

    private void stopRecording()
    {
        try
        {
            if (mRecorder != null)
            {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // after a very short tap; the catch logs it so the screen carries on.
                mRecorder.stop();
                mRecorder.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mRecorder = null;
        chronometer.stop();
        // Resets the timer to zero after a recording ends.
        chronometer.setBase(SystemClock.elapsedRealtime());
        if (fileName != null)
        {
            Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlaying()
    {
        // Each play builds a new player; prepare is synchronous, so the clip is ready before start
        // returns.
        mPlayer = new MediaPlayer();
        try
        {
            mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
        }
        catch (IOException e)
        {
            Log.e("LOG_TAG", "prepare() failed");
        }
        //making the imageview pause button
        imageViewPlay.setImageResource(R.mipmap.ic_pause);

        // The seek bar max is the clip length in milliseconds, the same units as the position. For
        // example, a 42 s clip gives max 42000, and lastProgress 15000 resumes at 15 s.
        seekBar.setProgress(lastProgress);
        mPlayer.seekTo(lastProgress);
        seekBar.setMax(mPlayer.getDuration());
        // Starts the polling loop that moves the seek bar while the clip plays.
        seekUpdation();
        chronometer.start();

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // At the end, the icon, seek bar and position go back to the start, the player is
                // released, and the next tap plays from zero.
                imageViewPlay.setImageResource(R.mipmap.ic_play);
                seekBar.setProgress(0);
                lastProgress = 0;
                isPlaying = false;
                chronometer.stop();
                mediaPlayer.release();
                mPlayer = null;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user seek the player. The setProgress calls from seekUpdation
                // pass fromUser as false, so they do not seek back into the player. The timer base
                // becomes now minus the position; for example, at 15000 ms it reads 00:15.
                if (mPlayer != null && fromUser)
                {
                    mPlayer.seekTo(progress);
                    chronometer.setBase(SystemClock.elapsedRealtime() - mPlayer.getCurrentPosition());
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    private void seekUpdation()
    {
        if (mPlayer != null)
        {
            // Copies the player position into the seek bar and lastProgress, so a stop keeps the
            // point to resume from.
            int mCurrentPosition = mPlayer.getCurrentPosition();
            seekBar.setProgress(mCurrentPosition);
            lastProgress = mCurrentPosition;
        }
        // The runnable re-posts itself every 100 ms whether or not a player exists. When mPlayer
        // is null, the tick only skips the update. A pending post is dropped first, so each play
        // does not start one more loop; onDestroy ends it.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 100);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onPause()
    {
        // Only a player that is playing is released when the screen pauses; a player that exists
        // but is not playing is kept.
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
            {
                mPlayer.release();
                mPlayer = null;
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A recording still running when the screen goes is released here, which frees the
        // microphone, and the seek bar loop is ended.
        if (mRecorder != null)
        {
            mRecorder.release();
        }
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void getPermissionToRecordAudio()
    {
        // Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            //request all permissions required either in single or multiple dialog
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Make sure it's our record audio and storage request
        if (requestCode == RECORD_AUDIO_REQUEST_CODE)
        {
            // Results come in the order requested. All three must be granted; any denial, or an
            // empty result from a cancelled request, shows a toast and closes every activity in
            // the task through finishAffinity.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED)
            {
            }
            else
            {
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // A non-empty "key" is a file name inside the audio folder and becomes the current
            // clip. An empty or missing key keeps the current clip only if its file still exists
            // on disk; otherwise fileName is cleared and the play row hidden.
            if (requestCode == Config.REQUEST_CODE)
            {
                if (resultCode == RESULT_OK)
                {
                    String value = data.getStringExtra("key");
                    if (value != null)
                    {
                        if (!value.isEmpty())
                        {
                            TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                            imageViewRecord.setVisibility(View.VISIBLE);
                            imageViewStop.setVisibility(View.GONE);
                            linearLayoutPlay.setVisibility(View.VISIBLE);

                            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NPSFlashCard/Audios/" + value;
                            // The extension is the text after the last dot; for example,
                            // "note.m4a" gives "m4a". A name with no dot makes substring(-1)
                            // throw, which the outer catch shows as a toast.
                            mFileExtension = fileName.substring(fileName.lastIndexOf(".")).replace(".", "");
                        }
                        else
                        {
                            if (fileName != null)
                            {
                                File file = new File(fileName);
                                if (file.exists())
                                {
                                    TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                    imageViewRecord.setVisibility(View.VISIBLE);
                                    imageViewStop.setVisibility(View.GONE);
                                    linearLayoutPlay.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    fileName = null;
                                    TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                    imageViewRecord.setVisibility(View.VISIBLE);
                                    imageViewStop.setVisibility(View.GONE);
                                    linearLayoutPlay.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                imageViewRecord.setVisibility(View.VISIBLE);
                                imageViewStop.setVisibility(View.GONE);
                                linearLayoutPlay.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        if (fileName != null)
                        {
                            File file = new File(fileName);
                            if (file.exists())
                            {
                                TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                imageViewRecord.setVisibility(View.VISIBLE);
                                imageViewStop.setVisibility(View.GONE);
                                linearLayoutPlay.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                fileName = null;
                                TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                                imageViewRecord.setVisibility(View.VISIBLE);
                                imageViewStop.setVisibility(View.GONE);
                                linearLayoutPlay.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            TransitionManager.beginDelayedTransition(linearLayoutRecorder);
                            imageViewRecord.setVisibility(View.VISIBLE);
                            imageViewStop.setVisibility(View.GONE);
                            linearLayoutPlay.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception here, including a null data intent, is shown to the user as a toast of
            // its text instead of ending the screen.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always asks first. Yes finishes the screen, and a recorder still running is
        // released in onDestroy; No only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddVoiceNoteActivity.this, R.style.RightButtonsDialog);
        builder.setMessage("Are you sure you want to discard?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
