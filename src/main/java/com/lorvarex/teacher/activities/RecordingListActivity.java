/*
 * Lists the audio files found in the NPSFlashCard/Audios folder on external storage and returns a
 * chosen file name to the activity that started it. onCreate reads an optional type extra, which
 * is passed on to RecordingAdapter, and fetchRecordings then builds Recording objects from the
 * directory listing. deleteRecord and applyAudio take a position in recordingArraylist: deleting
 * reloads the list, and applying stores the name and leaves through onBackPressed. onBackPressed
 * sets RESULT_OK with the stored name under the key extra, which is empty when nothing was
 * applied.
 */
package com.lorvarex.teacher.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.RecordingAdapter;
import com.lorvarex.teacher.model.Recording;

import java.io.File;
import java.util.ArrayList;

public class RecordingListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerViewRecordings;
    private ArrayList<Recording> recordingArraylist;
    private TextView textViewNoRecordings;
    private RecordingAdapter recordingAdapter;
    /**
     * Name returned to the caller on back; it stays empty unless applyAudio ran.
     */
    private String mFilename = "";
    /**
     * Starts as an empty string, so the adapter gets an empty string rather than null when the
     * starting intent has no type extra.
     */
    private String mType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_list);
        initializeViews();

        if (getIntent().getStringExtra("type")!=null){
            mType = getIntent().getStringExtra("type");
        }
        fetchRecordings();
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Recording List");
        recyclerViewRecordings = findViewById(R.id.recyclerViewRecordings);
        recyclerViewRecordings.setLayoutManager(new LinearLayoutManager(RecordingListActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerViewRecordings.setHasFixedSize(true);
        textViewNoRecordings = findViewById(R.id.textViewNoRecordings);
        recordingArraylist=new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    private void fetchRecordings() {
        File fileSD = Environment.getExternalStorageDirectory();
        String root = fileSD.getAbsolutePath() + "/" + "NPSFlashCard/Audios";
        File myDir = new File(root);
        // listFiles returns null when the folder is missing or cannot be read, which shows the
        // empty-state text; an existing empty folder gives a zero-length array and shows an empty
        // list instead.
        File[] files = myDir.listFiles();
        if (files != null) {
            recordingArraylist.clear();
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
                String strName = files[i].getName();
                String strPath = fileSD.getAbsolutePath() + "/" + "NPSFlashCard/Audios/" + strName;
                // Each Recording starts with its flag set to false; for a file named a.mp3 the
                // path is the storage root followed by /NPSFlashCard/Audios/a.mp3.
                Recording recording = new Recording(strPath, strName, false);

                recordingArraylist.add(recording);
            }
            textViewNoRecordings.setVisibility(View.GONE);
            recyclerViewRecordings.setVisibility(View.VISIBLE);
            setAdaptertoRecyclerView();
        } else {
            textViewNoRecordings.setVisibility(View.VISIBLE);
            recyclerViewRecordings.setVisibility(View.GONE);
        }
    }


    public void deleteRecord(int adapterPosition) {
        // Rebuilds the path from the file name instead of using the Recording's stored path; both
        // point into the same folder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "NPSFlashCard/Audios/" + recordingArraylist.get(adapterPosition).getFileName();
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(RecordingListActivity.this, "File deleted", Toast.LENGTH_LONG).show();
                // Reloading the directory refills the list and creates a new adapter, so the
                // deleted file drops out of view.
                fetchRecordings();
            }
            else{
                Toast.makeText(RecordingListActivity.this, "File not deleted", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(RecordingListActivity.this, "File not exist", Toast.LENGTH_LONG).show();
        }
    }

    public void applyAudio(int adapterPosition) {
        mFilename = recordingArraylist.get(adapterPosition).getFileName();
        onBackPressed();
    }

    private void setAdaptertoRecyclerView() {
        recordingAdapter = new RecordingAdapter(RecordingListActivity.this,recordingArraylist,RecordingListActivity.this,mType);
        recyclerViewRecordings.setAdapter(recordingAdapter);
    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent as the result, so the caller also gets back any extras it
        // sent, such as type.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("key",mFilename);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

}
