/*
 * Holds a related article's MongoID and Headline and can travel either by Java serialization or as
 * a Parcel rebuilt through CREATOR.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A related article as the feed names it (key RelatedArticles): its id and headline.
 */
public class RelatedArticleStub implements Serializable, Parcelable {
    public String MongoID;
    public String Headline;

    public RelatedArticleStub() {
    }

    /**
     * Reads MongoID and then Headline, the same order writeToParcel writes them. Swapping the
     * order on one side only would exchange the two values.
     */
    protected RelatedArticleStub(Parcel in) {
        MongoID = in.readString();
        Headline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MongoID);
        dest.writeString(Headline);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RelatedArticleStub> CREATOR = new Parcelable.Creator<RelatedArticleStub>() {
        @Override
        public RelatedArticleStub createFromParcel(Parcel in) {
            return new RelatedArticleStub(in);
        }

        @Override
        public RelatedArticleStub[] newArray(int size) {
            return new RelatedArticleStub[size];
        }
    };
}
