/*
 * Lets the user pick a document from device storage. Once READ_EXTERNAL_STORAGE is granted,
 * showTabs adds four tabs and swaps a fresh fragment into the container for whichever tab is
 * selected. A fragment's adapter then calls chooseFile, which puts the file's path, name and type
 * on the result and closes the screen. The permission is checked in onCreate and requested if
 * missing. A denied or cancelled request ends the screen with a toast instead of building the
 * tabs.
 */
package com.lorvarex.teacher.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.fragments.DOCFragment;
import com.lorvarex.teacher.fragments.PDFFragment;
import com.lorvarex.teacher.fragments.PPTFragment;
import com.lorvarex.teacher.fragments.XLSFragment;
import com.lorvarex.teacher.utils.Config;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lists the device's documents in four tabs (PDF, Word, PowerPoint, Excel). The fragments scan the
 * storage as they are created, so the tabs are set up only once READ_EXTERNAL_STORAGE is granted.
 * A picked file goes back to AddDocumentActivity as extras "key" (path), "name" and "type" (the
 * dotted extension).
 */
public class DocumentActivity extends AppCompatActivity {

    /**
     * Empty until showTabs adds its tabs.
     */
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_document);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Choose Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTabLayout = findViewById(R.id.activity_document_tablayout);

        if (ActivityCompat.checkSelfPermission(DocumentActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showTabs();
        } else {
            // The answer arrives in onRequestPermissionsResult, which acts only on
            // Config.REQUEST_EXTERNAL_STORAGE, so the two codes must stay the same.
            ActivityCompat.requestPermissions(DocumentActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Config.REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs once per activity instance, from either onCreate or the permission callback. Calling it
     * a second time would add four more tabs and a second listener.
     */
    private void showTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText("PDF"));
        mTabLayout.addTab(mTabLayout.newTab().setText("WORD"));
        mTabLayout.addTab(mTabLayout.newTab().setText("PPT"));
        mTabLayout.addTab(mTabLayout.newTab().setText("EXCEL"));
        // The PDF fragment is placed directly because adding the first tab selects it before the
        // listener below is attached, so onTabSelected never fires for it.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_document_fragment_container, new PDFFragment()).commit();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs were added above. Each selection creates a
                // new fragment, so switching back to a tab runs its storage scan again.
                if (tab.getPosition() == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_document_fragment_container, new PDFFragment()).commit();
                } else if (tab.getPosition() == 1) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_document_fragment_container, new DOCFragment()).commit();
                } else if (tab.getPosition() == 2) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_document_fragment_container, new PPTFragment()).commit();
                } else if (tab.getPosition() == 3) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_document_fragment_container, new XLSFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab keeps its fragment and does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Config.REQUEST_EXTERNAL_STORAGE) {
            // An empty result means the request was interrupted, and it is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showTabs();
            } else {
                Toast.makeText(DocumentActivity.this, "Permission is necessary to choose document...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Called by the document adapters once the user confirms a file.
     */
    public void chooseFile(String filePath, String fileName, String fileType) {
        // The launching intent is reused as the result, so any extras it already carried go back
        // to the caller along with these three.
        Intent intent = getIntent();
        intent.putExtra("key", filePath);
        intent.putExtra("name", fileName);
        intent.putExtra("type", fileType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
}
