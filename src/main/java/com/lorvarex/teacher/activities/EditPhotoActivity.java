/*
 * Lets the teacher replace the profile photo. onCreate shows the current photo from the "path"
 * extra with Glide. The choose button opens the gallery, and onActivityResult copies the picked
 * image into a cache file kept in mFileImage. The upload button then sends that file with the
 * teacher id as a multipart POST through AsyncHttpClient. mFileImage is the only state shared
 * between picking and uploading, so upload only prompts for a photo until a pick has been copied.
 * A success reply returns RESULT_OK with extra "key" set to "ok" and closes the screen, while
 * other replies and failures show an alert and keep the screen open.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.Singleton;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import de.hdodenhof.circleimageview.CircleImageView;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the teacher's photo: shows the current one (extra "path"), picks an image from the
 * gallery and uploads it. On success it returns RESULT_OK with key "ok" so the profile reloads.
 */
public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private CircleImageView mImageView;
    private Button mButtonChoose;
    private Button mButtonUpload;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    /**
     * Null until a gallery pick has been copied. Later picks overwrite the same cache file.
     */
    private File mFileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the font interceptor before setContentView so this layout is inflated with the
        // default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_edit_photo);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Change Photo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mImageView = findViewById(R.id.activity_edit_photo_imageView);
        mButtonChoose = findViewById(R.id.activity_edit_photo_button_choose);
        mButtonUpload = findViewById(R.id.activity_edit_photo_button_upload);
        mButtonChoose.setOnClickListener(this);
        mButtonUpload.setOnClickListener(this);

        String mPath = getIntent().getStringExtra("path");
        // A missing or empty "path" leaves the image view as the layout defines it.
        if (mPath != null && !mPath.isEmpty()) {
            Glide.with(EditPhotoActivity.this).load(mPath).into(mImageView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_edit_photo_button_choose:
                // The picked image comes back in onActivityResult under Config.REQUEST_IMAGE.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, Config.REQUEST_IMAGE);
                break;
            case R.id.activity_edit_photo_button_upload:
                // Checked before the network, so an offline teacher who has not chosen a photo
                // still gets the choose prompt.
                if (mFileImage == null) {
                    Toast.makeText(EditPhotoActivity.this, "Please choose a photo", Toast.LENGTH_LONG).show();
                } else if (mCheckNetworkConnection.isNetworkAvailable(EditPhotoActivity.this)) {
                    uploadPhoto();
                } else {
                    mDisplayAlert.ShowAlert(EditPhotoActivity.this, "Network Error", "Please check your internet connection!");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves any earlier choice in mFileImage.
        if (requestCode == Config.REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // The picked image is copied into the cache, so the upload has a file to send.
            try {
                Uri selectedImage = data.getData();
                // The fixed name in getCacheDir means repeated picks reuse one file instead of
                // piling up copies.
                File file = new File(getCacheDir(), "photo.jpg");
                Config.copyToFile(this, selectedImage, file);
                // Assigned only after the copy returns, so a copy that throws leaves the previous
                // choice in place and only shows the exception text.
                mFileImage = file;
                // decodeFile reads the cached copy at full size to preview what will be uploaded.
                mImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void uploadPhoto() {
        mProgressDialog.setMessage("Uploading photo...");
        mProgressDialog.show();

        RequestParams rp = new RequestParams();
        // A missing teacher id is sent as an empty string.
        rp.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(EditPhotoActivity.this)
                .getString("teacher_id", ""));
        try {
            rp.put("image", mFileImage);
        } catch (java.io.FileNotFoundException e) {
            Toast.makeText(EditPhotoActivity.this, "file not found!!!", Toast.LENGTH_SHORT).show();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlEditPhoto(), rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(EditPhotoActivity.this, "oops!", "Unable to upload the photo, try later");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(EditPhotoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK, new Intent().putExtra("key", "ok"));
                        finish();
                    } else {
                        // If "msg" is absent, getString throws and the catch block's generic alert
                        // appears instead.
                        mDisplayAlert.ShowAlert(EditPhotoActivity.this, "oops!", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(EditPhotoActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }
        });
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
        // Wrapping the base context lets ViewPump apply the font configured in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
