/*
 * Stores the parent app's settings and session in one private SharedPreferences file: the FCM
 * token, the signed-in user as JSON text, day-scoped in and out marks, and several boolean flags.
 * Each setter opens an editor, writes its keys and commits synchronously. Each getter reads one
 * key and returns a fixed default, such as false, "N/A" or null, when the key is absent. The in
 * and out marks count only on the day they were recorded, judged against today's date in
 * yyyy-MM-dd form. clearData removes every key at once, after which every getter returns its
 * default.
 */
package com.dalbenia.childtrackingapp.parent.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbenia.childtrackingapp.parent.models.User;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

/** SharedPreferenceController: for storing or getting entities in and from shared preference */
public class SharedPrefController {

    /**
     * Every method opens this same file in MODE_PRIVATE; renaming it would leave values stored
     * under the old name unreadable.
     */
    private static final String APP_PREFERENCE = "child_tracking_parent_pref";

    /**
     * One shared formatter renders today's date with a four-digit year and zero-padded month and
     * day, in the device's default time zone, for comparison with marked_date.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * commit writes synchronously, so the token is stored by the time this returns.
     */
    public static void setFCMtoken(Context context, String token){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("fcm_token", token);
        editor.commit();
    }

    public static void setChangeThemeStatus(Context context, boolean status){
        SharedPreferences.Editor editor;
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("theme_change_status", status);
        editor.commit();
    }

    public static boolean getChangeThemeStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("theme_change_status", false);
    }

    public static String getFCMtoken(Context context){
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        // "N/A" means no token has been stored since install or since the last clearData.
        return preferences.getString("fcm_token", "N/A");
    }

    public static boolean getOutMarked(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        // True only when the stored date equals today in yyyy-MM-dd form and the flag is set.
        // The default "0000-00-00" never equals a formatted date, so nothing stored means false.
        return df.format(new Date()).equals(preferences.getString("marked_date", "0000-00-00")) &&
                preferences.getBoolean("marked_out", false);
    }

    /**
     * Applies the same same-day rule as getOutMarked, but to the marked_in flag.
     */
    public static boolean getInMarked(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return df.format(new Date()).equals(preferences.getString("marked_date", "0000-00-00")) &&
                preferences.getBoolean("marked_in", false);
    }

    /**
     * In and out share one marked_date key. Setting either one moves the date for both, so a
     * flag left from an earlier day is reset to false. markedDate must use yyyy-MM-dd, or the
     * getters never match.
     */
    public static void setOutMarked(Context context, String markedDate){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("marked_out", true);
        // Example: with marked_date D1 and marked_in true, setOutMarked(D2) stores marked_out
        // true, marked_in false and date D2. A second call with D2 leaves marked_in unchanged.
        if(!markedDate.equals(preferences.getString("marked_date", "0000-00-00"))) editor.putBoolean("marked_in", false);
        editor.putString("marked_date", markedDate);
        editor.commit();
    }

    /**
     * Mirrors setOutMarked with the roles of in and out swapped.
     */
    public static void setInMarked(Context context, String markedDate){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("marked_in", true);
        if(!markedDate.equals(preferences.getString("marked_date", "0000-00-00"))) editor.putBoolean("marked_out", false);
        editor.putString("marked_date", markedDate);
        editor.commit();
    }

    public static void setAppProtected(Context context, boolean status){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("protected", status);
        editor.commit();
    }

    public static boolean getAppProtectedStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("protected", false);
    }

    /**
     * Returns null when no user is stored, as after clearData. Otherwise Gson maps the JSON fields
     * onto User by name; fields missing from the text are left unset, and malformed text throws
     * JsonSyntaxException to the caller.
     */
    public static User getAuthorizedUser(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        String user = preferences.getString("user", null);
        User u;
        if(user != null) {
            Gson gson = new Gson();
            u = gson.fromJson(user, User.class);
        } else {
            u = null;
        }
        return u;
    }

    /**
     * Takes ready JSON text, not a User object. It must be text that getAuthorizedUser can parse
     * into a User, or that later read fails.
     */
    public static void setAuthorizedUser(Context context, String userData){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("user", userData);
        editor.commit();
    }

    /**
     * Removes every key in this file, including the user, token, marks and flags. Returns 1 after
     * clearing, or 0 if an exception was thrown on the way.
     */
    public static int clearData(Context context) {
        try{
            SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    public static void setRememberStatus(Context context, boolean rememberStatus){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("remember_status", rememberStatus);
        editor.commit();
    }

    /**
     * Reads false until setRememberStatus stores true.
     */
    public static boolean getRememberStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("remember_status", false);
    }

    /**
     * The GPS flag and the data-sending flag use separate keys, and both read false until set.
     */
    public static void setGpsServiceKiller(Context context, boolean gpsServiceKiller){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("gps_service_killer_status", gpsServiceKiller);
        editor.commit();
    }

    public static boolean getGpsServiceKillerStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("gps_service_killer_status", false);
    }

    public static void setSendingGpsDataServiceKiller(Context context, boolean killer){
        SharedPreferences.Editor editor;
        SharedPreferences   preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("data_sending_service_killer_status", killer);
        editor.commit();
    }

    public static boolean getSendingGpsDataKillerStatus(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("data_sending_service_killer_status", false);
    }

}
