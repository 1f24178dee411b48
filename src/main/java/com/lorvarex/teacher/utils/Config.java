package com.lorvarex.teacher.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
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
            InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = null ;
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return cipherText ;
    }

    //decrypting the message
    public static String decryptMsg(byte[] cipherText , SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        Cipher cipher = null ;
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        String decryptString = new String(cipher.doFinal(cipherText), "UTF-8");
        return decryptString ;
    }

    public static String encrypt(final String plainText,final String SECRET_KEY) throws Exception {
        try {
            SecretKeySpec skc = new SecretKeySpec(SECRET_KEY.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, skc);
            byte[] cipherText = cipher.doFinal(plainText.getBytes());
            return new String(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    public static String decrypt(final String encrypted,final String SECRET_KEY) throws Exception {
        try {
            SecretKeySpec skc = new SecretKeySpec(SECRET_KEY.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, skc);
            byte[] decrypted = cipher.doFinal(encrypted.getBytes());
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    public static String getFileSizeMegaBytes(File file) {
        return "" + file.length() / (1024 * 1024);
    }

    public static String getFileSizeKiloBytes(File file) {
        return file.length() / 1024 + "  KB";
    }

    public static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }
}
