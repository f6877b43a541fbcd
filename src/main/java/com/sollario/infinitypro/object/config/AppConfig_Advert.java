/*
 * Describes one advert slot and carries it either by Java serialization or as a Parcel.
 * writeToParcel and the Parcel constructor must stay in step field by field, and the size list
 * travels inside the Parcel as a serialized object.
 */
package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.infinitypro.object.AdvertSizes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One advert slot of the config: network, ad unit, link, frequency (every mFreq items) and sizes.
 */
public class AppConfig_Advert implements Serializable, Parcelable {
    public String mUrlPort;
    public String mLink;
    public String mNetwork;
    public String mAdUnit;
    public float mAdRatio;
    public int mFreq;
    public ArrayList<AdvertSizes> mAdvertSizes;

    public AppConfig_Advert() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, the float, the int, then the
     * size list. Changing one side without the other misreads every later field.
     */
    protected AppConfig_Advert(Parcel in) {
        mUrlPort = in.readString();
        mLink = in.readString();
        mNetwork = in.readString();
        mAdUnit = in.readString();
        mAdRatio = in.readFloat();
        mFreq = in.readInt();
        // The list goes through Java serialization, so each AdvertSizes element must itself be
        // serializable. The cast back to ArrayList<AdvertSizes> is unchecked.
        mAdvertSizes = (ArrayList<AdvertSizes>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrlPort);
        dest.writeString(mLink);
        dest.writeString(mNetwork);
        dest.writeString(mAdUnit);
        dest.writeFloat(mAdRatio);
        dest.writeInt(mFreq);
        dest.writeSerializable(mAdvertSizes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppConfig_Advert> CREATOR = new Parcelable.Creator<AppConfig_Advert>() {
        @Override
        public AppConfig_Advert createFromParcel(Parcel in) {
            return new AppConfig_Advert(in);
        }

        @Override
        public AppConfig_Advert[] newArray(int size) {
            return new AppConfig_Advert[size];
        }
    };
}
