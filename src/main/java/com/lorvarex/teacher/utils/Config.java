/*
 * Shared constants and static helpers: request codes, the notification channel id, 12-hour time
 * formatting, a date order check, file size labels, copying a content Uri into a file, and AES-GCM
 * encryption. encryptMsg and decryptMsg work with a raw SecretKey and bytes laid out as IV then
 * cipher text; encrypt and decrypt derive the key from a password with PBKDF2 and pass salt, IV
 * and cipher text around as one Base64 string. Each pair only reads the layout its partner writes.
 */
package com.lorvarex.teacher.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Config {

    public static final String SECRET_KEY = "testKey";

    //Notification Channel ID
    public static final String CHANNEL_ID = "nps_acadamis_01";
    //For Speech to text
    public final static int REQ_CODE_SPEECH_INPUT = 100;
    //For Image
    public static final int REQUEST_IMAGE = 101;

    public static int RESULT_LOAD_IMAGE = 102;
    public static final int REQUEST_EXTERNAL_STORAGE = 103;
    // document request code
    public static final int REQUEST_DOCUMENT = 104;
    public static final int REQUEST_VIDEO = 105;

    public static final int REQUEST_CODE = 999;
    
    /**
     * Expects hrs from 0 to 23: 0 and 5 give "12:05 AM", 12 and 30 give "12:30 PM", 15 and 7 give
     * "3:07 PM". Minutes below 10 get a leading zero; hours do not.
     */
    public static String get12HFormat(int hrs, int min) {
        int hours = hrs;
        String AM_PM ;
        if(hours > 12){
            hours -= 12;
            AM_PM = "PM";
        }
        else if(hours == 0){
            hours += 12;
            AM_PM = "AM";
        }
        else if(hours == 12){
            AM_PM = "PM";
        }
        else{
            AM_PM = "AM";
        }

        String minute = min<10?("0"+min):String.valueOf(min);
        return String.valueOf(hours)+":"+minute + " "+AM_PM;
    }

    /**
     * True when endTime is on or after startTime, so equal times count as after.
     */
    public static boolean isTimeAfter(Date startTime, Date endTime) {
        if(endTime.before(startTime)) {
            return false;
        } else {
            return true;
        }
    }

    //Generation of SecretKey
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256);
        return keyGen.generateKey();
    }

    //encrypt message
    public static byte[] encryptMsg(String message , SecretKey secret) throws  NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException {
        // A fresh 12-byte IV per call; doFinal appends the 128-bit tag to the cipher text.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(128, iv));
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        // the random IV goes before the cipher text, where decryptMsg reads it
        return ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
    }

    //decrypting the message
    public static String decryptMsg(byte[] cipherText , SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV and the rest is cipher text plus tag; a wrong key or
        // altered bytes make doFinal throw AEADBadTagException, a kind of BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secret, new GCMParameterSpec(128, cipherText, 0, 12));
        return new String(cipher.doFinal(cipherText, 12, cipherText.length - 12), "UTF-8");
    }

    /**
     * The parameter SECRET_KEY shadows the class constant, so the password is whatever the caller
     * passes.
     */
    public static String encrypt(final String plainText,final String SECRET_KEY) throws Exception {
        try {
            // The 16-byte salt plus the 12-byte IV make the 28-byte header that decrypt skips.
            byte[] salt = new byte[16], iv = new byte[12];
            new SecureRandom().nextBytes(salt);
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(SECRET_KEY, salt), new GCMParameterSpec(128, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            // salt, IV and cipher text as Base64 text, which decrypt reads back
            return Base64.encodeToString(ByteBuffer.allocate(28 + cipherText.length).put(salt).put(iv).put(cipherText).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    public static String decrypt(final String encrypted,final String SECRET_KEY) throws Exception {
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Salt from bytes 0 to 15 and IV from 16 to 27 rebuild the same key and nonce; input
            // shorter than 28 bytes fails.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(SECRET_KEY, Arrays.copyOf(data, 16)), new GCMParameterSpec(128, data, 16, 12));
            byte[] decrypted = cipher.doFinal(data, 28, data.length - 28);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    // AES key derived from the password and its salt
    private static SecretKey passwordKey(String password, byte[] salt) throws Exception {
        // 10,000 iterations of PBKDF2 with HMAC-SHA1 yield a 256-bit key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    public static String getFileSizeMegaBytes(File file) {
        // Whole mebibytes only and no unit: 1,572,864 bytes gives "1".
        return "" + file.length() / (1024 * 1024);
    }

    public static String getFileSizeKiloBytes(File file) {
        return file.length() / 1024 + "  KB";
    }

    public static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }

    // Copies what a content Uri holds into the file, for uploads that need a file to send.
    public static void copyToFile(Context context, Uri uri, File file) throws IOException {
        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
