/*
 * Holds one media URL of an article and carries it either by Java serialization or as a Parcel.
 * writeToParcel and the Parcel constructor handle that single string, and CREATOR rebuilds
 * instances from the Parcel.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image, video or gallery item of an article (feed keys Images, Videos, Galleries).
 */
public class Multimedia implements Serializable, Parcelable {
    public String url;

    public Multimedia() {
    }

    protected Multimedia(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android's Parcelable mechanism looks up to rebuild instances.
     * newArray only allocates an array of null slots.
     */
    public static final Parcelable.Creator<Multimedia> CREATOR = new Parcelable.Creator<Multimedia>() {
        @Override
        public Multimedia createFromParcel(Parcel in) {
            return new Multimedia(in);
        }

        @Override
        public Multimedia[] newArray(int size) {
            return new Multimedia[size];
        }
    };
}
