/*
 * Carries one font's colour, size, name and weight. It can travel in a Parcel, feed the dynamic
 * menu through IMenuFont's getters, and be copied with clone. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them, so the two must change together.
 */
package com.sollario.mustachetest.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

public class AppConfig_Font implements Parcelable, IMenuFont, Cloneable {

    public int mColour;
    public int mSize;
    public String mName;
    public String mWeight;

    public AppConfig_Font(int mColour, int mSize, String mName, String mWeight) {
        this.mColour = mColour;
        this.mSize = mSize;
        this.mName = mName;
        this.mWeight = mWeight;
    }

    public AppConfig_Font() {

    }

    /**
     * Reads int, int, string, string to match writeToParcel; reordering either side would shift
     * values into the wrong fields.
     */
    protected AppConfig_Font(Parcel in) {
        mColour = in.readInt();
        mSize = in.readInt();
        mName = in.readString();
        mWeight = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColour);
        dest.writeInt(mSize);
        dest.writeString(mName);
        dest.writeString(mWeight);
    }

    public static final Creator<AppConfig_Font> CREATOR = new Creator<AppConfig_Font>() {
        @Override
        public AppConfig_Font createFromParcel(Parcel in) {
            return new AppConfig_Font(in);
        }

        @Override
        public AppConfig_Font[] newArray(int size) {
            return new AppConfig_Font[size];
        }
    };

    @Override
    public int getColor() {
        return mColour;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public String getName() {
        return mName;
    }

    //region Cloneable

    @Override
    public Object clone() {
        // super.clone gives a shallow copy in which the two strings are shared, which is harmless
        // because String is immutable. The catch path rebuilds the font from its four fields
        // instead.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new AppConfig_Font(mColour, mSize, mName, mWeight);
        }
    }
    //endregion
}
