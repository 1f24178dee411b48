/*
 * Receives Firebase Cloud Messaging callbacks and turns them into system notifications. A new
 * token is saved in default shared preferences under "gcm_id" and announced through a local
 * "registrationComplete" broadcast. An incoming message can yield up to two notifications: one
 * from its notification part, and one from its data part, whose "message" entry must be a JSON
 * string holding "message" and "type". sendNotification picks the screen a tap opens from the
 * stored login state and the type, then posts with a time-based id so notifications don't replace
 * each other.
 */
package com.lorvarex.teacher.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.HomePageActivity;
import com.lorvarex.teacher.activities.LoginActivity;
import com.lorvarex.teacher.activities.NotificationActivity;
import com.lorvarex.teacher.activities.VisitorActivity;
import com.lorvarex.teacher.utils.Config;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        storeRegIdInPref(token);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers registered with LocalBroadcastManager for this action read the token from the
        // "token" extra.
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    // Storing the new registration token under gcm_id
    private void storeRegIdInPref(String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply writes to disk in the background, but the new value is readable from these
        // preferences at once.
        sp.edit().putString("gcm_id", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if(remoteMessage.getNotification() != null) {
            // The notification part carries no type, so an empty string is passed and a logged-in
            // tap opens NotificationActivity.
            sendNotification(remoteMessage.getNotification().getBody(),"");
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                // A missing "message" entry, text that isn't JSON, or a payload lacking "message"
                // or "type" throws here or just below and is only logged, so the data part then
                // shows no notification.
                String data = remoteMessage.getData().get("message");
                JSONObject payload = new JSONObject(data);
                String message = payload.getString("message");
                String type = payload.getString("type");
                sendNotification(message,type);
            } catch (Exception e) {
                Log.e("Exception: ", e.getMessage());
            }
        }

    }

    private void sendNotification(String notificationMessage,String type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The tap opens a two-activity stack with HomePageActivity below the chosen target, so
        // Back from the target goes to the home page.
        Intent mainIntent = new Intent(MyFirebaseMessagingService.this, HomePageActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent notificationIntent;
        // No "is_logged_in" key, or any value other than "true", sends the tap to LoginActivity;
        // only "true" opens VisitorActivity for a type equal to "visitor" in any letter case, or
        // NotificationActivity for every other type.
        if(!sp.contains("is_logged_in")) {
            notificationIntent = new Intent(this, LoginActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if(sp.getString("is_logged_in","").equals("true")) {
            if(type.equalsIgnoreCase("visitor")) {
                notificationIntent = new Intent(this, VisitorActivity.class);
            } else {
                notificationIntent = new Intent(this, NotificationActivity.class);
            }
        } else {
            notificationIntent = new Intent(this, LoginActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The request code comes from the current time cast to int, so each notification gets its
        // own PendingIntent instead of sharing one; FLAG_ONE_SHOT lets it fire once.
        PendingIntent contentIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(), new Intent[] {mainIntent, notificationIntent},
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Creating a notification channel to show in notification panel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    Config.CHANNEL_ID, getString(R.string.channel_name), importance);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, Config.CHANNEL_ID)
                .setLargeIcon(icon) // app icon
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.parseColor("#FF9146"))
                .setContentTitle("NPS - Teacher")
                .setContentText(notificationMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setAutoCancel(true).setContentIntent(contentIntent);
        Notification notification;
        // On Jelly Bean and later the builder is given high priority before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = buildForJellyBean(mBuilder);

        } else {
            notification = mBuilder.getNotification();
        }
        // These assignments overwrite the defaults, flags and lights the builder set on the built
        // Notification; auto-cancel is set again in the flags so a tap still clears it.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.vibrate = new long[] { 0, 100, 200, 300 };
        notification.ledARGB = 0xffffec85;
        notification.ledOnMS = 200;
        notification.ledOffMS = 3000;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id is the time in milliseconds cast to int, so notifications posted in different
            // milliseconds show separately.
            notificationManager.notify((int)(System.currentTimeMillis()), notification);
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildForJellyBean(NotificationCompat.Builder mBuilder) {
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return mBuilder.build();
    }
}
