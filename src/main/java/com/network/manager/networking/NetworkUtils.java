/*
 * Static helpers shared by the networking code: a device identifier with fallbacks, stream
 * reading, digest and AES string encoding, connectivity and address queries, gzip packing of
 * request bodies and reflective invocation of callbacks. The methods hold no state of their own;
 * the only persistent state is the identifier kept in the SharedPreferences file named by LOG_TAG.
 * The digest and cipher helpers swallow or log their failures and hand back an empty string or
 * null instead of throwing, so callers must check the result, while executeCallback rethrows
 * lookup and callback failures. The hash helpers build their text through convertToBase64 and
 * convertToHex.
 */
package com.network.manager.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.ByteArrayEntity;

//-----------------------------------------------------------------------------
// Class: NetworkUtils
//
//
//-----------------------------------------------------------------------------
public class NetworkUtils
{
    public static final String AES = "AES";
    public static final String MD5Base64 = "MD5Base64";
    public static final String MD5Hex = "MD5Hex";
    public static final String SHA1Base64 = "SHA1Base64";

    private static final int MD5_DIGEST_LENGTH = 16;
    private static final int SHA1_DIGEST_LENGTH = 20; // SHA1 is 160 bits
    /**
     * Also names the SharedPreferences file that stores the generated identifier, so changing this
     * value makes getPhoneUDID lose the saved identifier and create a new one.
     */
    public static final String LOG_TAG = "NetworkUtils";

    //=========================================================================
    // Method: getPhoneUDID
    //
    //=========================================================================
    public static String getPhoneUDID(Context context) {
        // Tries sources in a fixed order and stops at the first usable one: telephony device id,
        // then the Wi-Fi MAC address, then ANDROID_ID, then a stored random UUID; a later source
        // is read only when the earlier ones give null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String udid = tm.getDeviceId();
        if (udid == null) {

            // no phone device installed

            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = manager.getConnectionInfo();

            udid = wifiInfo.getMacAddress();
            if (udid == null) {

                // no wifi card installed

                udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // some phones report this same id, so it is not unique

                if (udid == null || udid.equals("9774d56d682e549c")) {
                    // ANDROID_ID is rejected when it is missing or equals the listed constant; the
                    // fallback reads a UUID saved by an earlier call and only generates and stores
                    // one when none exists, so repeated calls return the same value.
                    SharedPreferences prefs = context.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE);
                    udid = prefs.getString("udid", null);
                    if (udid == null) {
                        udid = UUID.randomUUID().toString();
                        // commit() writes synchronously before returning, so the stored id is
                        // saved before it is handed back.
                        prefs.edit().putString("udid", udid).commit();
                    }
                }
            }
        }

        return udid;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: streamToBytes
    //
    //=========================================================================
    public static byte[] streamToBytes(InputStream is) {
        // Reads until end of stream in chunks of up to 1024 bytes, appending each chunk to an
        // in-memory buffer; the input stream itself is not closed here.
        final int bufferSize = 1024;

        byte[] byteData       = new byte[bufferSize];
        byte[] returnData     = null;
        int numberOfBytesRead = 0;
        int totalBytes        = 0;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            // read may return fewer bytes than requested, so only numberOfBytesRead bytes of each
            // chunk are copied.
            while ((numberOfBytesRead = is.read(byteData, 0, byteData.length)) != -1) {
                bytes.write(byteData, 0, numberOfBytesRead);
                totalBytes += numberOfBytesRead;
            }

            // An empty stream yields null rather than a zero-length array, so callers must handle
            // null.
            if (totalBytes > 0) {
                returnData = bytes.toByteArray();
            }

            bytes.close();
        }
        catch (IOException e) {
            // On a read error the bytes read so far are discarded and null is returned, because
            // returnData is only assigned after the loop ends.
            Log.e(LOG_TAG, "streamToBytes: read failed", e);
        }

