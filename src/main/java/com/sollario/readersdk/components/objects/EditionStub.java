/*
 * Value object for one edition that can cross three boundaries: as a Parcel for intents, through
 * Java serialization for files, and as a JSON string via toString() and fromString(). Each new
 * field must be added at the same position in both the Parcel constructor and writeToParcel, and
 * to both JSON methods. Otherwise it is lost or misread.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One edition of a publication. It travels in intents as a Parcelable, is written to files as a
 * Serializable, and its toString() is the DownloadManager description that fromString() reads back.
 */
public class EditionStub implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String mEditionGuid;
	public String mPubGuid;
	public String mName;
	public String mPubName;
	/** "dd/MM/yyyy" */
	public String mDate;
	public String mPageCount;
	public String mAccountGuid;
	public String sectionString;
	public boolean mIsEncrypted;

	public EditionStub() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; any mismatch shifts every later value.
	 */
	protected EditionStub(Parcel in) {
		mEditionGuid = in.readString();
		mPubGuid = in.readString();
		mName = in.readString();
		mPubName = in.readString();
		mDate = in.readString();
		mPageCount = in.readString();
		mAccountGuid = in.readString();
		sectionString = in.readString();
		mIsEncrypted = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEditionGuid);
		dest.writeString(mPubGuid);
		dest.writeString(mName);
		dest.writeString(mPubName);
		dest.writeString(mDate);
		dest.writeString(mPageCount);
		dest.writeString(mAccountGuid);
		dest.writeString(sectionString);
		// The boolean is written as an int, 1 for true and 0 for false, to match the read in the
		// constructor.
		dest.writeInt(mIsEncrypted ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EditionStub> CREATOR = new Creator<EditionStub>() {
		@Override
		public EditionStub createFromParcel(Parcel in) {
			return new EditionStub(in);
		}

		@Override
		public EditionStub[] newArray(int size) {
			return new EditionStub[size];
		}
	};

	@Override
	public String toString() {
		try {
			// JSONObject.put with a null value leaves the key out. fromString's optString(...,
			// null) turns an absent key back into null, so null fields survive the round trip.
			JSONObject json = new JSONObject();
			json.put("mEditionGuid", mEditionGuid);
			json.put("mPubGuid", mPubGuid);
			json.put("mName", mName);
			json.put("mPubName", mPubName);
			json.put("mDate", mDate);
			json.put("mPageCount", mPageCount);
			json.put("mAccountGuid", mAccountGuid);
			json.put("sectionString", sectionString);
			json.put("mIsEncrypted", mIsEncrypted);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback if building the JSON fails; fromString cannot parse this text and returns null
		// for it.
		return super.toString();
	}

	/**
	 * Reads back what toString() wrote; null when the text is not such a description.
	 */
	public static EditionStub fromString(String value) {
		try {
			// Malformed text throws here and ends in the null return.
			JSONObject json = new JSONObject(value);
			EditionStub stub = new EditionStub();
			stub.mEditionGuid = json.optString("mEditionGuid", null);
			stub.mPubGuid = json.optString("mPubGuid", null);
			stub.mName = json.optString("mName", null);
			stub.mPubName = json.optString("mPubName", null);
			stub.mDate = json.optString("mDate", null);
			stub.mPageCount = json.optString("mPageCount", null);
			stub.mAccountGuid = json.optString("mAccountGuid", null);
			stub.sectionString = json.optString("sectionString", null);
			// A missing flag reads back as not encrypted.
			stub.mIsEncrypted = json.optBoolean("mIsEncrypted", false);
			return stub;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
