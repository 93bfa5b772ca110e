/*
 * A plain mutable holder that is filled one field at a time through setters after the no-arg
 * constructor. The only value read back out is the user type. Fields whose setter is never called
 * keep Java defaults, so a guest profile holding only lskey, uuid and user type has null text and
 * zero numbers everywhere else.
 */
package com.cyralia.onepulse.migration;

/**
 * The signed-in profile of the old app, as DatabaseService reads it from the legacy profile table.
 * Only lskey, uuid and user type are set for guests.
 */
public class Profile {

    /**
     * Field names follow the setters one for one, underscores included, so each setter can be
     * matched to its field.
     */
    private int _id;
    private String lskey;
    private String uuid;
    private String userType;
    private String uavtar;
    private String uname;
    private String uemail;
    /**
     * Held exactly as passed to setPass, with no processing in this class.
     */
    private String pass;
    private String socialId;
    private String login_status;
    private String level;
    private int currentPoints;
    private int currentLevel;
    private int nextLeftPoints;
    private int levelPercent;
    private int friends;
    private String currency_symbol;
    /**
     * cash, paypal_charge and thresholdAmount are floats, while point and count fields are ints.
     */
    private float cash;
    private int profileComplete;
    private int badges;
    private int group_cnt;
    private float paypal_charge;
    private String paypalEmail;
    private float thresholdAmount;
    private String profile_desc;
    private String login_type;
    private String location;

    /**
     * Kept empty, so a new Profile holds nulls and zeros until the setters run.
     */
    public Profile() {
    }

    /**
     * None of the setters check or change their input; null and negative values are stored as
     * given.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public void setLskey(String lskey) {
        this.lskey = lskey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * "guest" or "nonguest".
     */
    public String getUserType() {
        return userType;
    }

    /**
     * The getter returns exactly what this setter stored, so any value outside the two documented
     * ones is passed on unchanged.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUavtar(String uavtar) {
        this.uavtar = uavtar;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * currentPoints, currentLevel, nextLeftPoints and levelPercent are set independently, and no
     * setter checks them against each other.
     */
    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setNextLeftPoints(int nextLeftPoints) {
        this.nextLeftPoints = nextLeftPoints;
    }

    public void setLevelPercent(int levelPercent) {
        this.levelPercent = levelPercent;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public void setCash(float cash) {
        this.cash = cash;
    }

    public void setProfileComplete(int profileComplete) {
        this.profileComplete = profileComplete;
    }

    public void setBadges(int badges) {
        this.badges = badges;
    }

    public void setGroup_cnt(int group_cnt) {
        this.group_cnt = group_cnt;
    }

    public void setPaypal_charge(float paypal_charge) {
        this.paypal_charge = paypal_charge;
    }

    public void setPaypalEmail(String paypalEmail) {
        this.paypalEmail = paypalEmail;
    }

    public void setThresholdAmount(float thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    public void setProfile_desc(String profile_desc) {
        this.profile_desc = profile_desc;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
