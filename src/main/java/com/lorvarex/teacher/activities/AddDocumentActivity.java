/*
 * Runs a three-step form. The user picks a file, enters a title, a deadline range and a
 * description, then chooses a class and its section, subject or curriculum and the recipients, and
 * everything is uploaded in one multipart POST. stepCount and updateScreen decide which of the
 * three panels is visible, and Next checks the current step before moving on. Lookup lists for
 * classes, sections, subjects, curricula and students are fetched through ApiRequest when needed
 * and shown in picker dialogs; each choice writes its id into a field such as mClassId or
 * mSubjectId. callDocument then reads those ids, the file path set in onActivityResult and the
 * year id fetched at start-up. Choosing a new class clears every choice that depends on it.
 */
package com.lorvarex.teacher.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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
 * Serves as the click listener for every tappable view it wires up, so onClick tells the sources
 * apart by comparing the clicked view against the fields.
 */
public class AddDocumentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three step panels and the block that shows the chosen file's name and type; updateScreen
     * makes one panel visible and hides the other two.
     */
    private LinearLayout mLinearLayoutAddDocument, mLinearLayoutAddText, mLinearLayoutSelection,
            mLinearLayoutFileInfo;
    private TextView mTextViewNext, mTextViewPrevious, mTextViewFileName, mTextViewFileType, mTextViewCurriculum,
            mTextViewSubject, mTextViewSection, mTextViewChoose, mTextViewStudents;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ImageView imageViewDocument, imageViewText, imageViewSelection, imageViewDefault;
    /**
     * Current step, from 1 to 3. Previous and Next change it. It stays in range because Previous
     * is invisible on step 1 and Next is invisible on step 3.
     */
    private int stepCount = 1;
    /**
     * Played on the panel that becomes visible: the left slide when moving forward, the right
     * slide when going back or at start.
     */
    Animation animSlideLeft, animSlideRight;

    private EditText mEditTextTitle, mEditTextDeadlineFrom, mEditTextDeadlineTo, mEditTextMessage, mEditTextSubject,
            mEditTextClass, mEditTextStudents, mEditTextCurriculum, mEditTextSection;
    private RadioGroup mRadioGroupStudents;
    private RadioButton mRadioButtonAll, mRadioButtonIndividual;
    /**
     * Today's date, taken once in initializeViews and used as the initial selection of both
     * deadline pickers.
     */
    private int mYear, mMonth, mDay;
    /**
     * Held as year-month-day with a zero-padded month and day, so plain string comparison orders
     * the dates correctly. This form is what gets uploaded, while the edit text shows
     * day-month-year.
     */
    private String mDeadlineFromDate = "";
    private String mDeadlineToDate = "";
    /**
     * Ids set by the picker dialogs. Each is empty until a choice is made, is reset to empty when
     * the class changes, and is sent unchanged in callDocument.
     */
    private String mClassId = "";
    private String mSectionId = "";
    private String mSubjectId = "";
    /**
     * Set by callCurrentYearId from the first entry of current_year and sent as year_id. It stays
     * empty if that call fails or returns no entries.
     */
    private String mCurrentYearId = "";
    private Button mButtonPublish;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private DisplayAlert mDisplayAlert;
    /**
     * Built on Apply in the student dialog as comma-separated ids and names. Only the present ids
     * are uploaded and only the present names are shown. They are replaced with fresh builders
     * whenever the class changes.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent, stringBuilderPresentName, stringBuilderAbsentName;
    /**
     * These lists also act as caches. The class list is loaded once per screen. The subject and
     * student lists are reused until a new class or section choice clears them.
     */
    private List<StudentBean> mStudentBeanList;
    private List<SubjectBean> mSubjectBeanList;
    private List<CurriculumBean> mCurriculumBeanList;
    private List<MasterClassBean> mMasterClassBeanList;
    private List<MasterSectionBean> mMasterSectionBeanList;
    private String mPath = "";
    /**
     * Extension of the chosen file with its dots removed, sent as the extension parameter.
     */
    private String mFileExtension = "";
    /**
     * Path of the chosen file, as returned by the document picker. Null means nothing has been
     * chosen, which blocks Next on step 1.
     */
    private String fileName = null;
    /**
     * Group of the chosen class. With "1" the section field is hidden and the student lookup sends
     * an empty section. With "1" or "2" a curriculum is asked for instead of a subject.
     */
    private String mClassGroup = "";
    private String mCurriculumId = "";

    /**
     * One static client shared by every instance of this screen. callDocument sets its timeout
     * before each upload.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font interceptor is registered before setContentView so that the layout below is
        // inflated through it. attachBaseContext wraps the context so that this interception takes
        // effect.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_add_document);

        // Has to run before the rest of onCreate, because it creates the network checker, the
        // alert helper, the progress dialog, the lists and the views that the following lines use.
        initializeViews();

        // Starts on the file step. The direction string only chooses which slide animation plays.
        updateScreen(1, "right");

        // This is the only place the year id is requested, so if there is no network here, year_id
        // is later uploaded as an empty string.
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }

        // The student field matters only when sending to chosen students, so picking all hides it.
        // Names picked earlier stay in the field, but callDocument sends an empty student_id when
        // all is checked.
        mRadioGroupStudents.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.activity_add_document_radioButton_all) {
                    mTextViewStudents.setVisibility(View.GONE);
                    mEditTextStudents.setVisibility(View.GONE);
                } else if (checkedId == R.id.activity_add_document_radioButton_individual) {
                    mTextViewStudents.setVisibility(View.VISIBLE);
                    mEditTextStudents.setVisibility(View.VISIBLE);
                }
            }
        });

        // All of these views are routed to onClick, which dispatches on which view was clicked.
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
        // Turns on the Up arrow. A tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mSubjectBeanList = new ArrayList<>();
        mStudentBeanList = new ArrayList<>();
        mCurriculumBeanList = new ArrayList<>();
        mMasterClassBeanList = new ArrayList<>();
        mMasterSectionBeanList = new ArrayList<>();

        // The builders start empty, so an upload before any Apply in the student dialog sends an
        // empty student_id.
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        stringBuilderPresentName = new StringBuilder();
        stringBuilderAbsentName = new StringBuilder();

        // Both animations are loaded once here and reused for every step change.
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);

        imageViewDocument = findViewById(R.id.activity_add_document_imageView_document);
        imageViewText = findViewById(R.id.activity_add_document_imageView_text);
        imageViewSelection = findViewById(R.id.activity_add_document_imageView_selection);
        imageViewDefault = findViewById(R.id.activity_add_document_imageView_default);

        mTextViewChoose = findViewById(R.id.activity_add_document_textView_choose);
        mTextViewNext = findViewById(R.id.activity_document_textView_next);
        mTextViewPrevious = findViewById(R.id.activity_document_textView_previous);
        mTextViewStudents = findViewById(R.id.activity_add_document_textView_students);
        mTextViewFileName = findViewById(R.id.activity_add_document_textView_file_name);
        mTextViewFileType = findViewById(R.id.activity_add_document_textView_file_type);
        mTextViewCurriculum = findViewById(R.id.activity_add_document_textView_curriculum);
        mTextViewSubject = findViewById(R.id.activity_add_document_textView_subject);
        mTextViewSection = findViewById(R.id.activity_add_document_textView_section);

        mLinearLayoutAddDocument = findViewById(R.id.activity_add_document_linearLayoutAddDocument);
        mLinearLayoutAddText = findViewById(R.id.activity_add_document_linearLayoutAddText);
        mLinearLayoutSelection = findViewById(R.id.activity_add_document_linearLayoutSelection);
        mLinearLayoutFileInfo = findViewById(R.id.activity_add_document_linearLayout_file_info);

        mEditTextTitle = findViewById(R.id.activity_add_document_editText_title);
        mEditTextDeadlineFrom = findViewById(R.id.activity_add_document_editText_deadline_from);
        mEditTextDeadlineTo = findViewById(R.id.activity_add_document_editText_deadline_to);
        mEditTextMessage = findViewById(R.id.activity_add_document_editText_message);
        mEditTextClass = findViewById(R.id.activity_add_document_editText_class);
        mEditTextSection = findViewById(R.id.activity_add_document_editText_section);
        mEditTextSubject = findViewById(R.id.activity_add_document_editText_subject);
        mEditTextStudents = findViewById(R.id.activity_add_document_editText_students);
        mEditTextCurriculum = findViewById(R.id.activity_add_document_editText_curriculum);

        mRadioGroupStudents = findViewById(R.id.activity_add_document_radioGroup_students);
        mRadioButtonAll = findViewById(R.id.activity_add_document_radioButton_all);
        mRadioButtonIndividual = findViewById(R.id.activity_add_document_radioButton_individual);

        mButtonPublish = findViewById(R.id.activity_add_document_button_publish);

        // Only the current date is kept. The pickers open on it, and their minimum is set
        // separately from the current time when each picker opens.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Previous and Next are wired here, while the other listeners are set in onCreate; every
        // path leads to onClick.
        mTextViewPrevious.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is sent through onBackPressed, so the arrow asks for the same discard confirmation as
        // the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen. It
        // works together with ViewPump.init in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        // Goes back one step with no bounds check. Previous is invisible on step 1, so this view
        // cannot take the count below 1. For example, step 3 becomes step 2 with a right slide.
        if (v == mTextViewPrevious) {
            stepCount--;
            updateScreen(stepCount, "right");
        } else if (v == mTextViewNext) {

            // Step 1 only needs a file. fileName becomes non-null in onActivityResult.
            if (stepCount == 1) {
                if (fileName != null) {
                    stepCount++;
                    updateScreen(stepCount, "left");
                } else {
                    Toast.makeText(this, "Please choose your document", Toast.LENGTH_LONG).show();
                }
            } else if (stepCount == 2) {
                // Step 2 checks title, then the from date, then the to date, then the description,
                // and shows the toast for the first one that fails. If the to date equals the from
                // date, compareTo returns 0 and the check passes.
                if (!mEditTextTitle.getText().toString().trim().isEmpty()) {
                    if (!mEditTextDeadlineFrom.getText().toString().trim().isEmpty()) {
                        // A "to" day before the "from" day is asked for again.
                        if (!mEditTextDeadlineTo.getText().toString().trim().isEmpty() && mDeadlineToDate.compareTo(mDeadlineFromDate) >= 0) {
                            if (!mEditTextMessage.getText().toString().trim().isEmpty()) {
                                ++stepCount;
                                updateScreen(stepCount, "left");
                            } else {
                                Toast.makeText(this, "Please enter description", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Please select deadline to date", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Please select deadline from date", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Please enter title", Toast.LENGTH_LONG).show();
                }
            } else {
                // On step 3 Next is invisible, so in practice this branch does not advance past
                // the last step.
                ++stepCount;
                updateScreen(stepCount, "left");
            }
        } else if (v == mEditTextDeadlineFrom) {
            // Each pick stores two forms of the same date: the sortable one in mDeadlineFromDate
            // for checks and upload, and a day-first one in the edit text for display.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, hence the +1. For example, monthOfYear 2
                            // and dayOfMonth 5 give month "03" and day "05" in both strings.
                            mDeadlineFromDate = (year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
                            mEditTextDeadlineFrom.setText((String.format("%02d", dayOfMonth) + "-" + String.format("%02d",
                                    (monthOfYear + 1)) + "-" + year));
                        }
                    }, mYear, mMonth, mDay);

            // The minimum is the current moment, so earlier days cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();

        } else if (v == mEditTextDeadlineTo) {

            // Works like the from picker but writes to the to fields.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Uses the same padded format as mDeadlineFromDate, so the compareTo
                            // on step 2 compares strings of the same shape.
                            mDeadlineToDate = (year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
                            mEditTextDeadlineTo.setText((String.format("%02d", dayOfMonth) + "-" + String.format("%02d",
                                    (monthOfYear + 1)) + "-" + year));
                        }
                    }, mYear, mMonth, mDay);

            // The "to" picker has the same floor as the "from" picker. Next on step 2 checks that
            // "to" falls on or after "from".
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();

        } else if (v == mEditTextClass) {

            // The class list is fetched only while it is empty. Later taps reopen the dialog from
            // the stored list.
            if (!mMasterClassBeanList.isEmpty()) {
                showClassDialog();
            } else if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                callMasterClass();
            } else {
                mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
            }

        } else if (v == mEditTextSection) {
            // Needs a class first because the section request sends mClassId. The section list is
            // fetched again on every tap.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                    callMasterSection();
                } else {
                    mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextSubject) {
            // Subjects are reused until a class choice clears mSubjectBeanList, which makes the
            // next tap fetch them for the new class.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (!mSubjectBeanList.isEmpty()) {
                    showSubjectDialog();
                } else if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                    callSubject();
                } else {
                    mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextStudents) {
            // Students can only be picked when sending to chosen students. A tap while all is
            // checked does nothing.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mRadioButtonIndividual.isChecked()) {
                    if (!mStudentBeanList.isEmpty()) {
                        showStudentDialog();
                    } else {
                        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                            callStudentsApi();
                        } else {
                            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mEditTextCurriculum) {
            // Curricula are fetched again on every tap, using the current class and class group.
            if (!mEditTextClass.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                    callCurriculumApi();
                } else {
                    mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mButtonPublish) {
            // Publish checks run in order: class, then curriculum or subject depending on the
            // group, then a recipient choice, then the student text when sending to chosen
            // students. For example, group "2" with an empty curriculum sets selectionButton to
            // "1" and shows "Please select curriculum", while group "3" with no subject shows
            // "Please select subject".
            if (!mEditTextClass.getText().toString().trim().isEmpty()) {
                boolean isFieldRequired = false;
                String selectionButton = "";

                // Class groups 1 and 2 use a curriculum, the others a subject
                if ((mClassGroup.equalsIgnoreCase("1") || mClassGroup.equalsIgnoreCase("2"))) {
                    // selectionButton is set only on this path, so that the failure message below
                    // can ask for a curriculum instead of a subject.
                    if (!mEditTextCurriculum.getText().toString().trim().isEmpty()) {
                        isFieldRequired = true;
                    } else {
                        isFieldRequired = false;
                        selectionButton = "1";
                    }
                } else {
                    if (!mEditTextSubject.getText().toString().trim().isEmpty()) {
                        isFieldRequired = true;
                    } else {
                        isFieldRequired = false;
                    }
                }

                // Reached only when the curriculum or subject is filled. After this, one of the
                // two radio buttons must be checked.
                if (isFieldRequired) {
                    if (mRadioButtonAll.isChecked() || mRadioButtonIndividual.isChecked()) {
                        if (mRadioButtonAll.isChecked()) {
                            isFieldRequired = true;
                        } else {
                            if (mRadioButtonIndividual.isChecked()) {
                                if (!mEditTextStudents.getText().toString().trim().isEmpty()) {
                                    isFieldRequired = true;
                                } else {
                                    isFieldRequired = false;
                                }
                            }
                        }

                        // The upload starts only after every check has passed and a network is
                        // available.
                        if (isFieldRequired) {
                            if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                                callDocument();
                            } else {
                                mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                            }
                        } else {
                            Toast.makeText(this, "Please choose students", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Please select send to", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (selectionButton.equalsIgnoreCase("1")) {
                        Toast.makeText(this, "Please select curriculum", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Please select subject", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            }
        } else if (v == mTextViewChoose) {
            // Opens the document picker. Its result comes back in onActivityResult under the same
            // request code, 104.
            Intent documentIntent = new Intent(AddDocumentActivity.this, DocumentActivity.class);
            startActivityForResult(documentIntent, 104);
        }
    }

    /**
     * The parameter shadows the field of the same name. Each block shows its own panel, hides the
     * other two, sets Previous and Next visibility and sets the three progress icons: dot for the
     * current step, check for finished steps, empty circle for steps ahead. A value outside 1 to 3
     * changes nothing.
     */
    private void updateScreen(int stepCount, String isAnimation) {
        if (stepCount == 1) {
            mLinearLayoutAddDocument.setVisibility(View.VISIBLE);

            // The file info block is shown only for a non-empty path, so going back to step 1
            // still shows the file chosen before.
            if (fileName != null) {
                if (!fileName.isEmpty()) {
                    mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutFileInfo.setVisibility(View.GONE);
                }
            } else {
                mLinearLayoutFileInfo.setVisibility(View.GONE);
            }

            if (isAnimation.equalsIgnoreCase("left")) {
                mLinearLayoutAddDocument.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutAddDocument.startAnimation(animSlideRight);
            }
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the view's space, so Next does not shift when Previous
            // hides.
            mTextViewPrevious.setVisibility(View.INVISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);
            imageViewDocument.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_empty_circle_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }

        if (stepCount == 2) {
            mLinearLayoutAddDocument.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.VISIBLE);
            if (isAnimation.equalsIgnoreCase("left")) {
                mLinearLayoutAddText.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutAddText.startAnimation(animSlideRight);
            }


            mLinearLayoutSelection.setVisibility(View.GONE);
            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.VISIBLE);
            imageViewDocument.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_dot_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_empty_circle_48);
        }

        if (stepCount == 3) {
            mLinearLayoutAddDocument.setVisibility(View.GONE);
            mLinearLayoutAddText.setVisibility(View.GONE);
            mLinearLayoutSelection.setVisibility(View.VISIBLE);
            if (isAnimation.equalsIgnoreCase("left")) {
                mLinearLayoutSelection.startAnimation(animSlideLeft);
            } else {
                mLinearLayoutSelection.startAnimation(animSlideRight);
            }
            mTextViewPrevious.setVisibility(View.VISIBLE);
            mTextViewNext.setVisibility(View.INVISIBLE);
            imageViewDocument.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewText.setBackgroundResource(R.mipmap.ic_circle_checked_48);
            imageViewSelection.setBackgroundResource(R.mipmap.ic_circle_dot_48);
        }
    }

    /**
     * Fetches the academic year id for the school stored in preferences and keeps it in
     * mCurrentYearId for the upload. A progress dialog covers the request.
     */
    private void callCurrentYearId() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        // Read from the default shared preferences. If the key is missing, an empty string is
        // sent.
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("school_id", ""));

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlCurrentYearId(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This endpoint reports success with "yes", while the subject, curriculum,
                    // student and upload endpoints use "success".
                    if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("current_year");
                        // Only the first entry is read. An empty array leaves mCurrentYearId
                        // unchanged.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonChildObject = jsonArray.getJSONObject(0);
                            mCurrentYearId = jsonChildObject.getString("id");
                        }
                    } else {
                        Toast.makeText(AddDocumentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only closes the progress dialog; the year id stays empty.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Shows mStudentBeanList as a checkable list. Apply turns the checked rows into the
     * comma-separated strings used by the field and the upload.
     */
    private void showStudentDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final Dialog dialog = new Dialog(AddDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_students_2);
        // Integer division runs first, so the width comes out as a multiple of 90. For example,
        // 1080 px gives 1080/100 = 10, then 10*90 = 900 px; 1085 px also gives 900.
        dialog.getWindow().setLayout(displayMetrics.widthPixels / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewLebel = dialog.findViewById(R.id.dialog_box_students_2_textView_title);

        if(mStudentBeanList.isEmpty()){
            textViewLebel.setText("Student list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_students_2_listView);
        Button buttonApply = dialog.findViewById(R.id.dialog_box_students_2_button_apply);

        StudentMultipleAdapter studentAdapter = new StudentMultipleAdapter(AddDocumentActivity.this, mStudentBeanList);
        listView.setAdapter(studentAdapter);

        // A row tap toggles its checkbox through performClick and copies the new state into the
        // bean's present flag. The bean keeps that flag until the list is cleared by a new class
        // or section.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = view.findViewById(R.id.list_item_student_multiple_checkBox);
                checkBox.performClick();

                if (checkBox.isChecked()) {
                    mStudentBeanList.get(position).setPresent(true);
                } else {
                    mStudentBeanList.get(position).setPresent(false);
                }
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New builders on each Apply, so the result of an earlier Apply is thrown away.
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();
                stringBuilderPresentName = new StringBuilder();
                stringBuilderAbsentName = new StringBuilder();
                int present = 0, absent = 0;

                // Every checked student is added to the present builders and every other student
                // to the absent builders. Only the first entry of each builder has no leading
                // comma. For example, with checks on rows 0 and 2 of three, the present ids become
                // "id0,id2".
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

                // Only the names are shown. The ids stay in stringBuilderPresent for callDocument.
                // With nobody checked, the field becomes empty and Publish then shows "Please
                // choose students".
                mEditTextStudents.setText("");
                mEditTextStudents.setText(stringBuilderPresentName);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Lists the stored subjects. A tap stores the subject's id in mSubjectId and shows its name.
     * Closing the dialog without a tap keeps the earlier choice.
     */
    private void showSubjectDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final Dialog dialog = new Dialog(AddDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_subjects);
        dialog.getWindow().setLayout(displayMetrics.widthPixels / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewLebel = dialog.findViewById(R.id.dialog_box_subjects_textView_title);

        // An empty list still opens the dialog; only the title changes.
        if(mSubjectBeanList.isEmpty()){
            textViewLebel.setText("Subject list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_subjects_listView);

        SubjectAdapter subjectAdapter = new SubjectAdapter(AddDocumentActivity.this, mSubjectBeanList);
        listView.setAdapter(subjectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSubjectId = mSubjectBeanList.get(position).getId();
                mEditTextSubject.setText(mSubjectBeanList.get(position).getSubject());

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads the subjects for the chosen class and school, then opens the subject dialog. It runs
     * only while mSubjectBeanList is empty.
     */
    private void callSubject() {

        mProgressDialog.setMessage("Loading subjects...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("class_id", mClassId);
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("school_id", ""));

        mApiRequest.getPostResponse(AddDocumentActivity.this, params,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlSubjects(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("subjectList");
                                // Cleared before refilling, so fetching again never adds
                                // duplicates.
                                mSubjectBeanList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                    SubjectBean subjectBean = new SubjectBean();
                                    subjectBean.setId(jsonChildObject.getString("id"));
                                    subjectBean.setSubject(jsonChildObject.getString("subject_longname"));
                                    mSubjectBeanList.add(subjectBean);
                                }

                                // Opened even when the array is empty, in which case the dialog
                                // title reports that no list was found.
                                showSubjectDialog();

                            } else {
                                // Any other status shows the server's msg text and opens no
                                // dialog.
                                Toast.makeText(AddDocumentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
     * Lists the stored curricula. A tap stores the curriculum id in mCurriculumId and shows its
     * name in the curriculum field.
     */
    private void showCurriculumDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final Dialog dialog = new Dialog(AddDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_curriculum);
        dialog.getWindow().setLayout(displayMetrics.widthPixels / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewLebel = dialog.findViewById(R.id.dialog_box_curriculum_textView_title);

        if(mCurriculumBeanList.isEmpty()){
            textViewLebel.setText("Curriculum list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_curriculum_listView);

        CurriculumAdapter curriculumAdapter = new CurriculumAdapter(AddDocumentActivity.this, mCurriculumBeanList);
        listView.setAdapter(curriculumAdapter);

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
     * Loads the curricula for the teacher, school, class and class group, and always replaces the
     * stored list before the dialog opens.
     */
    private void callCurriculumApi() {

        mProgressDialog.setMessage("Loading curriculum...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        // The teacher id is sent under the key teacherid here, while callStudentsApi sends it as
        // teacher_id.
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("teacher_id", ""));
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("school_id", ""));
        params.put("class_id", mClassId);
        params.put("class_group", mClassGroup);

        mApiRequest.getPostResponse(AddDocumentActivity.this, params,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurriculum(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        // A null response is skipped without any message. The progress dialog is
                        // already closed.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("curriculumList");
                                    mCurriculumBeanList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                        CurriculumBean curriculumBean = new CurriculumBean();
                                        curriculumBean.setId(jsonChildObject.getString("id"));
                                        curriculumBean.setName(jsonChildObject.getString("curriculum_name"));
                                        mCurriculumBeanList.add(curriculumBean);
                                    }

                                    showCurriculumDialog();

                                } else {
                                    Toast.makeText(AddDocumentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
     * Loads the classes for the school and branch stored in preferences, then opens the class
     * dialog.
     */
    private void callMasterClass() {

        mProgressDialog.setMessage("Loading class...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("school_id", ""));
        params.put("branch_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("branch_id", ""));

        mApiRequest.getPostResponse(AddDocumentActivity.this, params, Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlMasterClass(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "yes" shows nothing and leaves the stored list
                        // unchanged.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("class_List");
                            mMasterClassBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                MasterClassBean classBean = new MasterClassBean();
                                classBean.setId(jsonChildObject.getString("id"));
                                classBean.setClassName(jsonChildObject.getString("class_name"));
                                // The class group is kept on each bean because choosing a class
                                // copies it into mClassGroup, which drives the later branches.
                                classBean.setClassGroup(jsonChildObject.getString("class_group"));
                                mMasterClassBeanList.add(classBean);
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
     * Lists the stored classes. Choosing one resets every dependent choice and switches which
     * fields are visible for the class group.
     */
    private void showClassDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final Dialog dialog = new Dialog(AddDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class);
        dialog.getWindow().setLayout(displayMetrics.widthPixels / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewLebel = dialog.findViewById(R.id.dialog_box_class_textView_title);

        if(mMasterClassBeanList.isEmpty()){
            textViewLebel.setText("Class list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_class_listView);

        MasterClassAdapter classAdapter = new MasterClassAdapter(AddDocumentActivity.this, mMasterClassBeanList);
        listView.setAdapter(classAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Subject, curriculum, section and students all belong to the previous class, so
                // their text, ids and lists are cleared before the new class is applied.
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

                // These values feed the section, subject, curriculum and student requests and the
                // upload.
                mClassId = mMasterClassBeanList.get(position).getId();
                mClassGroup = mMasterClassBeanList.get(position).getClassGroup();
                mEditTextClass.setText(mMasterClassBeanList.get(position).getClassName().trim());

                // Group "1" has no section field. callStudentsApi also sends an empty section for
                // it.
                if (mClassGroup.equalsIgnoreCase("1")) {
                    mEditTextSection.setVisibility(View.GONE);
                    mTextViewSection.setVisibility(View.GONE);
                } else {
                    mEditTextSection.setVisibility(View.VISIBLE);
                    mTextViewSection.setVisibility(View.VISIBLE);
                }

                // Groups "1" and "2" show curriculum in place of subject, matching the Publish
                // checks in onClick.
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
     * Loads the sections of the chosen class, using class_id as the only parameter, and opens the
     * section dialog on success.
     */
    private void callMasterSection() {

        mProgressDialog.setMessage("Loading section...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("class_id", mClassId);

        mApiRequest.getPostResponse(AddDocumentActivity.this, params, Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlMasterSection(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            // The list is replaced on every call, because onClick requests
                            // sections on each tap.
                            JSONArray jsonArray = jsonObject.getJSONArray("section_List");
                            mMasterSectionBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                                MasterSectionBean sectionBean = new MasterSectionBean();
                                sectionBean.setId(jsonChildObject.getString("id"));
                                sectionBean.setSectionName(jsonChildObject.getString("section_name"));
                                mMasterSectionBeanList.add(sectionBean);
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
     * Lists the stored sections and stores the chosen id in mSectionId.
     */
    private void showSectionDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        final Dialog dialog = new Dialog(AddDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_section);
        dialog.getWindow().setLayout(displayMetrics.widthPixels / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewLebel = dialog.findViewById(R.id.dialog_box_section_textView_title);

        if(mMasterSectionBeanList.isEmpty()){
            textViewLebel.setText("Section list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_section_listView);

        MasterSectionAdapter sectionAdapter = new MasterSectionAdapter(AddDocumentActivity.this, mMasterSectionBeanList);
        listView.setAdapter(sectionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The student list depends on the section, so a new section clears it and the next
                // students tap fetches it again.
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
     * Loads the students for the school, year, class, section and teacher, and opens the student
     * dialog when any are returned.
     */
    private void callStudentsApi() {

        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("school_id", ""));
        // The year sent here is the current_year preference, not the mCurrentYearId fetched by
        // callCurrentYearId.
        params.put("acyear", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("current_year", ""));
        params.put("classid", mClassId);

        // Group "1" classes have no section, so an empty section id is sent.
        if (mClassGroup.equalsIgnoreCase("1")) {
            params.put("sectionid", "");
        } else {
            params.put("sectionid", mSectionId);
        }

        params.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(this)
                .getString("teacher_id", ""));

        mApiRequest.getPostResponse(AddDocumentActivity.this, params, Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlAssignmentStudents(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("Studentlist");

                        mStudentBeanList.clear();

                        // An empty array shows a toast instead of a dialog. The list stays empty,
                        // so the next tap asks the server again.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                StudentBean studentBean = new StudentBean();
                                studentBean.setId(jsonObject1.getString("id"));
                                studentBean.setName(jsonObject1.getString("std_name"));
                                studentBean.setRollNumber(jsonObject1.getString("roll_no"));
                                mStudentBeanList.add(studentBean);
                            }

                            showStudentDialog();
                        } else {
                            Toast.makeText(AddDocumentActivity.this, "Student list not found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        mDisplayAlert.ShowAlert(AddDocumentActivity.this, "oops!", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Unlike the other loaders, a parse error here also shows an alert to the
                    // user.
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(AddDocumentActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Checks the chosen file's size, builds the multipart request from the form fields, the ids
     * and the file, and posts it. The screen closes only on a "success" reply.
     */
    private void callDocument() {

        mProgressDialog.setMessage("Uploading Document...");
        // The progress dialog cannot be cancelled, so the user cannot dismiss it while the upload
        // is running.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // fileName is non-null here because Next on step 1 requires it.
        File uploadFile = new File(fileName);
        boolean isAllow = false;

        // The number returned for the file is parsed as an int and must be under 20. For example,
        // 20 is rejected and 19 is allowed.
        if (Integer.parseInt(Config.getFileSizeMegaBytes(uploadFile)) >= 20) {
            Toast.makeText(AddDocumentActivity.this, "Document file size should be less than 20MB", Toast.LENGTH_LONG).show();
        } else {
            isAllow = true;
        }

        if (isAllow) {
            RequestParams rp = new RequestParams();
            rp.put("title", mEditTextTitle.getText().toString().trim());
            rp.put("description", mEditTextMessage.getText().toString().trim());
            rp.put("deadline_fromdate", mDeadlineFromDate);
            rp.put("deadline_todate", mDeadlineToDate);

            // send_to is "1" for all and "2" for chosen students. If neither button is checked,
            // the request is sent as if all were chosen.
            if (mRadioButtonAll.isChecked()) {
                rp.put("send_to", "1");
                rp.put("student_id", "");
            } else if (mRadioButtonIndividual.isChecked()) {
                rp.put("send_to", "2");
                rp.put("student_id", stringBuilderPresent);
            } else {
                rp.put("send_to", "1");
                rp.put("student_id", "");
            }

            // Both subject and curriculum are sent. The one the class group does not use holds an
            // empty string after the class choice resets it.
            rp.put("subject", mSubjectId);
            rp.put("class_id", mClassId);
            rp.put("section_id", mSectionId);
            rp.put("type", "3");
            rp.put("year_id", mCurrentYearId);
            rp.put("school_id", PreferenceManager.getDefaultSharedPreferences(AddDocumentActivity.this)
                    .getString("school_id", ""));
            rp.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AddDocumentActivity.this)
                    .getString("teacher_id", ""));
            rp.put("extension", mFileExtension);
            rp.put("curriculum_id", mCurriculumId);

            // RequestParams throws FileNotFoundException for a missing file. The progress dialog
            // is closed and nothing is sent.
            try {
                rp.put("image", uploadFile);
            } catch (FileNotFoundException e) {
                Toast.makeText(AddDocumentActivity.this, "file not found!!!", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                return;
            }

            rp.put("flash_audio", "");

            // The timeout is in milliseconds, so 100000 is 100 seconds.
            client.setTimeout(100000);
            client.post(Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAddAssignment(), rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mProgressDialog.dismiss();
                    // Any HTTP failure shows the same generic server alert.
                    mDisplayAlert.ShowAlert(AddDocumentActivity.this, "oops!", "Something went wrong at server side, try later");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    mProgressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only "success" closes the screen. Any other status, or a parse error,
                        // closes the progress dialog and keeps the form as it was.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AddDocumentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Reached when the size check above fails. The progress dialog was shown before that
            // check, so it is closed here.
            mProgressDialog.dismiss();
            Toast.makeText(AddDocumentActivity.this, "Please check your file size should be less than 20MB", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the result of the document picker. Any exception inside, such as one raised when
     * data is null, is caught and sets fileName back to null, so step 1 then asks for a file
     * again.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only request code 104 with RESULT_OK is handled. A cancelled picker leaves the
            // earlier choice as it was.
            if (requestCode == 104 && resultCode == RESULT_OK) {

                // key holds the file path, name the text shown for the file and type the
                // extension.
                String key = data.getStringExtra("key");
                String name = data.getStringExtra("name");
                String type = data.getStringExtra("type");

                // A non-empty key replaces the current choice and shows the file info block in
                // place of the default image.
                if (key != null) {
                    if (!key.isEmpty()) {
                        System.out.println(key);
                        fileName = key;
                        if (type != null) {
                            // All dots are removed, so ".pdf" becomes "pdf" both for display and
                            // for the extension parameter.
                            mFileExtension = type.replace(".", "");
                            mTextViewFileType.setText("File Type: " + type.replace(".", ""));
                        }
                        mTextViewFileName.setText(name);
                        mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                        imageViewDefault.setVisibility(View.GONE);
                    } else {
                        // An empty key keeps any earlier choice; the info block is shown only if
                        // one exists.
                        if (fileName != null) {
                            mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                            imageViewDefault.setVisibility(View.GONE);
                        } else {
                            mLinearLayoutFileInfo.setVisibility(View.GONE);
                            imageViewDefault.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A missing key is handled the same way as an empty one.
                    if (fileName != null) {
                        mLinearLayoutFileInfo.setVisibility(View.VISIBLE);
                        imageViewDefault.setVisibility(View.GONE);
                    } else {
                        mLinearLayoutFileInfo.setVisibility(View.GONE);
                        imageViewDefault.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            fileName = null;
        }
    }

    /**
     * Both the system back button and the Up arrow come here, so leaving the form always asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(AddDocumentActivity.this, R.style.RightButtonsDialog);
        dialog.setMessage("Are you sure you want to discard?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Ends the screen. Nothing entered on the form is kept.
                finish();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes only the dialog, so the user stays on the form.
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }
}
