/*
 * Groups the parent app's static helpers: builders that turn call arguments into string maps of
 * form fields, and getJsonObject and getJsonObjects, which send such a map as a URL-encoded POST
 * body and parse the reply into a JSONObject. Alongside them are device helpers that decode Base64
 * images, read the app version, test whether a service is running, check or request runtime
 * permissions and ask for location settings. One static wake lock is shared: acquireWakeLock
 * creates and takes it, and releaseWakeLock lets it go, so the two calls must be paired. Apart
 * from that lock and the public fragment field, no method keeps state between calls.
 */
package com.dalbenia.childtrackingapp.parent.controller;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Main Controller */
public class MainController {
    /**
     * Log tag for the wake lock messages and the profile image log; the other log calls in this
     * class use their own literal tags.
     */
    private static final String TAG = "MAINCONTROLLER_TAG";

    /**
     * Request code handed to startResolutionForResult; the activity receives this value, 1, in
     * onActivityResult once the user closes the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;

    /**
     * The one lock that acquireWakeLock creates and reuses, and that releaseWakeLock releases.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Public and static, so it lives for the whole process and any class can assign or read it;
     * nothing in this class reads or clears it.
     */
    public static Fragment appCurrentFragment;

    /**
     * Decodes Base64 text to bytes and then to a Bitmap; DEFAULT mode accepts embedded line
     * breaks. BitmapFactory returns null when the bytes are not a supported image, and
     * Base64.decode throws IllegalArgumentException on bad padding, so callers must handle both
     * outcomes. A null string throws before decoding starts.
     */
    public static Bitmap getConvertedImage(String encoded) {

        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * Any exception, such as a missing power service, is printed and swallowed, so the caller gets
     * no signal that the lock was not taken.
     */
    public static void acquireWakeLock(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is created once and reused, so a second call finds it held and does not
            // acquire again. There is no timeout, so the lock stays held until releaseWakeLock.
            if(wakeLock == null) {
                // A partial lock keeps the CPU running while the screen and keyboard may turn off;
                // the tag names the lock in the system's wake lock diagnostics.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "attendanceApp:wakelock");
            }
            if(!wakeLock.isHeld()) {
                wakeLock.acquire();
                Log.d(TAG, "WAKELOCK ACQUIRED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when acquireWakeLock never ran or the lock is not held. The lock object stays
     * in the field, so the next acquireWakeLock reuses it rather than creating another.
     */
    public static void releaseWakeLock() {
        try {
            if(wakeLock != null) {
                if(wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.d(TAG, "WAKELOCK RELEASED");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Google Play services whether the device's location settings satisfy a high-accuracy
     * request and, if the user can change them, shows the system dialog over activity. The call
     * returns at once; the answer arrives later in the callback.
     */
    public static void displayLocationSettingsRequest(final Context context,
                                                      final Activity activity) {
        // A new client is built and connected on every call, and disconnected once the settings
        // check has answered.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The values 10000 ms and 5000 ms, that is 10 s and 5 s, only describe the request whose
        // settings are checked; no location updates are started here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was built only for this one check, so it is disconnected first,
                // whatever the outcome.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED is acted on; SUCCESS and every other code, including
                // settings that cannot be changed, fall through without any action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the settings dialog; if the intent cannot be sent, the
                            // exception is ignored, so no dialog appears and the caller is not
                            // told.
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {}
                        break;
                }
            }
        });
    }

    /**
     * location must be non-null because its coordinates are read directly. Coordinates become
     * their full double text, e.g. latitude 6.9271 gives "6.9271". A null code becomes the text
     * "null" through string concatenation, while a null empId stays null.
     */
    public static HashMap<String, String> getMarkAttendanceParams(String empId, Location location,
                                                                  String code) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("emp_id", empId);
        map.put("lat", ""+location.getLatitude());
        map.put("lon", ""+location.getLongitude());
        map.put("code", ""+code);

        return map;
    }

    /**
     * Sends the whole object as one field. toString gives compact JSON, which getJsonObject then
     * URL-encodes, so braces and quotes travel as %7B, %22 and so on.
     */
    public static HashMap<String, String> getStudentMarksParams(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        map.put("json_data", jsonObject.toString());
        return map;
    }

    /**
     * Numbers become decimal text; e.g. ownerCategory 2 and userId 15 are sent as owner_category=2
     * and user_id=15.
     */
    public static HashMap<String, String> getAvailableTicketsParams(int ownerCategory, int userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("owner_category", ""+ownerCategory);
        map.put("user_id", ""+userId);
        return map;
    }

    /**
     * Values are stored as given, without the ""+ used elsewhere, so a null argument stays null
     * and getJsonObject fails when it encodes it. The key here is userId, not user_id as in most
     * other builders; the server reads each key exactly as written.
     */
    public static HashMap<String, String> getDownloadPaysheetParams(String userId, String year, String month) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("year", year);
        map.put("month", month);
        return map;
    }

    public static HashMap<String, String> getAttendanceParams(int student_id, int status){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("student_id", ""+student_id);
        map.put("status", ""+status);
        return map;
    }

    /**
     * A null option turns into the text "null", not an absent field.
     */
    public static HashMap<String, String> getChildAppSettingsParams(int child, String option) {
        HashMap<String, String> map = new HashMap<>();
        map.put("child", ""+child);
        map.put("option", ""+option);
        return map;
    }

    public static HashMap<String, String> getChildParam(int child, String date){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("child", ""+child);
        map.put("date", ""+date);
        return map;
    }

    /**
     * The parent id goes under user_id. token is stored as given, so it must be non-null for
     * getJsonObject.
     */
    public static HashMap<String, String> getTokenParam(String token, int parent){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("user_id", ""+parent);
        return map;
    }

    public static HashMap<String, String> getExamDataParams(int student_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("student_id", ""+student_id);
        return map;
    }

    /**
     * The keys here are curr_pass and new_pass, while getPasswordChangingParams uses current_pass;
     * each builder must match its own endpoint.
     */
    public static HashMap<String, String> getUpdatePasswordParams(String curr_pass, String new_pass, int user_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("curr_pass", ""+curr_pass);
        map.put("new_pass", ""+new_pass);
        map.put("user_id", ""+user_id);
        return map;
    }

    public static HashMap<String, String> getParamForDownloadClassesAndStudents(int user_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        return map;
    }

    public static HashMap<String, String> getParamForDownloadingSubjects(int user_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        return map;
    }

    /**
     * from is a numeric id and to is text; both end up as strings, and a null msg or to becomes
     * "null".
     */
    public static HashMap<String, String> getChatParams(int chat_id, String msg, int from, String to){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("chat_id", ""+chat_id);
        map.put("msg", ""+msg);
        map.put("from", ""+from);
        map.put("to", ""+to);
        return map;
    }

    public static HashMap<String, String> getDownloadChatParams(int chat_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("chat_id", ""+chat_id);
        return map;
    }

    /**
     * Returns true only if every permission that a runtime request can grant here is granted: the
     * overlay permission never can, storage not from Android 13 on, and background location only
     * on Android 10, since from Android 11 a request that also names it is ignored whole (there
     * its place in the request names fine location again).
     * Otherwise it requests them with request code 1 and returns false. The answer arrives later
     * in the activity's onRequestPermissionsResult, not in this return value. The checked list
     * and the requested list must name the same permissions.
     */
    public static boolean checkPermissionGranted(Activity activity){
        // checkSelfPermission exists only from API 23 (M), hence this guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The && chain stops at the first denied permission, which sends control to the
            // request branch with the full list.
            if(activity.checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q || activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)){

                Log.i("v", "Permission is granted");
                return true;
            }else {
                Log.i("v", "Permission is revoked");
                // The array is sent whole each time, including the storage entries that the check
                // skips on Android 13 and later.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.VIBRATE, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA,
                                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.FOREGROUND_SERVICE,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.i("v","Permission is granted");
            return true;
        }
    }

    /* Method for Downloading attendance data within a date range */
    public static HashMap<String, String> getDownloadAttendanceDataParams(String emp_id, String from_date, String to_date){
        // The dates go out under the keys from and to exactly as passed, with no formatting and no
        // null conversion.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("emp_id", emp_id);
        map.put("from", from_date);
        map.put("to", to_date);
        return map;
    }

    /* Method for Downloading notes */
    public static HashMap<String, String> getDownloadNotesParams(int user_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        return map;
    }

    /* Method for Updating profile */
    public static HashMap<String, String> getUpdateProfileParams(int userId, String name, String contact,
                                                                 String pimage){
        // pimage must be non-null: the map entry would turn null into "null", but the Log.d call
        // below throws on a null message. The whole value is written to the log.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", ""+userId);
        map.put("name", ""+name);
        map.put("contact", ""+contact);
        map.put("pimage", ""+pimage);

        Log.d(TAG, pimage);

        return map;
    }

    /* Method for student-id only params */
    public static HashMap<String, String> getStudentIdParam(int student_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("student_id", ""+student_id);
        return map;
    }

    /* Method for refreshing data from the server */
    public static HashMap<String, String> getRefreshParams(int user_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        return map;
    }

    /* Method for Updating profile data */
    public static HashMap<String, String> getUpdateUserDataParams(int user_id, String fname, String lname,
                                              String add_no, String add_str, String add_city, int gender){
        // gender is an int sent as its decimal text; the text fields turn null into "null".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", "" + user_id);
        map.put("fname", ""+fname);
        map.put("lname", ""+lname);
        map.put("add_no", ""+add_no);
        map.put("add_str", ""+add_str);
        map.put("add_city", ""+add_city);
        map.put("gender", ""+gender);
        return map;
    }

    /* Method for checking new notes */
    public static HashMap<String, String> getCheckNewNoteParams(int user_id, int r_count){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        map.put("r_count", ""+r_count);
        return map;
    }

    public static String getAppVersion(Context context) {
        // Falls back to "N/A" only when the lookup throws; versionName itself can be null if the
        // manifest sets none, and that null is returned.
        String version = "N/A";

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /* Method for Signing into the app */
    public static HashMap<String, String> getSigninParams(String username, String password){
        // Both values are stored as given, so null stays null. getJsonObject URL-encodes them, so
        // a password containing & is sent as %26.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        return map;
    }

    public static HashMap<String, String> getRegisterKidsParams(String name, String contact, String mail,
                                                                int parentId, String shareType){
        // parentId goes under parent, the same key that getDownloadChildParams and
        // getSearchChildParams use. shareType passes through ""+, so null becomes "null".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("contact", contact);
        map.put("mail", mail);
        map.put("parent", ""+parentId);
        map.put("share_type", ""+shareType);
        return map;
    }

    public static HashMap<String, String> getDownloadChildParams(int parentId){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("parent", ""+parentId);
        return map;
    }

    public static HashMap<String, String> getSearchChildParams(int parentId, String name){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("parent", ""+parentId);
        map.put("name", ""+name);
        return map;
    }

    public static HashMap<String, String> getPasswordChangingParams(int user_id, String current_pass, String new_pass){
        // current_pass and new_pass are stored as given, unlike in getUpdatePasswordParams, which
        // turns null into "null".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", ""+user_id);
        map.put("current_pass", current_pass);
        map.put("new_pass", new_pass);
        return map;
    }

    public static HashMap<String, String> getProfileDataParams(int emp_id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("emp_id", ""+emp_id);
        return map;
    }

    // Downloading JSON object through HttpURlConnection
    public static JSONObject getJsonObjects(String url, HashMap<String, Object> parameters) {
        // This variant takes Object values: String.valueOf turns each into text, so 15 becomes
        // "15" and null becomes "null". The loop joins pairs as key=value and puts & before every
        // pair but the first, counted by i. HashMap gives no fixed key order, so the field order
        // in the body can vary. An unreadable or non-JSON reply yields null.
        StringBuilder urlParams = new StringBuilder(); // URL parameters
        StringBuilder buffer = new StringBuilder("");

        int i = 0;

        for(String key : parameters.keySet()){

            try {
                if(i != 0)
                {
                    urlParams.append("&");
                }
                urlParams.append(key);
                urlParams.append("=");
                // URL-encoding keeps values from splitting the body: a space becomes +, & becomes
                // %26 and = becomes %3D. Keys are appended unencoded, so they must already be
                // plain text. UTF-8 is always supported, so the catch does not run in practice.
                urlParams.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            i++;
        }

        Log.d("QUERY_STRING", urlParams.toString());

        Log.d("HTTP Request", "params: " + urlParams.toString());

        JSONObject jsonObject = null;
        HttpURLConnection conn = null;

        try{
            URL urlObj = new URL(url);

            conn = (HttpURLConnection) urlObj.openConnection();
            // setDoOutput(true) allows a request body; together with POST, this sends the form
            // fields in the body rather than in the URL.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setReadTimeout(600000); //10 minutes
            conn.setConnectTimeout(600000);
            conn.connect();

            String paramsString = urlParams.toString();

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char. This loses nothing here because
            // URLEncoder output is plain ASCII.
            wr.writeBytes(paramsString);
            wr.flush();
            wr.close();

        }catch (IOException e){
            // A failure while connecting or sending is only printed; the method still goes on to
            // read a reply from the same connection.
            e.printStackTrace();

        }

        try{
            InputStream in = null;

            // getInputStream throws for an HTTP error status of 400 and above and when the
            // connection failed, so in stays null in both cases.
            try{
                in = new BufferedInputStream(conn.getInputStream());
            }catch(Exception e){
                Log.wtf("Error", "server not found" + e.toString());
            }

            if(in != null){
                // Lines are joined with their breaks removed. This keeps JSON valid, since raw
                // line breaks can only sit between tokens. InputStreamReader uses the platform
                // default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            }
            else{
                try{
                    // With no readable reply, the buffer holds an object whose response field is
                    // -2, so callers receive that object rather than null.
                    buffer.append("{ \"response\" : -2 }");
                } catch (Exception e) {

                }
            }

            Log.d("HTTP Request", "result: " + buffer.toString());

        }catch (IOException e){
            e.printStackTrace();
        }

        // Releases the connection once the reply has been read in full.
        conn.disconnect();

        try {
            // An empty or non-JSON body, such as an HTML page sent with status 200, throws here
            // and the method returns null. Callers must check for null as well as for response -2.
            jsonObject = new JSONObject(buffer.toString());
        } catch (JSONException e) {
            Log.e("HTTP Request", "Error parsing data " + e.toString());
            Log.w("HTTP Response", "" + buffer.toString());
        }

        return jsonObject;
    }

    // Downloading JSON object through HttpURlConnection
    public static JSONObject getJsonObject(String url, HashMap<String, String> map) {
        // Sends the same request as getJsonObjects, but for String values read through an explicit
        // iterator. Each value is encoded as is, so a null value makes URLEncoder.encode throw
        // NullPointerException. The catch here does not take it, so it leaves the method, and
        // every value must therefore be non-null. Unlike getJsonObjects, this method logs no query
        // string.
        StringBuilder urlParams = new StringBuilder(); // URL parameters
        StringBuilder buffer = new StringBuilder("");

        Iterator<String> iterator = map.keySet().iterator();

        int i = 0;

        while(iterator.hasNext()){

            try {
                String key = iterator.next();
                if(i != 0)
                {
                    urlParams.append("&");
                }
                urlParams.append(key);
                urlParams.append("=");
                urlParams.append(URLEncoder.encode(map.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }

        // From here the connect, send, read and parse steps are the same as in getJsonObjects,
        // with the same -2 fallback and the same null result for an unparsable reply.
        JSONObject jsonObject = null;
        HttpURLConnection conn = null;

        try{
            URL urlObj = new URL(url);

            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setReadTimeout(600000); //10 minutes
            conn.setConnectTimeout(600000);
            conn.connect();

            String paramsString = urlParams.toString();

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(paramsString);
            wr.flush();
            wr.close();

        }catch (IOException e){
            e.printStackTrace();

        }

        try{
            InputStream in = null;

            try{
                in = new BufferedInputStream(conn.getInputStream());
            }catch(Exception e){
                Log.wtf("Error", "server not found" + e.toString());
            }

            if(in != null){
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            }
            else{
                try{
                    buffer.append("{ \"response\" : -2 }");
                } catch (Exception e) {

                }
            }

            Log.d("HTTP Request", "result: " + buffer.toString());

        }catch (IOException e){
            e.printStackTrace();
        }

        conn.disconnect();

        try {
            jsonObject = new JSONObject(buffer.toString());
        } catch (JSONException e) {
            Log.e("HTTP Request", "Error parsing data " + e.toString());
            Log.w("HTTP Response", "" + buffer.toString());
        }

        return jsonObject;
    }

    /**
     * Compares the given class's full name with each running service's class name. From Android 8
     * (O), getRunningServices returns only the caller's own services, so only this app's services
     * can be found.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * All eleven fields are sent as text: the ints as decimals, e.g. toAll 1 gives to_all=1, and a
     * null subject or message as "null". message goes under the key msg.
     */
    public static HashMap<String, String> getTicketParams(int parent_id, int priority, String subject, String message,
                                             int toAll, int teacher_id, int ticketType, int fromTeacher,
                                             int fromParent, int toTeacher, int toParent) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("parent_id", "" + parent_id);
        map.put("priority", ""+priority);
        map.put("subject", ""+subject);
        map.put("msg", ""+message);
        map.put("to_all", ""+toAll);
        map.put("teacher_id", "" + teacher_id);
        map.put("ticket_type", ""+ticketType);
        map.put("from_teacher", ""+fromTeacher);
        map.put("from_parent", ""+fromParent);
        map.put("to_teacher", ""+toTeacher);
        map.put("to_parent", ""+toParent);
        return map;
    }

    public static HashMap<String, String> getCreateAccountParams(String name, String email, String contact,
                                                                  String password){
        // All four values are stored as given, so each must be non-null for getJsonObject.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("email", email);
        map.put("contact", contact);
        map.put("password", password);
        return map;
    }
}
