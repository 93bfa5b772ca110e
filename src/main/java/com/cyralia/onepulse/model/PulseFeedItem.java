/*
 * Holds one pulse entry from a feed, read from a server JSON object, and carries it between
 * Android components as a Parcelable. parse builds a new item from a wrapper that has a data_token
 * at the top and the visible fields inside a nested data object. parseList passes a whole response
 * to OnePulseApi.parseItemsList under the pulses key. writeToParcel and the Parcel constructor
 * mirror each other field by field, so the write order and the read order must stay identical.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class PulseFeedItem implements IParsable<PulseFeedItem> {
    private static final String TAG = PulseFeedItem.class.getSimpleName();
    /**
     * Link type values in lower case. parse lowercases link_type, so a server value such as
     * "Video" becomes "video" and compares equal to these.
     */
    public static final String LINK_TYPE_PAGE = "page";
    public static final String LINK_TYPE_VIDEO = "video";

    private String title;
    private String intro;
    private String linkUrl;
    private String linkType;
    private int participants;
    private String image;
    private boolean isBrandShareable;
    private boolean isRewarded;
    private String brandName;
    private String brandLogo;
    private boolean isPotential;
    private String dataToken;
    private boolean isIntroduced;
    private boolean isResultShareable;
    private String pulseId;
    private String clientId;

    public PulseFeedItem() {
    }

    public boolean isIntroduced() {
        return isIntroduced;
    }

    public void setIntroduced(boolean isIntroduced) {
        this.isIntroduced = isIntroduced;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public int getParticipants() {
        return participants;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isBrandShareable() {
        return isBrandShareable;
    }

    public void setBrandShareable(boolean isBrandShareable) {
        this.isBrandShareable = isBrandShareable;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public boolean isPotential() {
        return isPotential;
    }

    public void setPotential(boolean isPotential) {
        this.isPotential = isPotential;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    public boolean isResultShareable() {
        return isResultShareable;
    }

    public void setResultShareable(boolean resultShareable) {
        isResultShareable = resultShareable;
    }

    public String getPulseId() {
        return pulseId;
    }

    public void setPulseId(String pulseId) {
        this.pulseId = pulseId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public PulseFeedItem parse(JSONObject json) {
        // A null object yields null rather than an empty item, so callers of parse must check the
        // result.
        if (json == null) {
            return null;
        }
        // parse never reads or changes this instance's fields; it only acts as a factory, so the
        // receiver can be any throwaway item.
        PulseFeedItem pulseFeedItem = new PulseFeedItem();

        pulseFeedItem.setDataToken(json.optString("data_token"));
        JSONObject jsonData = json.optJSONObject("data");
        // Without a data object the item keeps only its data token. Every other field stays at its
        // default: null strings, zero participants and false flags.
        if (jsonData == null) {
            return pulseFeedItem;
        }
        pulseFeedItem.setTitle(jsonData.optString("title"));
        pulseFeedItem.setIntro(jsonData.optString("intro"));
        pulseFeedItem.setLinkUrl(jsonData.optString("link_url"));
        // optString gives an empty string, not null, for a missing key, so toLowerCase here cannot
        // be called on null.
        pulseFeedItem.setLinkType(jsonData.optString("link_type").toLowerCase());
        pulseFeedItem.setParticipants(jsonData.optInt("participants"));
        pulseFeedItem.setImage(jsonData.optString("image"));
        // These three flags are true only when the value reads as the exact text "1". A numeric 1
        // also reads as "1", but "true" or "2" give false.
        pulseFeedItem.setBrandShareable(jsonData.optString("is_brand_shareable").equals("1"));
        pulseFeedItem.setRewarded(jsonData.optString("is_rewarded").equals("1"));
        pulseFeedItem.setBrandName(jsonData.optString("brand_name"));
        pulseFeedItem.setBrandLogo(jsonData.optString("brand_logo"));
        pulseFeedItem.setPotential(jsonData.optString("is_potential").equals("1"));
        // These two flags use optInt instead, so any positive number counts. A value of 2 gives
        // true, while 0, a missing key or non-numeric text gives false.
        pulseFeedItem.setIntroduced(jsonData.optInt("is_introduced") > 0);
        pulseFeedItem.setResultShareable(jsonData.optInt("is_result_shareable") > 0);
        pulseFeedItem.setPulseId(jsonData.optString("pulse_id"));
        pulseFeedItem.setClientId(jsonData.optString("client_id"));

        return pulseFeedItem;
    }

    @Override
    public ArrayList<PulseFeedItem> parseList(JSONObject json) {
        // Delegates to the shared list parser with the pulses key and this class. The cast assumes
        // that parser returns an ArrayList of this type.
        return (ArrayList<PulseFeedItem>) OnePulseApi.parseItemsList(json, "pulses", this.getClass());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0. The order here is the layout the Parcel
        // constructor reads back.
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeString(this.linkUrl);
        dest.writeString(this.linkType);
        dest.writeInt(this.participants);
        dest.writeString(this.image);
        dest.writeByte(this.isBrandShareable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRewarded ? (byte) 1 : (byte) 0);
        dest.writeString(this.brandName);
        dest.writeString(this.brandLogo);
        dest.writeByte(this.isPotential ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataToken);
        dest.writeByte((byte) (this.isIntroduced ? 1 : 0));
        dest.writeByte((byte) (this.isResultShareable ? 1 : 0));
        dest.writeString(this.pulseId);
        dest.writeString(this.clientId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Moving, adding or dropping a
     * field on one side without the other shifts every later read. Flag bytes read back as true
     * for any non-zero value.
     */
    protected PulseFeedItem(Parcel in) {
        this.title = in.readString();
        this.intro = in.readString();
        this.linkUrl = in.readString();
        this.linkType = in.readString();
        this.participants = in.readInt();
        this.image = in.readString();
        this.isBrandShareable = in.readByte() != 0;
        this.isRewarded = in.readByte() != 0;
        this.brandName = in.readString();
        this.brandLogo = in.readString();
        this.isPotential = in.readByte() != 0;
        this.dataToken = in.readString();
        this.isIntroduced = in.readByte() != 0;
        this.isResultShareable = in.readByte() != 0;
        this.pulseId = in.readString();
        this.clientId = in.readString();
    }

    /**
     * Android rebuilds items and arrays of items from a Parcel through this creator, which must
     * stay a public static field named CREATOR.
     */
    public static final Parcelable.Creator<PulseFeedItem> CREATOR = new Parcelable.Creator<PulseFeedItem>() {
        @Override
        public PulseFeedItem createFromParcel(Parcel source) {
            return new PulseFeedItem(source);
        }

        @Override
        public PulseFeedItem[] newArray(int size) {
            return new PulseFeedItem[size];
        }
    };
}
