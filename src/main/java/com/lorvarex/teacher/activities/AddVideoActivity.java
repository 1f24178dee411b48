/*
 * Runs a three-step form in which a teacher picks a video from the device, gives it a title,
 * description and deadline range, chooses a class and recipients, and uploads everything in one
 * multipart POST. onClick handles every tap. Next and Previous move stepCount and call
 * updateScreen, which switches the step layouts and progress icons, while taps on the selection
 * fields fetch lists from the server and show pick dialogs. The choices live in fields shared by
 * the dialogs and callVideo, and choosing a class resets every selection that depends on it. The
 * picked Uri comes back in onActivityResult, getPath turns it into a file path, and callVideo
 * later reads that path and uploads the file.
 */
package com.lorvarex.teacher.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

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
import java.lang.reflect.Method;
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
 * Registers itself as the click listener for every tappable view, so onClick tells the views apart
 * by comparing view references.
 */
public class AddVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only acts on a
     * callback that carries this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 103;
    /**
     * Both storage permissions are requested together in this order, so index 0 of the grant
     * results belongs to READ_EXTERNAL_STORAGE, even though verifyStoragePermissions checks only
     * the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so every instance of this activity shares one client and its timeout setting;
     * callVideo sets the timeout on it before each upload.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    //Animation
    Animation animSlideLeft, animSlideRight;
    private TextView mTextViewChoose, mTextViewPrevious, mTextViewNext;
    private EditText mEditTextTitle, mEditTextDeadlineFrom, mEditTextDeadlineTo, mEditTextMessage, mEditTextClass, mEditTextSection, mEditTextSubject, mEditTextStudents, mEditTextCurriculum;
    private Button mButtonPublish;
    private RadioGroup mRadioGroupStudents;
    private RadioButton mRadioButtonAll, mRadioButtonIndividual;
    private LinearLayout mLinearLayoutAddVideo, mLinearLayoutAddText, mLinearLayoutSelection, mLinearLayoutFileInfo;
    private ImageView imageViewVideo, imageViewText, imageViewSelection, imageViewDefault;
    private TextView mTextViewSection, mTextViewSubject, mTextViewStudents, mTextViewCurriculum, mTextViewFileName, mTextViewFileType;
    /**
     * Today's date, captured in initializeViews; both date pickers open on it.
     */
    private int mYear, mMonth, mDay;
    /**
     * Current wizard step, 1 to 3 as handled by updateScreen. It starts at 1 to match the first
     * updateScreen call in onCreate, and only Next and Previous change it.
     */
    private int stepCount = 1;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    /**
     * Server form of the chosen deadlines: year-month-day with a two-digit month and day. The edit
     * texts show day-month-year, so callVideo sends these fields rather than the visible text.
     * Both stay empty until a date is set.
     */
    private String mDeadlineFromDate = "", mDeadlineToDate = "";
    private List<SubjectBean> mSubjectBeanList;
    /**
     * Server ids of the current choices. An empty string means nothing is chosen and is sent as
     * empty. mCurrentYearId is filled by callCurrentYearId, and mFileExtension comes from the
     * picked path in onActivityResult.
     */
    private String mClassId = "", mSectionId = "", mSubjectId = "", mCurrentYearId = "", mPath = "", mFileExtension = "";
    private List<StudentBean> mStudentBeanList;
    /**
     * Comma-joined ids and names of checked and unchecked students. The Apply button in
     * showStudentDialog rebuilds them, and choosing a class resets them; callVideo sends
     * stringBuilderPresent as student_id.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent, stringBuilderPresentName, stringBuilderAbsentName;
    private List<MasterClassBean> mMasterClassBeanList;
    private List<MasterSectionBean> mMasterSectionBeanList;
    /**
     * fileName holds the local path of the chosen video and stays null until one is picked, which
     * is how step 1 decides whether Next may go on. mClassGroup comes from the chosen class and
     * decides which of the section, subject and curriculum fields apply.
     */
    private String fileName = null, mClassGroup = "", mCurriculumId = "";
    private List<CurriculumBean> mCurriculumBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a process-wide default font through ViewPump and Calligraphy; it applies to views
        // inflated through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_add_video);
        // Must run before updateScreen and the network check, because both read fields that
        // initializeViews creates.
        initializeViews();
        // Shows step 1 with Previous hidden; the "right" flag only picks the slide animation.
        updateScreen(1, "right");
        // The current year id is fetched once here and reused as year_id when publishing. Without
        // a network the alert is shown and mCurrentYearId stays empty.
        if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
        }
        // The students field only matters when sending to individuals, so it is hidden for All and
        // shown for Individual. callVideo reads the radio buttons, not the field's visibility.
        mRadioGroupStudents.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.activity_add_video_radioButton_all) {
                    mTextViewStudents.setVisibility(View.GONE);
                    mEditTextStudents.setVisibility(View.GONE);
                } else if (checkedId == R.id.activity_add_video_radioButton_individual) {
                    mTextViewStudents.setVisibility(View.VISIBLE);
                    mEditTextStudents.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each tap on these fields reaches onClick, which opens the matching date picker or list
        // dialog.
        mEditTextDeadlineFrom.setOnClickListener(this);
        mEditTextDeadlineTo.setOnClickListener(this);
        mEditTextClass.setOnClickListener(this);
        mEditTextSection.setOnClickListener(this);
        mEditTextSubject.setOnClickListener(this);
        mEditTextCurriculum.setOnClickListener(this);
        mEditTextStudents.setOnClickListener(this);
        mButtonPublish.setOnClickListener(this);
        mTextViewChoose.setOnClickListener(this);
    }

    private void initializeViews() {
        // The Up arrow enabled here is handled in onOptionsItemSelected, which sends it through
        // the discard prompt in onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        // The lists start empty; onClick treats an empty list as the signal to fetch from the
        // server instead of reusing earlier results.
        mSubjectBeanList = new ArrayList<>();
        mStudentBeanList = new ArrayList<>();
        mCurriculumBeanList = new ArrayList<>();
        mMasterClassBeanList = new ArrayList<>();
        mMasterSectionBeanList = new ArrayList<>();
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        stringBuilderPresentName = new StringBuilder();
        stringBuilderAbsentName = new StringBuilder();
        // slide_left plays for forward moves and slide_right for backward ones, as chosen by the
        // flag passed to updateScreen.
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        imageViewVideo = findViewById(R.id.activity_add_video_imageView_video);
        imageViewText = findViewById(R.id.activity_add_video_imageView_text);
        imageViewSelection = findViewById(R.id.activity_add_video_imageView_selection);
        imageViewDefault = findViewById(R.id.activity_add_video_imageView_default);
        mTextViewChoose = findViewById(R.id.activity_add_video_textView_choose);
        mTextViewNext = findViewById(R.id.activity_video_textView_next);
        mTextViewPrevious = findViewById(R.id.activity_video_textView_previous);
        mTextViewStudents = findViewById(R.id.activity_add_video_textView_students);
        mTextViewFileName = findViewById(R.id.activity_add_video_textView_file_name);
        mTextViewFileType = findViewById(R.id.activity_add_video_textView_file_type);
        mTextViewSection = findViewById(R.id.activity_add_video_textView_section);
        mTextViewCurriculum = findViewById(R.id.activity_add_video_textView_curriculum);
        mTextViewSubject = findViewById(R.id.activity_add_video_textView_subject);
        mLinearLayoutAddVideo = findViewById(R.id.activity_add_video_linearLayoutAddVideo);
        mLinearLayoutAddText = findViewById(R.id.activity_add_video_linearLayoutAddText);
        mLinearLayoutSelection = findViewById(R.id.activity_add_video_linearLayoutSelection);
        mLinearLayoutFileInfo = findViewById(R.id.activity_add_video_linearLayout_file_info);
        mEditTextTitle = findViewById(R.id.activity_add_video_editText_title);
        mEditTextDeadlineFrom = findViewById(R.id.activity_add_video_editText_deadline_from);
        mEditTextDeadlineTo = findViewById(R.id.activity_add_video_editText_deadline_to);
        mEditTextMessage = findViewById(R.id.activity_add_video_editText_message);
        mEditTextClass = findViewById(R.id.activity_add_video_editText_class);
        mEditTextSection = findViewById(R.id.activity_add_video_editText_section);
        mEditTextSubject = findViewById(R.id.activity_add_video_editText_subject);
        mEditTextStudents = findViewById(R.id.activity_add_video_editText_students);
        mEditTextCurriculum = findViewById(R.id.activity_add_video_editText_curriculum);
        mRadioGroupStudents = findViewById(R.id.activity_add_video_radioGroup_students);
        mRadioButtonAll = findViewById(R.id.activity_add_video_radioButton_all);
        mRadioButtonIndividual = findViewById(R.id.activity_add_video_radioButton_individual);
        mButtonPublish = findViewById(R.id.activity_add_video_button_publish);
        // Seeds both date pickers with the date on which the screen was opened.
        final Calendar calendarInstance = Calendar.getInstance();
        mYear = calendarInstance.get(Calendar.YEAR);
        mMonth = calendarInstance.get(Calendar.MONTH);
        mDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
        // Previous and Next share onClick with the form fields.
        mTextViewPrevious.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button goes through onBackPressed, so it shows the same discard
        // confirmation instead of closing at once.
        int i = item.getItemId();
        if (i == android.R.id.home) {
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
        // Previous is invisible on step 1 and invisible views take no taps, so stepCount cannot
        // fall below 1 from the UI. Moving back never validates anything.
        if (v == mTextViewPrevious) {
            updateScreen(--stepCount, "right");
        } else if (v == mTextViewNext) {
            // Forward moves are gated per step. Step 1 needs a picked file; step 2 needs title,
            // both deadlines and description, checked in that order so only the first missing one
            // is reported.
            if (stepCount == 1) {
                if (fileName != null) {
                    updateScreen(++stepCount, "left");
                } else {
                    Toast.makeText(AddVideoActivity.this, "Please choose your video", Toast.LENGTH_LONG).show();
                }
            } else if (stepCount == 2) {
                if (!mEditTextTitle.getText().toString().trim().isEmpty()) {
                    if (!mEditTextDeadlineFrom.getText().toString().trim().isEmpty()) {
                        if (!mEditTextDeadlineTo.getText().toString().trim().isEmpty()) {
                            if (!mEditTextMessage.getText().toString().trim().isEmpty()) {
                                updateScreen(++stepCount, "left");
                            } else {
                                Toast.makeText(AddVideoActivity.this, "Please enter description", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AddVideoActivity.this, "Please select deadline to date", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AddVideoActivity.this, "Please select deadline from date", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddVideoActivity.this, "Please enter title", Toast.LENGTH_LONG).show();
                }
            } else {
                // Any other step advances without checks. Next is invisible on step 3, so this
                // branch is not reached from that screen.
                updateScreen(++stepCount, "left");
            }
        } else if (v == mEditTextDeadlineFrom) {
            // Builds a picker that opens on today's date; its listener stores two forms of the
            // chosen day.
            final DatePickerDialog dateDialog = new DatePickerDialog(AddVideoActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months count from 0, hence the plus one. For day 5 and
                            // monthOfYear 2, the stored value is the year followed by -03-05, and
                            // the field shows 05-03- followed by the year.
                            mDeadlineFromDate = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                            mEditTextDeadlineFrom.setText(String.format("%02d-%02d", dayOfMonth, (monthOfYear + 1)) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            // Days before now are disabled. The from and to pickers are bounded separately, and
            // neither looks at the other's choice.
            dateDialog.getDatePicker().setMinDate(new Date().getTime());
            dateDialog.show();
        } else if (v == mEditTextDeadlineTo) {
            final DatePickerDialog dateDialog = new DatePickerDialog(AddVideoActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Formatted like the from date: the server form goes into
                            // mDeadlineToDate and the day-first form into the field.
                            mDeadlineToDate = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                            mEditTextDeadlineTo.setText(String.format("%02d-%02d", dayOfMonth, (monthOfYear + 1)) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            dateDialog.getDatePicker().setMinDate(new Date().getTime());
            dateDialog.show();
        } else if (v == mEditTextClass) {
            // The class list is fetched once and then reused for the life of the screen; after
            // loading, callMasterClass opens the dialog itself.
            if (!mMasterClassBeanList.isEmpty()) {
                showClassDialog();
            } else {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                    callMasterClass();
                } else {
                    mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        } else if (v == mEditTextSection) {
            // Sections need a class id, so an empty class field blocks this. The section list is
            // fetched again on every tap rather than cached.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                    callMasterSection();
                } else {
                    mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(AddVideoActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextSubject) {
            if (!mEditTextClass.getText().toString().isEmpty()) {
                // Subjects stay cached until a different class is chosen, because showClassDialog
                // clears mSubjectBeanList.
                if (!mSubjectBeanList.isEmpty()) {
                    showSubjectDialog();
                } else {
                    if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                        callSubject();
                    } else {
                        mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            } else {
                Toast.makeText(AddVideoActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextStudents) {
            // Students need a chosen class, and the tap does nothing unless Individual is checked.
            // The cached list is reused until a class or section choice clears it.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mRadioButtonIndividual.isChecked()) {
                    if (!mStudentBeanList.isEmpty()) {
                        showStudentDialog();
                    } else {
                        if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                            callStudentsApi();
                        } else {
                            mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                        }
                    }
                }
            } else {
                Toast.makeText(AddVideoActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextCurriculum) {
            // The curriculum list is reloaded on every tap, using the current class id and class
            // group.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                    callCurriculumApi();
                } else {
                    mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(AddVideoActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mButtonPublish) {
            // Publish checks run in a fixed order and report only the first failure. The order is:
            // class; then curriculum for class groups 1 and 2, or subject for any other group;
            // then a send-to choice; then, for Individual, a non-empty students field; and last
            // the network.
            if (!mEditTextClass.getText().toString().trim().isEmpty()) {
                boolean isrequiredFilled = false;
                String flag = "";
                // flag records which required field is missing, 1 for curriculum and 2 for
                // subject, so the message below can name it.
                if (mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2")) {
                    if (mEditTextCurriculum.getText().toString().trim().isEmpty()) {
                        flag = "1";
                        isrequiredFilled = false;
                    } else {
                        flag = "";
                        isrequiredFilled = true;
                    }
                } else {
                    if (mEditTextSubject.getText().toString().trim().isEmpty()) {
                        flag = "2";
                        isrequiredFilled = false;
                    } else {
                        flag = "";
                        isrequiredFilled = true;
                    }
                }
                if (isrequiredFilled) {
                    boolean isSelectedSendto = false;
                    if (mRadioButtonAll.isChecked() || mRadioButtonIndividual.isChecked()) {
                        isSelectedSendto = true;
                    } else {
                        isSelectedSendto = false;
                    }
                    if (isSelectedSendto) {
                        boolean isSelectedSearchParam = false;
                        // All needs no further input. Individual counts only once the students
                        // field holds the names set by the Apply button.
                        if (mRadioButtonAll.isChecked()) {
                            isSelectedSearchParam = true;
                        } else if (mRadioButtonIndividual.isChecked() && !mEditTextStudents.getText().toString().trim().isEmpty()) {
                            isSelectedSearchParam = true;
                        } else {
                            isSelectedSearchParam = false;
                        }
                        if (isSelectedSearchParam) {
                            if (mCheckNetworkConnection.isNetworkAvailable(AddVideoActivity.this)) {
                                // Every check has passed here, so the upload starts with the
                                // values collected across all three steps.
                                callVideo();
                            } else {
                                mDisplayAlert.ShowAlert(AddVideoActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        } else {
                            Toast.makeText(AddVideoActivity.this, "Please choose students", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AddVideoActivity.this, "Please select send to", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (flag.equalsIgnoreCase("1")) {
                        Toast.makeText(AddVideoActivity.this, "Please select curriculum", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AddVideoActivity.this, "Please select subject", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(AddVideoActivity.this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mTextViewChoose) {
            // verifyStoragePermissions returns false after requesting permission, so on first use
            // the picker opens later from onRequestPermissionsResult instead of here.
            if (verifyStoragePermissions(AddVideoActivity.this)) {
                // On Android N and later, the StrictMode method disableDeathOnFileUriExposure is
                // called by reflection so that file Uris passed between apps do not end the
                // process. If the lookup or call fails, the trace is printed and the picker still
                // opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Opens any app that can supply video content; onActivityResult matches on request
                // code 105.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 105);
            }
        }
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it requests both
     * storage permissions and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean verifyStoragePermissions(AddVideoActivity addVideoActivity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(addVideoActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    addVideoActivity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            // False tells onClick not to open the picker now.
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only this activity's storage request code is handled; any other code falls through the
        // switch and is ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // grantResults follows the order of PERMISSIONS_STORAGE, so index 0 is the read
                // permission. An empty array, which Android delivers when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the same picker as onClick, so the user need not tap Choose again
                    // after granting.
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 105);
                } else {
                    Toast.makeText(AddVideoActivity.this, "Permission is necessary to choose video...", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Shows exactly one of the three step layouts and sets the progress icons: a dot for the
     * current step, a check for finished steps and an empty circle for later ones. Flag "left"
     * plays the forward slide and any other value the backward slide; a step outside 1 to 3
     * changes nothing.
     */
    private void updateScreen(int step, String flag) {
        if (step == 1) {
            mLinearLayoutAddVideo.setVisibility(View.VISIBLE);
            // The file info row is shown only when a non-empty path has been picked, so returning
            // to step 1 still shows an earlier choice.
            if (fileName != null) {
                if (fileName.isEmpty()) {
                    mLinearLayoutFileInfo.setVisibility(View.GONE);
                } else {
                    mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                }
            } else {
                mLinearLayoutFileInfo.setVisibility(View.GONE);
            }
            if (flag.equalsIgnoreCase("left")) {
                mLinearLayoutAddVideo.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutAddVideo.startAnimation(animSlideRight);
            }
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the navigation row's layout fixed, and the hidden
            // view ignores taps.
            mTextViewPrevious.setVisibility(View.INVISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);
            imageViewVideo.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }
        if (step == 2) {
            mLinearLayoutAddVideo.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.VISIBLE);
            if (flag.equalsIgnoreCase("left")) {
                mLinearLayoutAddText.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutAddText.startAnimation(animSlideRight);
            }
            mLinearLayoutSelection.setVisibility(View.GONE);
            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);
            imageViewVideo.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }
        if (step == 3) {
            mLinearLayoutAddVideo.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.VISIBLE);
            if (flag.equalsIgnoreCase("left")) {
                mLinearLayoutSelection.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutSelection.startAnimation(animSlideRight);
            }
            mTextViewPrevious.setVisibility(View.VISIBLE);
            // Next is hidden on the last step because the Publish button takes over there.
            mTextViewNext.setVisibility(View.INVISIBLE);
            imageViewVideo.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_circle_dot_48);
        }
    }

    /**
     * Posts the school id from shared preferences and keeps the id of the first current_year
     * entry. Status "yes" marks success; any other status shows the server's msg. A parse error or
     * a network error only closes the progress dialog, leaving mCurrentYearId empty.
     */
    private void callCurrentYearId() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        // A missing preference gives an empty school_id rather than a missing key.
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));

        // Like every request here, the URL is the Singleton base plus an endpoint path. Both
        // callbacks dismiss the progress dialog first, so it does not stay on screen once an
        // answer or error arrives.
        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYearId(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equalsIgnoreCase("yes")) {
                                JSONArray mJsonArray = object.getJSONArray("current_year");
                                // Only the first entry is used; an empty array leaves the id
                                // unset.
                                if (mJsonArray.length() > 0) {
                                    JSONObject mJsonObjectCurrent = mJsonArray.getJSONObject(0);
                                    mCurrentYearId = mJsonObjectCurrent.getString("id");
                                }
                            } else {
                                Toast.makeText(AddVideoActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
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

    /**
     * Lists mStudentBeanList with checkboxes and writes each checked state back into its
     * StudentBean, so choices persist when the dialog reopens with the cached list. Apply turns
     * those flags into comma-joined id and name strings and puts the names into the students
     * field.
     */
    private void showStudentDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(AddVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_students_2);
        // Integer division runs first: a 1080-pixel-wide display gives 1080 / 100 = 10, then 10 *
        // 90 = 900 pixels. The height wraps the content; the other list dialogs size themselves
        // the same way.
        dialog.getWindow().setLayout(displayWidth / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView title = dialog.findViewById(R.id.dialog_box_students_2_textView_title);
        // An empty list still opens the dialog, just with a different title.
        if (mStudentBeanList.isEmpty()) {
            title.setText("Student list not found");
        }
        final ListView listView = dialog.findViewById(R.id.dialog_box_students_2_listView);
        Button button = dialog.findViewById(R.id.dialog_box_students_2_button_apply);
        listView.setAdapter(new StudentMultipleAdapter(AddVideoActivity.this, mStudentBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row toggles its checkbox through performClick. The new
                // state is then copied into the bean at the same position, keeping the view and
                // the data in step.
                CheckBox checkBox = view.findViewById(R.id.list_item_student_multiple_checkBox);
                checkBox.performClick();
                if (checkBox.isChecked()) {
                    mStudentBeanList.get(position).setPresent(true);
                } else {
                    mStudentBeanList.get(position).setPresent(false);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh builders each time, so pressing Apply again replaces the previous
                // selection instead of appending to it.
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();
                stringBuilderPresentName = new StringBuilder();
                stringBuilderAbsentName = new StringBuilder();
                int countPresent = 0, countAbsent = 0;
                // The first checked student is written without a comma and each later one with a
                // leading comma; unchecked students build the absent strings the same way. For
                // rows A, B and C with B and C checked, the present id string becomes B,C and the
                // absent one A.
                for (int i = 0; i < mStudentBeanList.size(); i++) {
                    if (mStudentBeanList.get(i).isPresent()) {
                        if (countPresent == 0) {
                            stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                            stringBuilderPresentName.append(mStudentBeanList.get(i).getName());
                        } else if (i == mStudentBeanList.size() - 1) {
                            if (countPresent > 0) {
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
                        countPresent++;
                    } else {
                        if (countAbsent == 0) {
                            stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                            stringBuilderAbsentName.append(mStudentBeanList.get(i).getName());
                        } else if (i == mStudentBeanList.size() - 1) {
                            if (countAbsent > 0) {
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
                        countAbsent++;
                    }
                }
                mEditTextStudents.setText("");
                // The field shows names, while the matching ids wait in stringBuilderPresent for
                // callVideo. Publish only checks that this text is non-empty.
                mEditTextStudents.setText(stringBuilderPresentName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sized and centred like the student dialog. Picking a row stores the subject id for the
     * upload and shows the subject's long name.
     */
    private void showSubjectDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(AddVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_subjects);
        dialog.getWindow().setLayout(displayWidth / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView title = dialog.findViewById(R.id.dialog_box_subjects_textView_title);
        if (mSubjectBeanList.isEmpty()) {
            title.setText("Subject list not found");
        }
        final ListView listView = dialog.findViewById(R.id.dialog_box_subjects_listView);
        listView.setAdapter(new SubjectAdapter(AddVideoActivity.this, mSubjectBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // callVideo sends mSubjectId; the text is only for display and for the publish
                // check.
                mSubjectId = mSubjectBeanList.get(position).getId();
                mEditTextSubject.setText(mSubjectBeanList.get(position).getSubject());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the subjects of the chosen class and school, replaces mSubjectBeanList and then opens
     * the picker. This endpoint signals success with "success"; any other status shows msg, and
     * parse or network errors only close the progress dialog.
     */
    private void callSubject() {
        mProgressDialog.setMessage("Loading subjects...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        mMap.put("class_id", mClassId);
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));

        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlSubjects(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                JSONArray mJsonArray = object.getJSONArray("subjectList");
                                // Cleared only after a success status, so a failed reply keeps any
                                // earlier list.
                                mSubjectBeanList.clear();
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                    SubjectBean bean = new SubjectBean();
                                    bean.setId(mJsonObject.getString("id"));
                                    bean.setSubject(mJsonObject.getString("subject_longname"));
                                    mSubjectBeanList.add(bean);
                                }
                                showSubjectDialog();
                            } else {
                                Toast.makeText(AddVideoActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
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

    /**
     * Curriculum counterpart of the subject dialog, used for class groups 1 and 2; the chosen id
     * goes to callVideo as curriculum_id.
     */
    private void showCurriculumDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(AddVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_curriculum);
        dialog.getWindow().setLayout(displayWidth / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView title = dialog.findViewById(R.id.dialog_box_curriculum_textView_title);
        if (mCurriculumBeanList.isEmpty()) {
            title.setText("Curriculum list not found");
        }
        final ListView listView = dialog.findViewById(R.id.dialog_box_curriculum_listView);
        listView.setAdapter(new CurriculumAdapter(AddVideoActivity.this, mCurriculumBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurriculumId = mCurriculumBeanList.get(position).getId();
                mEditTextCurriculum.setText(mCurriculumBeanList.get(position).getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends teacher, school, class and class group, so the list depends on the group as well as
     * the class. On "success" the list is replaced and the dialog opened; other statuses show msg,
     * and a null response is skipped.
     */
    private void callCurriculumApi() {
        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        // The request key is teacherid, as in the upload, while the preference it is read from is
        // teacher_id.
        mMap.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        mMap.put("class_id", mClassId);
        mMap.put("class_group", mClassGroup);

        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurriculum(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray mJsonArray = object.getJSONArray("curriculumList");
                                    // Cleared right before refilling, so repeated taps never stack
                                    // duplicate entries.
                                    mCurriculumBeanList.clear();
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                        CurriculumBean bean = new CurriculumBean();
                                        bean.setId(mJsonObject.getString("id"));
                                        bean.setName(mJsonObject.getString("curriculum_name"));
                                        mCurriculumBeanList.add(bean);
                                    }
                                    showCurriculumDialog();
                                } else {
                                    Toast.makeText(AddVideoActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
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

    /**
     * Fetches classes for the school and branch, and opens the class dialog on status "yes". Each
     * entry carries a class_group that later decides which fields the form shows. Any other
     * status, a parse error or a network error ends quietly after closing the progress dialog.
     */
    private void callMasterClass() {
        mProgressDialog.setMessage("Loading class...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        mMap.put("branch_id", PreferenceManager.getDefaultSharedPreferences(this).getString("branch_id", ""));

        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterClass(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray mJsonArray = object.getJSONArray("class_List");
                                    mMasterClassBeanList.clear();
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                        MasterClassBean bean = new MasterClassBean();
                                        bean.setId(mJsonObject.getString("id"));
                                        bean.setClassName(mJsonObject.getString("class_name"));
                                        // class_group is kept per class because showClassDialog
                                        // and the publish check both branch on it.
                                        bean.setClassGroup(mJsonObject.getString("class_group"));
                                        mMasterClassBeanList.add(bean);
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


    /**
     * Choosing a class invalidates every choice that depended on the previous one, so those are
     * cleared before the new class is stored.
     */
    private void showClassDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(AddVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class);
        dialog.getWindow().setLayout(displayWidth / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView title = dialog.findViewById(R.id.dialog_box_class_textView_title);
        if (mMasterClassBeanList.isEmpty()) {
            title.setText("Class list not found");
        }
        final ListView listView = dialog.findViewById(R.id.dialog_box_class_listView);
        listView.setAdapter(new MasterClassAdapter(AddVideoActivity.this, mMasterClassBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subject, curriculum, section and student choices and the cached subject and
                // student lists are reset. The section list is fetched again on every tap, so it
                // needs no clearing.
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

                // These three values drive the later calls: class id filters sections, subjects,
                // curriculum and students, and class group picks the fields shown.
                mClassId = mMasterClassBeanList.get(position).getId();
                mClassGroup = mMasterClassBeanList.get(position).getClassGroup();
                mEditTextClass.setText(mMasterClassBeanList.get(position).getClassName().trim());
                // Class group 1 has no sections, so the section field is hidden, and
                // callStudentsApi sends an empty section id for that group.
                if (mClassGroup.equalsIgnoreCase("1")) {
                    mEditTextSection.setVisibility(View.GONE);
                    mTextViewSection.setVisibility(View.GONE);
                } else {
                    mEditTextSection.setVisibility(View.VISIBLE);
                    mTextViewSection.setVisibility(View.VISIBLE);
                }
                // Groups 1 and 2 use a curriculum instead of a subject, and the publish check
                // follows the same split. The hidden field holds no stale value because both were
                // cleared above.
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


    /**
     * Loads the sections of the chosen class by class_id alone, replaces mMasterSectionBeanList
     * and opens the section dialog on status "yes"; other outcomes close the progress dialog
     * quietly.
     */
    private void callMasterSection() {
        mProgressDialog.setMessage("Loading section...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        mMap.put("class_id", mClassId);

        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterSection(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray mJsonArray = object.getJSONArray("section_List");
                                    mMasterSectionBeanList.clear();
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                        MasterSectionBean bean = new MasterSectionBean();
                                        bean.setId(mJsonObject.getString("id"));
                                        bean.setSectionName(mJsonObject.getString("section_name"));
                                        mMasterSectionBeanList.add(bean);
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

    /**
     * Selecting a section clears the student choice and the cached student list, because the
     * students request is filtered by section.
     */
    private void showSectionDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        final Dialog dialog = new Dialog(AddVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_section);
        dialog.getWindow().setLayout(displayWidth / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView title = dialog.findViewById(R.id.dialog_box_section_textView_title);
        if (mMasterSectionBeanList.isEmpty()) {
            title.setText("Section list not found");
        }
        final ListView listView = dialog.findViewById(R.id.dialog_box_section_listView);
        listView.setAdapter(new MasterSectionAdapter(AddVideoActivity.this, mMasterSectionBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditTextStudents.setText("");
                mStudentBeanList.clear();
                mSectionId = mMasterSectionBeanList.get(position).getId();
                mEditTextSection.setText(mMasterSectionBeanList.get(position).getSectionName().trim());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests the students of the chosen class for this teacher, and of the chosen section unless
     * the class group is 1. A "success" with entries fills mStudentBeanList and opens the checkbox
     * dialog; an empty array gives a toast. Another status or unparsable JSON shows an alert, and
     * a network error only closes the progress dialog.
     */
    private void callStudentsApi() {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();


        mMap.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        // The academic year here comes from the current_year preference, not from mCurrentYearId,
        // which is used only for the upload.
        mMap.put("acyear", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));
        mMap.put("classid", mClassId);
        if (mClassGroup.equalsIgnoreCase("1")) {
            mMap.put("sectionid", "");
        } else {
            mMap.put("sectionid", mSectionId);
        }
        mMap.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(AddVideoActivity.this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAssignmentStudents(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            String status = mJsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray mJsonArray = mJsonObject.getJSONArray("Studentlist");
                                // Cleared after a success status even when the array is empty, so
                                // the next tap fetches again.
                                mStudentBeanList.clear();
                                if (mJsonArray.length() > 0) {
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJsonObjectClass = mJsonArray.getJSONObject(i);
                                        StudentBean bean = new StudentBean();
                                        bean.setId(mJsonObjectClass.getString("id"));
                                        bean.setName(mJsonObjectClass.getString("std_name"));
                                        bean.setRollNumber(mJsonObjectClass.getString("roll_no"));
                                        mStudentBeanList.add(bean);
                                    }
                                    showStudentDialog();
                                } else {
                                    Toast.makeText(AddVideoActivity.this, "Student list not found", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mDisplayAlert.ShowAlert(AddVideoActivity.this, "oops!", mJsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDisplayAlert.ShowAlert(AddVideoActivity.this, "oops!", "Something went wrong at server side, try later");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Uploads the chosen file with every form value as one multipart POST. The user cannot cancel
     * the progress dialog, so it stays until a response, a failure or a local check closes it.
     */
    private void callVideo() {
        mProgressDialog.setMessage("Uploading Video...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        File file = new File(fileName);
        boolean isValid = false;
        // The size is compared in whole megabytes as Config reports it: 19 passes and 20 or more
        // is rejected. On rejection, this toast and the one in the else branch below are both
        // shown.
        int fileSize = Integer.parseInt(Config.getFileSizeMegaBytes(file));
        if (fileSize >= 20) {
            Toast.makeText(AddVideoActivity.this, "Video file size should be less than 20MB", Toast.LENGTH_LONG).show();
            isValid = false;
        } else {
            isValid = true;
        }
        if (isValid) {
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.put("title", mEditTextTitle.getText().toString().trim());
            mRequestParams.put("description", mEditTextMessage.getText().toString().trim());
            mRequestParams.put("deadline_fromdate", mDeadlineFromDate);
            mRequestParams.put("deadline_todate", mDeadlineToDate);
            // send_to 1 means all students, with an empty student_id; 2 sends the checked student
            // ids joined by commas. If neither button is checked it falls back to 1, although
            // publish already requires one.
            if (mRadioButtonAll.isChecked()) {
                mRequestParams.put("send_to", "1");
                mRequestParams.put("student_id", "");
            } else if (mRadioButtonIndividual.isChecked()) {
                mRequestParams.put("send_to", "2");
                mRequestParams.put("student_id", stringBuilderPresent);
            } else {
                mRequestParams.put("send_to", "1");
                mRequestParams.put("student_id", "");
            }
            // Subject, section and curriculum ids are always sent, and are empty when the form did
            // not use them for the chosen class group.
            mRequestParams.put("subject", mSubjectId);
            mRequestParams.put("class_id", mClassId);
            mRequestParams.put("section_id", mSectionId);
            mRequestParams.put("type", "4");
            mRequestParams.put("year_id", mCurrentYearId);
            mRequestParams.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
            mRequestParams.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
            mRequestParams.put("extension", mFileExtension);
            mRequestParams.put("curriculum_id", mCurriculumId);
            try {
                // The file goes under the key image. put opens it now, so a path that no longer
                // exists stops the upload here and closes the dialog.
                mRequestParams.put("image", file);
            } catch (FileNotFoundException e) {
                Toast.makeText(AddVideoActivity.this, "file not found!!!", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                return;
            }
            mRequestParams.put("flash_audio", "");
            // 200000 ms is 200 seconds, set on the shared static client before each post.
            client.setTimeout(200000);
            client.post(Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAddAssignment(), mRequestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    mProgressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only a "success" status shows the server message and closes the screen.
                        // Any other status, or a failure, leaves the form filled in so it can be
                        // sent again.
                        if (object.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AddVideoActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mProgressDialog.dismiss();
            Toast.makeText(AddVideoActivity.this, "Please check your file size should be less than 20MB", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while resolving the Uri or splitting the path lands in the catch below.
        // That catch clears fileName, so a failed pick also drops an earlier choice and step 1
        // then blocks Next.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // 105 must match the request code passed to
            // startActivityForResult when the picker is opened.
            if (requestCode == 105 && resultCode == RESULT_OK) {
                if (data != null) {
                    String path = getPath(data.getData());
                    // A null path throws here and is handled by the outer catch like any other
                    // failure.
                    if (!path.isEmpty()) {
                        fileName = path;
                        // The extension is everything after the last dot, so .../clip.mp4 gives
                        // mp4. A path with no dot makes lastIndexOf return -1 and substring throw,
                        // and the catch then sets fileName back to null.
                        mFileExtension = path.substring(path.lastIndexOf(".")).replace(".", "");
                        mTextViewFileType.setText("File Type: " + mFileExtension.replace(".", ""));
                        // The shown name drops the folder and the extension, so clip.mp4 appears
                        // as clip. A name whose only dot is its first character is shown whole.
                        String fileNameWithExt = path.substring(path.lastIndexOf("/") + 1);
                        if (fileNameWithExt.indexOf(".") > 0) {
                            String fileNameWithoutExt = fileNameWithExt.substring(0, fileNameWithExt.lastIndexOf("."));
                            mTextViewFileName.setText(fileNameWithoutExt);
                        } else {
                            mTextViewFileName.setText(fileNameWithExt);
                        }

                        mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                        imageViewDefault.setVisibility(View.GONE);
                    } else {
                        // An empty path keeps any earlier choice on screen instead of clearing it.
                        if (fileName != null) {
                            mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                            imageViewDefault.setVisibility(View.GONE);
                        } else {
                            mLinearLayoutFileInfo.setVisibility(View.GONE);
                            imageViewDefault.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            // Reset so step 1 treats the pick as not made.
            fileName = null;
        }
    }

    /**
     * Turns a picker content Uri into a file path. For the media documents provider this takes two
     * queries: the document id from the picker, then the DATA column from MediaStore. Any other
     * provider's own row is read for its DATA column, or its video is copied into the cache.
     */
    public String getPath(Uri uri) throws IOException {
        // The first query reads the picker's own row; the branch below decides how that row
        // becomes a path.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        // Only the media documents provider's column 0 is a MediaStore id ("video:42").
        if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
            try {
                // getColumnIndex gives -1 when the provider has no DATA column, so both a missing
                // column and a null value fall through to the copy.
                int data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (data >= 0 && cursor.getString(data) != null) {
                    return cursor.getString(data);
                }
                // Downloads and cloud apps give no path, so the video is copied under its own
                // name into the cache and sent from there.
                File file = new File(getCacheDir(), new File(cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))).getName());
                Config.copyToFile(this, uri, file);
                return file.getPath();
            } finally {
                cursor.close();
            }
        }
        @SuppressLint("Range") String document_id = cursor.getString(0);
        // Everything after the last colon is kept. An id with no colon is kept whole, because
        // lastIndexOf gives -1 and substring then starts at 0.
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        // Closed here, before the variable is reassigned, so the first cursor is released before
        // the second query opens.
        cursor.close();

        // Looks up the external video row whose _ID equals that number and returns its DATA column
        // as the path.
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
        try {
            cursor.moveToFirst();
            @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            return path;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back action, including the toolbar Up arrow, asks for confirmation. Yes finishes
        // the activity and discards all input; No only closes the prompt.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.RightButtonsDialog);
        dialogBuilder.setMessage("Are you sure you want to discard?");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create();
        dialogBuilder.show();
    }
}
