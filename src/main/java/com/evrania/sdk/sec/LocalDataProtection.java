/*
 * Encrypts and decrypts byte arrays and strings with AES, using one fixed key held in the class.
 * The constructor builds two ciphers, one for each direction, and every public method reuses them.
 * The string methods wrap the byte methods and add UTF-8 encoding and Base64 on top. Failures are
 * printed and come back as a null result instead of being thrown.
 */
package com.evrania.sdk.sec;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalDataProtection{


  private final String key = "YOUR_16BYTE_KEY_";

  private Cipher encrypt;
  private Cipher decrypt;
  private SecretKeySpec skeySpec;

  public LocalDataProtection(){
    init();
  }

  private void init(){
    try {
      // The key's ASCII bytes become the AES key, so their count sets the key size. If init fails,
      // the ciphers stay null, and later calls fall into their catch blocks and return null.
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
    // Null or empty input returns null without touching the cipher.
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
    // Only len is checked. Offset and len go straight to doFinal, so a range outside raw raises an
    // exception that is caught, and the method returns null.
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
    // Null or empty text and any failure both return null, so callers cannot tell these cases
    // apart.
    if(TextUtils.isEmpty(text)){
      return null;
    }

    String result_str = null;
    try{
      byte[] to_encrypt = text.getBytes("utf-8");
      byte[] result = encrypt(to_encrypt);
      if(result != null && result.length > 0){
        // DEFAULT output wraps long lines and ends with a newline. decrypt_base64 decodes with the
        // same flag.
        result_str = Base64.encodeToString(result, Base64.DEFAULT);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return result_str;
  }

  public String decrypt_base64(String text){
    if(TextUtils.isEmpty(text)){
      return null;
    }

    String result_str = null;
    try{
      byte[] raw = Base64.decode(text, Base64.DEFAULT);
      byte[] result = decrypt(raw, 0, raw.length);
      if(result != null && result.length > 0){
        result_str = new String(result, "utf-8");
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return result_str;
  }

}
