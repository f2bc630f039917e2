/*
 * Computes MD5 digests as 32-character lowercase hexadecimal strings from four sources: a content
 * Uri, a file path, a compressed Bitmap or a byte array. Every method turns the digest into a
 * positive BigInteger, prints it in base 16 and left-pads it with zeros. Each returns an empty
 * string when any exception occurs, so callers must treat "" as failure.
 */
package com.community.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

    public static String calculateMD5(Context context, Uri fileUri) {
        InputStream     fis = null;

        // Create an MD5 Digest
        try {
                // The do-while(false) runs its body exactly once; the return inside leaves before
                // the loop condition is reached.
                do {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
    
                    byte[]  buffer = new byte[8192];
                    int     read;
    
                    // The stream is opened through the ContentResolver, so content and file Uris
                    // are both accepted. The finally block closes it on success and on failure.
                    fis = context.getContentResolver().openInputStream(fileUri);
                    
                    while((read = fis.read(buffer)) != -1)
                        digest.update(buffer, 0, read);
    
                    // Signum 1 keeps a digest whose first byte is 0x80 or above from turning
                    // negative. toString(16) drops leading zeros, so a digest starting with byte
                    // 0x0f gives 31 digits and one zero is prepended.
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    String      md5     = bigInt.toString(16);
    
                    while(md5.length() < 32)
                        md5 = "0" + md5; // Zero pad to 32 chars
    
                    return md5; // lower case
                } while(false);
        }
        catch(Exception ex) {
            return "";
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
    }
    
    public static String calculateMD5(String filename) {
        FileInputStream     fis = null;

        // Create an MD5 Digest
        try {
                do {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
    
                    byte[]  buffer = new byte[8192];
                    int     read;
    
                    // Reads the path in 8192-byte chunks, so large files are hashed without
                    // loading them whole.
                    fis = new FileInputStream(filename);
                    
                    while((read = fis.read(buffer)) != -1)
                        digest.update(buffer, 0, read);
    
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    String      md5     = bigInt.toString(16);
    
                    while(md5.length() < 32)
                        md5 = "0" + md5; // Zero pad to 32 chars
    
                    return md5; // lower case
                } while(false);
        }
        catch(Exception ex) {
            return "";
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
    }
    
    public static String getBmpMD5(Bitmap b, Bitmap.CompressFormat format, int quality){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // The hash covers the compressed bytes, not the pixels, so the same Bitmap gives
            // different results for different formats or quality values.
            b.compress(format, quality, baos);
            byte[] appicon = baos.toByteArray();  
            // Create MD5 Hash  
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");  
            digest.update(appicon);  

             BigInteger bigInt = new BigInteger(1, digest.digest());
             String      md5     = bigInt.toString(16);

             while(md5.length() < 32)
                 md5 = "0" + md5; // Zero pad to 32 chars

             return md5; // lower case
        } catch (Exception e) {
            return "";
        }  
    }
    
    public static String getByteMD5(byte[] bInput){
        try {

            // Create MD5 Hash  
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");  
            digest.update(bInput);  

             BigInteger bigInt = new BigInteger(1, digest.digest());
             String      md5     = bigInt.toString(16);

             while(md5.length() < 32)
                 md5 = "0" + md5; // Zero pad to 32 chars

             return md5; // lower case
        } catch (Exception e) {
            return "";
        }  
    }
}
