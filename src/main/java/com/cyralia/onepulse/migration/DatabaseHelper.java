/*
 * Defines and migrates the SQLite database onepulse.db, at schema version 3. On a fresh install,
 * onCreate builds the profile, badges, broadcasts and push_settings tables. On upgrade, it adds
 * push_settings, creates profile and badges, copies rows from the old profiles table into profile,
 * and then drops profiles. The branches test newVersion rather than oldVersion, so every upgrade
 * to version 3 runs both steps whatever the starting version.
 */
package com.cyralia.onepulse.migration;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

public class DatabaseHelper extends SQLiteOpenHelper implements Serializable  {
    private static final long serialVersionUID = -6351002117540799727L;
    private static final String DATABASE_NAME = "onepulse.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * stored version and this one.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * IF NOT EXISTS lets the same statements run in both onCreate and onUpgrade without failing
     * when the table is already there.
     */
    private static final String PROFILE = "CREATE TABLE IF NOT EXISTS profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, username TEXT, lskey TEXT, uuid TEXT, email TEXT, pass TEXT, user_type TEXT, social_id TEXT, paypal_email TEXT, login_status TEXT, login_type TEXT, profile_image_link TEXT, location TEXT, current_points INTEGER, level TEXT, current_level INTEGER, level_percent INTEGER, next_left_points INTEGER, profile_complete INTEGER, badges INTEGER, friends INTEGER, profile_desc TEXT, currency_code TEXT, currency_symbol TEXT, cash REAL, group_cnt INTEGER, paypal_charge REAL, threshold_amount REAL, question1 TEXT, answer1 TEXT, question2 TEXT, answer2 TEXT, profile_image BLOB);";
    private static final String BADGES = "CREATE TABLE IF NOT EXISTS badges (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, badge_icon_image_link TEXT, badge_title TEXT, badge_type INTEGER, points_earned INTEGER, badge_multiplier TEXT, next_badge_multiplier TEXT, next_badge_title TEXT, desc_text TEXT, title_text TEXT, badge_category_title TEXT, badge_icon_image BLOB);";
    private static final String BROADCAST = "CREATE TABLE IF NOT EXISTS broadcasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, intro TEXT, msg TEXT, link TEXT, url TEXT, client_info_block TEXT, client_name TEXT, client_logo TEXT, image_background BLOB, image_client_logo BLOB);";
    private static final String PROFILES = "CREATE TABLE IF NOT EXISTS profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, firstname TEXT, lastname TEXT, uname TEXT, lskey TEXT, uuid TEXT, uemail TEXT, pass TEXT, user_type TEXT, social_id TEXT, paypalemail TEXT, login_type TEXT);";
    private static final String PUSH_SETTINGS = "CREATE TABLE IF NOT EXISTS push_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, description TEXT);";

    /**
     * Copies the eleven columns that profiles shares under other names into profile, for example
     * firstname to first_name and uemail to email. The other profile columns stay null.
     */
    private static final String PROFILES_2_PROFILE_UPGRADE1 = "INSERT INTO profile (first_name, last_name, username, lskey, uuid, email, pass, user_type, social_id, paypal_email, login_type) SELECT firstname, lastname, uname, lskey, uuid, uemail, pass, user_type, social_id, paypalemail, login_type FROM profiles;";
    private static final String PROFILES_2_PROFILE_UPGRADE2 = "DROP TABLE profiles";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PROFILE);
        db.execSQL(BADGES);
        db.execSQL(BROADCAST);
        db.execSQL(PUSH_SETTINGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(newVersion >= 2) {
            try {
                // A failure here is only printed, so the upgrade continues with the next step.
                db.execSQL(PUSH_SETTINGS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if(newVersion >= 3){
            // These statements share one try block, so profiles is dropped only after the copy
            // succeeds. If profiles does not exist, the INSERT throws and the DROP is skipped. The
            // exception is caught, so the upgrade is not aborted.
            try {
                db.execSQL(PROFILE);
                db.execSQL(BADGES);

                db.execSQL(PROFILES_2_PROFILE_UPGRADE1);
                db.execSQL(PROFILES_2_PROFILE_UPGRADE2);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
