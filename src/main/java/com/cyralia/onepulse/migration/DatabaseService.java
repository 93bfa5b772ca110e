/*
 * Reads the legacy profile table of onepulse.db. The constructor opens a writable database through
 * DatabaseHelper, which creates or upgrades the schema on first open. isGuest and
 * getCurrentProfile read the first profile row of an instance. The static hasUserDataFromOldApp
 * and getLskey each build their own instance, query, and close that instance's database.
 */
package com.cyralia.onepulse.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;

public class DatabaseService implements Serializable {
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private static final long serialVersionUID = -6336272612916021588L;
    private Context ctx;

    /**
     * Any exception while opening is only logged. database then stays null, and the query methods
     * would throw NullPointerException.
     */
    public DatabaseService(Context context) {
        try {
            databaseHelper = new DatabaseHelper(context);
            database = databaseHelper.getWritableDatabase();
            ctx = context;
        } catch (Exception e) {
            Log.d(null, "Error", e);
        }
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Reads the first row's user_type and returns null when the table is empty or the value is
     * null. It returns true only for exactly "guest" (case-sensitive) and false otherwise; for
     * example, "nonguest" gives false.
     */
    public Boolean isGuest() {
        Cursor cursor = database.rawQuery("SELECT user_type FROM profile", null);
        cursor.moveToFirst();
        String user_type = null;

        if(cursor.getCount() != 0) {
            user_type = cursor.getString(0);
        }

        cursor.close();

        if(user_type == null) {
            return null;
        }

        return user_type.equals("guest");
    }

    /**
     * Returns true when profile holds at least one row, then closes the SQLiteDatabase opened by
     * the new instance.
     */
    public static boolean hasUserDataFromOldApp(Context ctx)
    {
        DatabaseService db = new DatabaseService(ctx);
        db.getCurrentProfile();

        Cursor cursor = db.database.rawQuery("SELECT lskey, uuid, user_type, username FROM profile LIMIT 1",null);
        cursor.moveToFirst();

        boolean result = false;
        if(cursor.getCount() != 0) {
            result = true;
        }

        cursor.close();
        db.database.close();
        return result;
    }

    /**
     * Precondition: profile must have a row. On an empty table the cursor has no position, and
     * getString throws CursorIndexOutOfBoundsException.
     */
    public static String getLskey(Context ctx)
    {
        DatabaseService db = new DatabaseService(ctx);
        db.getCurrentProfile();

        Cursor cursor = db.database.rawQuery("SELECT lskey FROM profile LIMIT 1",null);
        cursor.moveToFirst();

        String lskey = cursor.getString(0);

        cursor.close();
        db.database.close();
        return lskey;
    }

    /**
     * Maps the first profile row by column index, so the SELECT list order must match the getters
     * below; index 0 is lskey and index 31 is _id. It returns null for an empty table. A row whose
     * user_type is not "nonguest" fills only lskey, uuid and user type.
     */
    public Profile getCurrentProfile() {
        Cursor cursor = database.rawQuery("SELECT lskey, uuid, user_type, profile_image_link, username, email,pass,social_id,login_status,level,current_points,current_level, next_left_points,level_percent,friends,currency_symbol,cash, profile_complete,badges,group_cnt,paypal_charge,paypal_email,threshold_amount,profile_desc,login_type, question1,answer1,question2,answer2,profile_image,location, _id FROM profile LIMIT 1",null);
        cursor.moveToFirst();

        Profile profile = null;
        if(cursor.getCount() != 0) {

            profile = new Profile();
            profile.setLskey(cursor.getString(0));
            profile.setUuid(cursor.getString(1));

            profile.setUserType(cursor.getString(2));

            // Calling equals on the literal means a null user_type simply counts as not
            // "nonguest".
            if("nonguest".equals(profile.getUserType())) {
                profile.setUavtar(cursor.getString(3));
                profile.setUname(cursor.getString(4));
                profile.setUemail(cursor.getString(5));
                profile.setPass(cursor.getString(6));
                profile.setSocialId(cursor.getString(7));
                profile.setLogin_status(cursor.getString(8));
                profile.setLevel(cursor.getString(9));
                profile.setCurrentPoints(cursor.getInt(10));
                profile.setCurrentLevel(cursor.getInt(11));
                profile.setNextLeftPoints(cursor.getInt(12));
                profile.setLevelPercent(cursor.getInt(13));
                profile.setFriends(cursor.getInt(14));
                profile.setCurrency_symbol(cursor.getString(15));
                // cash, paypal_charge and threshold_amount are REAL columns read with getFloat, so
                // they are narrowed to float precision.
                profile.setCash(cursor.getFloat(16));
                profile.setProfileComplete(cursor.getInt(17));
                profile.setBadges(cursor.getInt(18));
                profile.setGroup_cnt(cursor.getInt(19));
                profile.setPaypal_charge(cursor.getFloat(20));
                profile.setPaypalEmail(cursor.getString(21));
                profile.setThresholdAmount(cursor.getFloat(22));
                profile.setProfile_desc(cursor.getString(23));
                profile.setLogin_type(cursor.getString(24));

                cursor.getBlob(29);

                profile.setLocation(cursor.getString(30));

                profile.set_id(cursor.getInt(31));
            }
        }

        cursor.close();

        return profile;
    }

}
