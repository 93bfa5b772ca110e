/*
 * Holds a title, a type and a connect-mode flag, and lets Android pass them between components as
 * a Parcelable. writeToParcel flattens the three fields, and CREATOR rebuilds the object through
 * the parcel constructor.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawResource implements Parcelable {

	private String title;
	private String type;
	private boolean isInConnectMode;

	public WithdrawResource(String title, String type, boolean isInConnect) {
		this.title = title;
		this.type = type;
		this.isInConnectMode = isInConnect;
	}

	public WithdrawResource() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isInConnectMode() {
		return isInConnectMode;
	}

	public void setInConnectMode(boolean isInConnectMode) {
		this.isInConnectMode = isInConnectMode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the parcel constructor: title, then type,
	 * then one byte for the flag. Swapping two writes would load the type into the title.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(type);
		// The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
		// non-zero byte as true.
		out.writeByte((byte) (isInConnectMode ? 1 : 0));
	}

	protected WithdrawResource(Parcel parcel) {
		title = parcel.readString();
		type = parcel.readString();
		isInConnectMode = parcel.readByte() != 0;
	}

	public static final Creator<WithdrawResource> CREATOR = new Creator<WithdrawResource>() {

		@Override
		public WithdrawResource createFromParcel(Parcel source) {
			return new WithdrawResource(source);
		}

		@Override
		public WithdrawResource[] newArray(int size) {
			return new WithdrawResource[size];
		}
	};
}
