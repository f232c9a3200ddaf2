/*
 * Provides AES encryption and decryption of bytes and Base64 strings, with the key taken from
 * NetworkDataProtectionKey.get() whenever an object is built. The constructor loads the key, and
 * then init builds one encrypting and one decrypting cipher that all later calls share. The string
 * methods layer UTF-8 and Base64 over the byte methods, and every failure is printed and reported
 * as null.
 */
package com.evrania.sdk.sec;

import android.util.Base64;

import com.evrania.sdk.common.utils.R2Checker;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetworkDataProtection{

  /**
   * Starts empty and is replaced in the constructor before init reads it.
   */
  private String key = "";

  private Cipher encrypt;
  private Cipher decrypt;
  private SecretKeySpec skeySpec;

  private static volatile NetworkDataProtection instance;

  public static NetworkDataProtection getInstance(){
    // Builds a new object on every call, so the key is fetched and both ciphers are set up again
    // each time.
    return new NetworkDataProtection();
  }

  public NetworkDataProtection(){
    // The key must be loaded before init, because init turns its ASCII bytes into the AES key.
    key = NetworkDataProtectionKey.get();
    init();
  }

  private void init(){
    try {
      byte[] raw = key.getBytes("ASCII");
      skeySpec = new SecretKeySpec(raw, "AES");

      encrypt = Cipher.getInstance("AES");
      encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);

      decrypt = Cipher.getInstance("AES");
      decrypt.init(Cipher.DECRYPT_MODE, skeySpec);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public byte[] encrypt(byte[] data){
    byte[] result = null;
    if(data != null && data.length > 0){
      try{
        result = encrypt.doFinal(data);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return result;
  }

  public byte[] decrypt(byte[] raw, int offset, int len){
    byte[] result = null;
    // A len of zero or less gives null. An offset or len outside raw throws inside doFinal, is
    // caught, and also gives null.
    if(raw != null && len > 0){
      try{
        result = decrypt.doFinal(raw, offset, len);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return result;
  }

  public String encrypt_base64(String text){
    // Any text that R2Checker.isStringNullOrEmpty rejects returns null before any encoding.
    if(R2Checker.isStringNullOrEmpty(text)){
      return null;
    }

    String result_str = null;
    try{
      byte[] to_encrypt = text.getBytes("utf-8");
      byte[] result = encrypt(to_encrypt);
      if(result != null && result.length > 0){
        result_str = Base64.encodeToString(result, Base64.DEFAULT);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return result_str;
  }

  public String decrypt_base64(String text){
    if(R2Checker.isStringNullOrEmpty(text)){
      return null;
    }

    String result_str = null;
    try{
      byte[] raw = Base64.decode(text, Base64.DEFAULT);
      // Guards against an empty decode result, for example text that holds no Base64 characters,
      // before decrypting. Malformed Base64 throws instead, and the outer catch turns that into
      // null.
      if(raw != null && raw.length > 0){
        byte[] result = decrypt(raw, 0, raw.length);
        if(result != null && result.length > 0){
          result_str = new String(result, "utf-8");
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return result_str;
  }

}
