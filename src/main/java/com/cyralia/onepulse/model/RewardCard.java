/*
 * Holds one reward card decoded from a JSON object, along with string constants naming card kinds.
 * parse copies each JSON key into a fresh instance through the setters and hands a nested "rating"
 * object to OnePulseApi.parseItem. parseList hands the object and the key "cards" to
 * OnePulseApi.parseItemsList with this class. The same state also travels through an Android
 * Parcel: writeToParcel and the Parcel constructor must touch the fields in one identical order,
 * and CREATOR is what Android calls to rebuild cards.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class RewardCard implements IParsable<RewardCard> {
    @Override
    public RewardCard parse(JSONObject json) {
        if (json == null) return null;

        RewardCard rewardCard = new RewardCard();
        rewardCard.setType(json.optString("type"));
        rewardCard.setSequence(json.optInt("sequence", 100));
        rewardCard.setTitle(json.optString("title"));
        rewardCard.setMessage(json.optString("message"));
        rewardCard.setPoints(json.optInt("points"));
        rewardCard.setExpPoints(json.optInt("exp_points"));
        rewardCard.setCurrentLevel(json.optInt("current_level"));
        rewardCard.setNextLevel(json.optInt("next_level"));
        rewardCard.setNextLevelReward(json.optDouble("next_level_reward"));
        rewardCard.setCurrentLevelReward(json.optDouble("current_level_reward"));
        rewardCard.setPointsToNextLevel(json.optInt("points_to_next_level"));
        // has_bonus counts as set for any positive value, so 2 gives true, while is_linked below
        // must be exactly 1, so 2 gives false there.
        rewardCard.setHasBonus(json.optInt("has_bonus") > 0);
        rewardCard.setBonusBadge(json.optString("bonus_badge"));
        rewardCard.setBonusMessage(json.optString("bonus_message"));
        rewardCard.setBonusPoints(json.optInt("bonus_points", 0));
        rewardCard.setInfo(json.optString("info"));
        rewardCard.setReward(json.optString("reward"));
        rewardCard.setHeader(json.optString("header"));
        rewardCard.setMessageUrl(json.optString("message_url"));
        rewardCard.setLinked(json.optInt("is_linked") == 1);
        rewardCard.setPreviousLevel(json.optInt("previous_level"));
        rewardCard.setCashReward(json.optDouble("cash_reward"));
        rewardCard.setCashBalance(json.optDouble("cash_balance"));
        rewardCard.setCashMinimum(json.optDouble("cash_minimum"));
        rewardCard.setCashRemaining(json.optDouble("cash_remaining"));
        rewardCard.setIsMessage(json.optInt("is_message") > 0);

        // The rating is parsed only when "rating" holds a JSON object; otherwise the field stays
        // null, which callers of getRating must allow for.
        JSONObject ratingJson = json.optJSONObject("rating");
        if (ratingJson != null) {
            rewardCard.setRating((PulseRating) OnePulseApi.parseItem(PulseRating.class, ratingJson));
        }

        return rewardCard;
    }

    /**
     * Values compared against type: isThankCard uses TYPE_THANKS and isLevelUpCard uses
     * TYPE_LEVEL_UP.
     */
    public static final String TYPE_REWARD = "reward_card";
    public static final String TYPE_LEVEL_UP = "level_up_card";
    public static final String TYPE_POINTS = "points_card";
    public static final String TYPE_THANKS = "thanks_card";

    /**
     * Fields are package-private, so code in this package can set them directly, bypassing both
     * the setters and the defaults parse applies.
     */
    String type;
    int sequence;
    String title;
    String message;
    int points;
    int pointsToNextLevel;
    boolean hasBonus;
    String bonusBadge;
    String bonusMessage;
    int bonusPoints;
    String info;
    String reward;
    String header;
    String messageUrl;
    boolean isLinked;
    PulseRating rating;
    int previousLevel;
    double cashReward;
    double cashBalance;
    double cashMinimum;
    double cashRemaining;
    double nextLevelReward;
    int nextLevel;
    double currentLevelReward;
    int currentLevel;
    int expPoints;
    boolean isMessage;

    public boolean isMessage() {
        return isMessage;
    }

    public void setIsMessage(boolean isMessage) {
        this.isMessage = isMessage;
    }

    public double getCashReward() {
        return cashReward;
    }

    public void setCashReward(double cashReward) {
        this.cashReward = cashReward;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(double cashBalance) {
        this.cashBalance = cashBalance;
    }

    public double getCashMinimum() {
        return cashMinimum;
    }

    public void setCashMinimum(double cashMinimum) {
        this.cashMinimum = cashMinimum;
    }

    public double getCashRemaining() {
        return cashRemaining;
    }

    public void setCashRemaining(double cashRemaining) {
        this.cashRemaining = cashRemaining;
    }

    public int getPreviousLevel() {
        return previousLevel;
    }

    public void setPreviousLevel(int previousLevel) {
        this.previousLevel = previousLevel;
    }

    public double getNextLevelReward() {
        return nextLevelReward;
    }

    public void setNextLevelReward(double nextLevelReward) {
        this.nextLevelReward = nextLevelReward;
    }

    public PulseRating getRating() {
        return rating;
    }

    public void setRating(PulseRating rating) {
        this.rating = rating;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only for a non-null, non-empty message; parse turns a missing "message" key into "", so
     * such a card reports false here.
     */
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(int expPoints) {
        this.expPoints = expPoints;
    }

    public int getPointsToNextLevel() {
        return pointsToNextLevel;
    }

    public void setPointsToNextLevel(int pointsToNextLevel) {
        this.pointsToNextLevel = pointsToNextLevel;
    }

    public boolean isHasBonus() {
        return hasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public String getBonusBadge() {
        return bonusBadge;
    }

    public void setBonusBadge(String bonusBadge) {
        this.bonusBadge = bonusBadge;
    }

    public String getBonusMessage() {
        return bonusMessage;
    }

    public void setBonusMessage(String bonusMessage) {
        this.bonusMessage = bonusMessage;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    @Override
    public ArrayList<RewardCard> parseList(JSONObject json) {
        // Delegates to OnePulseApi.parseItemsList with the key "cards" and the runtime class from
        // getClass(), then casts the result without a check, so the list's element type depends on
        // that call.
        return (ArrayList<RewardCard>) OnePulseApi.parseItemsList(json, "cards", getClass());
    }

    public boolean isThankCard() {
        // Requires a non-null type: parse always sets one, but a card made with the no-argument
        // constructor and never given setType throws NullPointerException here and in
        // isLevelUpCard.
        return type.equals(TYPE_THANKS);
    }

    public boolean isLevelUpCard() {
        return type.equals(TYPE_LEVEL_UP);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    @Override
    public String toString() {
        return "RewardCard{" +
                "type='" + type + '\'' +
                ", sequence=" + sequence +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", points=" + points +
                ", expPoints=" + expPoints +
                ", currentLevel=" + currentLevel +
                ", nextLevel=" + nextLevel +
                ", nextLevelReward=" + nextLevelReward +
                ", currentLevelReward=" + currentLevelReward +
                ", pointsToNextLevel=" + pointsToNextLevel +
                ", hasBonus=" + hasBonus +
                ", bonusBadge='" + bonusBadge + '\'' +
                ", bonusMessage='" + bonusMessage + '\'' +
                ", bonusPoints=" + bonusPoints +
                ", info='" + info + '\'' +
                ", reward='" + reward + '\'' +
                ", header='" + header + '\'' +
                ", messageUrl='" + messageUrl + '\'' +
                ", isLinked=" + isLinked +
                ", rating=" + rating +
                ", previousLevel=" + previousLevel +
                ", cashReward=" + cashReward +
                ", cashBalance=" + cashBalance +
                ", cashMinimum=" + cashMinimum +
                ", cashRemaining=" + cashRemaining +
                ", isMessage=" + isMessage +
                '}';
    }

    public double getCurrentLevelReward() {
        return currentLevelReward;
    }

    public void setCurrentLevelReward(double currentLevelReward) {
        this.currentLevelReward = currentLevelReward;
    }

    /**
     * Used by parse; every field starts at the Java default (null, 0 or false) until a setter
     * runs.
     */
    public RewardCard() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.sequence);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.points);
        dest.writeInt(this.expPoints);
        dest.writeInt(this.currentLevel);
        dest.writeInt(this.nextLevel);
        dest.writeDouble(this.nextLevelReward);
        dest.writeDouble(this.currentLevelReward);
        dest.writeInt(this.pointsToNextLevel);
        dest.writeByte(this.hasBonus ? (byte) 1 : (byte) 0);
        dest.writeString(this.bonusBadge);
        dest.writeString(this.bonusMessage);
        dest.writeInt(this.bonusPoints);
        dest.writeString(this.info);
        dest.writeString(this.reward);
        dest.writeString(this.header);
        dest.writeString(this.messageUrl);
        dest.writeByte(this.isLinked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.rating, flags);
        dest.writeInt(this.previousLevel);
        dest.writeDouble(this.cashReward);
        dest.writeDouble(this.cashBalance);
        dest.writeDouble(this.cashMinimum);
        dest.writeDouble(this.cashRemaining);
        dest.writeByte(this.isMessage ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and any nonzero byte
     * restores true. The rating is read with PulseRating's class loader so the Parcel can
     * instantiate that class.
     */
    protected RewardCard(Parcel in) {
        this.type = in.readString();
        this.sequence = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        this.points = in.readInt();
        this.expPoints = in.readInt();
        this.currentLevel = in.readInt();
        this.nextLevel = in.readInt();
        this.nextLevelReward = in.readDouble();
        this.currentLevelReward = in.readDouble();
        this.pointsToNextLevel = in.readInt();
        this.hasBonus = in.readByte() != 0;
        this.bonusBadge = in.readString();
        this.bonusMessage = in.readString();
        this.bonusPoints = in.readInt();
        this.info = in.readString();
        this.reward = in.readString();
        this.header = in.readString();
        this.messageUrl = in.readString();
        this.isLinked = in.readByte() != 0;
        this.rating = in.readParcelable(PulseRating.class.getClassLoader());
        this.previousLevel = in.readInt();
        this.cashReward = in.readDouble();
        this.cashBalance = in.readDouble();
        this.cashMinimum = in.readDouble();
        this.cashRemaining = in.readDouble();
        this.isMessage = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism calls createFromParcel to rebuild a card through the
     * protected constructor, and newArray to allocate a typed array of the requested size.
     */
    public static final Parcelable.Creator<RewardCard> CREATOR = new Parcelable.Creator<RewardCard>() {
        @Override
        public RewardCard createFromParcel(Parcel source) {
            return new RewardCard(source);
        }

        @Override
        public RewardCard[] newArray(int size) {
            return new RewardCard[size];
        }
    };
}