        return returnData;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: streamToString
    //
    //=========================================================================
    public static String streamToString(InputStream is) {
        // Decodes the bytes with the platform default charset.
        return new String(NetworkUtils.streamToBytes(is));
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: hashSHA1Base64
    //
    //=========================================================================
    public static String hashSHA1Base64(String val) {
        String hash = "";

        try {
            // The text is encoded as ISO-8859-1 and update is given val.length() bytes of it; any
            // exception, including an unsupported encoding, leaves hash as the empty string.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(val.getBytes("iso-8859-1"), 0, val.length());

            // Base64.DEFAULT ends the text with a newline, and it is not trimmed here as it is in
            // hashAES.
            hash = NetworkUtils.convertToBase64(md.digest());
        }
        catch (Exception e) {
        }

        return hash;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: hashSHA1Base64Byte
    //
    //=========================================================================
    public static byte[] hashSHA1Base64Byte(String val) {
        // Same SHA-1 digest as hashSHA1Base64 but returned as the raw 20 bytes, or null on any
        // failure.
        byte[] digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(val.getBytes("iso-8859-1"), 0, val.length());

            digest = md.digest();
        }
        catch (Exception e) {
        }

        return digest;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: hashMD5Base64
    //
    //=========================================================================
    public static String hashMD5Base64(String val) {
        String hash = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(val.getBytes("iso-8859-1"), 0, val.length());

            hash = NetworkUtils.convertToHex(md.digest());
        }
        catch (Exception e) {
        }

        return hash;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: hashMD5Hex
    //
    //=========================================================================
    public static String hashMD5Hex(String val) {
        String hash = "";

        try {
            // Unlike the SHA-1 helpers this encodes with the platform default charset; the 16-byte
            // MD5 digest becomes 32 lowercase hex digits, or the empty string on failure.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes());

            hash = NetworkUtils.convertToHex(md.digest());
        }
        catch (Exception e) {
        }

        return hash;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: hashAES
    //
    //=========================================================================
    public static String hashAES(String val, String keyString) {
        String encrypted = "";

        try {
            // The key is the UTF-8 bytes of keyString used as is, so it must be 16, 24 or 32 bytes
            // long; any other length makes init throw, which is logged and yields the empty
            // string.
            byte[] key = keyString.getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            // operation mode

            Cipher cipher = Cipher.getInstance("AES");
            // The transformation names only the algorithm, so mode and padding come from the
            // provider default.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            // Must convert to base-64.

            String output = Base64.encodeToString(cipher.doFinal(val.getBytes("UTF-8")), Base64.DEFAULT);
            // trim drops the final newline that Base64.DEFAULT adds; line breaks inside long
            // output stay, because DEFAULT wraps every 76 characters.
            encrypted = output.trim();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "hashAES: encryption failed", e);
        }

        return encrypted;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: convertToBase64
    //
    //=========================================================================
    public static String convertToBase64(byte[] val) {
        // Output keeps the line wrapping and final newline of Base64.DEFAULT.
        return Base64.encodeToString(val, Base64.DEFAULT);
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: convertToHex
    //
    //=========================================================================
    public static String convertToHex(byte[] val) {
        // Writes two lowercase hex digits per byte, high nibble first; masking before the shift
        // avoids sign extension of negative bytes, so byte 0xA5 (-91) gives 0xA0 >> 4 = 10 -> 'a'
        // and 5 -> '5', that is "a5". An empty array gives the empty string.
        StringBuilder sb = new StringBuilder();

        for (byte b : val) {
            sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }

        return sb.toString();
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: networkAvailable
    //
    //=========================================================================
    public static boolean networkAvailable(Context ctx) {
        // Counts every network reported as CONNECTED or CONNECTING, so a network still connecting
        // already counts as available; when the manager returns no array the result is false and
        // nothing is logged.
        boolean retval        = false;
        int     numNetActive  = 0;

        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networks = mgr.getAllNetworkInfo();
        if (networks != null) {
            for (NetworkInfo info : networks) {
                NetworkInfo.State state = info.getState();

                if (state == NetworkInfo.State.CONNECTED ||
                    state == NetworkInfo.State.CONNECTING) {
                    ++numNetActive;
                }
            }

            Log.i(LOG_TAG, "networkAvailable: " + numNetActive + " networks active");
            retval = numNetActive > 0;
        }

        return retval;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: getActiveNetworkAddress
    //
    //=========================================================================
    public static String getActiveNetworkAddress(boolean useIPv4) {
        // Returns the first non-loopback address of the requested family met while walking
        // interfaces in enumeration order, or null when there is none or when any exception
        // occurs.
        String retval = null;

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing only changes IPv6 hex digits and zone names, so IPv6 results
                        // come back in upper case.
                        String sAddr = addr.getHostAddress().toUpperCase();

                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                retval = sAddr;
                                // This break leaves only the address loop; the retval check below
                                // ends the interface loop.
                                break;
                            }
                        }
                        else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone index suffix
                                // For example FE80::1%WLAN0 becomes FE80::1, and an address
                                // without '%' is kept whole.
                                retval = delim < 0 ? sAddr : sAddr.substring(0, delim);
                                break;
                            }
                        }
                    }
                }

                if (retval != null) {
                    break;
                }
            }
        } catch (Exception e) {}

        return retval;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: getAirplaneMode
    //
    //=========================================================================
    public static boolean getAirplaneMode(Context context) {
        boolean isEnabled = false;

        // A missing setting reads as 0, so the result is false unless the setting is present and
        // nonzero.
        int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        if (airplaneMode != 0) {
            isEnabled = true;
            Log.i(LOG_TAG, "getAirplaneMode: airplane mode is on");
        }

        return isEnabled;
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: createGZIPContent
    //
    //=========================================================================
    static public HttpEntity createGZIPContent(byte[] bytes) throws Exception {
        // Compresses the whole array in memory; close must run before toByteArray because it
        // finishes the gzip stream and writes its trailer, without which the body would be cut
        // short. The entity carries only the compressed bytes; no content type or encoding is set
        // on it here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(bytes);
        gzos.close();
        
        return new ByteArrayEntity(baos.toByteArray());
    }
    //-------------------------------------------------------------------------

    //=========================================================================
    // Method: executeCallback
    //
    //=========================================================================
    static public Object executeCallback(NetworkOperation op, Object receiver, String method, Object[] params, Class<?>[] paramTypes, Object defValue) throws Exception {

        Object returnValue = null;
        // Looks up a public method by name and exact parameter types on the receiver's runtime
        // class, so receiver must be non-null and paramTypes must name the declared types, not
        // subclasses of them.
        Class<?> receiverClass = receiver.getClass();

        try {
            Method m = receiverClass.getMethod(method, paramTypes);

            // wrap in a separate try block to differentiate callback exceptions

            try {
                // An InvocationTargetException means the invoked method itself threw; it is logged
                // with the inner exception's class and rethrown, while other invocation failures
                // such as access or argument errors are logged and replaced by defValue.
                returnValue = m.invoke(receiver, params);
            }

            catch (InvocationTargetException e3) {
                Log.e(LOG_TAG, op.api.apiName + ": api threw exception " + e3.getTargetException().getClass().getSimpleName() + " executing method '" + method + "' for " + receiver.getClass().getSimpleName(), e3);
                throw e3;
            }
            catch (Exception e2) {
                Log.e(LOG_TAG, op.api.apiName + ": threw exception " + e2.getClass().getSimpleName() + " executing method '" + method + "' for " + receiver.getClass().getSimpleName(), e2);
                returnValue = defValue;
            }
        } catch (NoSuchMethodException e) {
            // A missing method is logged and rethrown; op is only read for op.api.apiName in these
            // log messages.
            Log.e(LOG_TAG, op.api.apiName + ": unable to find method '" + method + "' for " + receiver.getClass().getSimpleName(), e);
            throw e;
        }

        return returnValue;
    }
    //-------------------------------------------------------------------------
}
