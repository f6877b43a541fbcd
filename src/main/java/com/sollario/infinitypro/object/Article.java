/*
 * Holds one article's content and display fields, and lets it be passed as a Parcelable and shown
 * as an item in a dynamic menu. The Parcel constructor and writeToParcel must handle fields in
 * exactly the same order and with the same types, and each nullable list is preceded by a presence
 * byte. fill and font are not written to the parcel, so they come back null after a round trip.
 * The IArticle methods expose the headline as the item text and the height and background fields
 * for layout, and return fixed values for everything else.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IArticle;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable, Parcelable, IArticle {
    public String MongoID;
    public String feedId;
    public String Headline;
    public String Image;
    public String Description;
    public String ShortDescription;
    public String shareLink;
    public String LastUpdated;
    public String uniqueId;
    public String Author;
    public String imageCopyright;
    public String ImageCaption;
    public String imageTitle;
    public String Section;
    public String Summary;
    public String Video;
    public String videoCaption;
    public String videoThumb;
    public String subHeadline;
    public String hash;
    public String SectionColor;
    public ArrayList<Multimedia> galleries;
    public ArrayList<Multimedia> videos;
    public ArrayList<RelatedArticleStub> relatedArticles;
    public String BackgroundColor;
    public boolean Protected;
    public String ExternalId;
    public String LongLastUpdated;
    public String ShortLastUpdated;
    public String MainSection;
    public String ArticleImage;
    public String AuthorFirstName;
    public String AuthorLastName;
    public String BlockTitle;
    public String Subtitle;
    public String Photographer;
    public String parameter;
    public String Byline;
    public String RelatedArticleWithinSectionTemplate;
    /**
     * Written to the parcel first, so it is read back before any of the string fields.
     */
    public boolean isDirty = false;


    //Dynamic menu
    public int height;
    public int backgroundColor;
    public int foregroundColor;

    public int sectionIndex;
    public int position;

    /**
     * Menu styling objects; they are kept out of the parcel and reset to null when the article is
     * rebuilt from one.
     */
    public IMenuFill fill;
    public IMenuFont font;

    /**
     * Reads fields in the exact order writeToParcel wrote them; adding or moving a field in one
     * method without the other shifts every later read onto the wrong data.
     */
    protected Article(Parcel in) {
        isDirty = in.readByte() != 0;
        MongoID = in.readString();
        feedId = in.readString();
        Headline = in.readString();
        Image = in.readString();
        Description = in.readString();
        ShortDescription = in.readString();
        shareLink = in.readString();
        LastUpdated = in.readString();
        uniqueId = in.readString();
        Author = in.readString();
        imageCopyright = in.readString();
        ImageCaption = in.readString();
        imageTitle = in.readString();
        Section = in.readString();
        Summary = in.readString();
        Video = in.readString();
        videoCaption = in.readString();
        videoThumb = in.readString();
        subHeadline = in.readString();
        hash = in.readString();
        SectionColor = in.readString();
        // A presence byte of 0x01 means a list follows; any other byte leaves the list null, so a
        // written null stays null rather than becoming empty.
        if (in.readByte() == 0x01) {
            galleries = new ArrayList<Multimedia>();
            in.readList(galleries, Multimedia.class.getClassLoader());
        } else {
            galleries = null;
        }
        if (in.readByte() == 0x01) {
            videos = new ArrayList<Multimedia>();
            in.readList(videos, Multimedia.class.getClassLoader());
        } else {
            videos = null;
        }
        if (in.readByte() == 0x01) {
            relatedArticles = new ArrayList<RelatedArticleStub>();
            in.readList(relatedArticles, RelatedArticleStub.class.getClassLoader());
        } else {
            relatedArticles = null;
        }
        BackgroundColor = in.readString();
        // Any nonzero byte reads as true, matching the 0x01/0x00 that writeToParcel writes.
        Protected = in.readByte() != 0x00;
        ExternalId = in.readString();
        LongLastUpdated = in.readString();
        ShortLastUpdated = in.readString();
        MainSection = in.readString();
        ArticleImage = in.readString();
        AuthorFirstName = in.readString();
        AuthorLastName = in.readString();
        BlockTitle = in.readString();
        Subtitle = in.readString();
        Photographer = in.readString();
        parameter = in.readString();
        Byline = in.readString();
        RelatedArticleWithinSectionTemplate = in.readString();
        // The five menu ints come last and must stay in this order: height, background,
        // foreground, section index, position.
        height = in.readInt();
        backgroundColor = in.readInt();
        foregroundColor = in.readInt();
        sectionIndex = in.readInt();
        position = in.readInt();
    }


    /**
     * Leaves every field at its Java default: strings and lists null, ints 0, booleans false.
     */
    public Article()
    {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDirty ? 0x01 : 0x00));
        dest.writeString(MongoID);
        dest.writeString(feedId);
        dest.writeString(Headline);
        dest.writeString(Image);
        dest.writeString(Description);
        dest.writeString(ShortDescription);
        dest.writeString(shareLink);
        dest.writeString(LastUpdated);
        dest.writeString(uniqueId);
        dest.writeString(Author);
        dest.writeString(imageCopyright);
        dest.writeString(ImageCaption);
        dest.writeString(imageTitle);
        dest.writeString(Section);
        dest.writeString(Summary);
        dest.writeString(Video);
        dest.writeString(videoCaption);
        dest.writeString(videoThumb);
        dest.writeString(subHeadline);
        dest.writeString(hash);
        dest.writeString(SectionColor);
        // An empty list writes 0x01 followed by an empty list and reads back as an empty, non-null
        // list; only a null list writes 0x00.
        if (galleries == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList records each element with its class, which the reader then loads through
            // Multimedia's class loader.
            dest.writeList(galleries);
        }
        if (videos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(videos);
        }
        if (relatedArticles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(relatedArticles);
        }
        dest.writeString(BackgroundColor);
        dest.writeByte((byte) (Protected ? 0x01 : 0x00));
        dest.writeString(ExternalId);
        dest.writeString(LongLastUpdated);
        dest.writeString(ShortLastUpdated);
        dest.writeString(MainSection);
        dest.writeString(ArticleImage);
        dest.writeString(AuthorFirstName);
        dest.writeString(AuthorLastName);
        dest.writeString(BlockTitle);
        dest.writeString(Subtitle);
        dest.writeString(Photographer);
        dest.writeString(parameter);
        dest.writeString(Byline);
        dest.writeString(RelatedArticleWithinSectionTemplate);
        dest.writeInt(height);
        dest.writeInt(backgroundColor);
        dest.writeInt(foregroundColor);
        dest.writeInt(sectionIndex);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android's Parcelable rebuild point; createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);

        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public String getType() {
        // Every article reports the same fixed type string to the menu.
        return "article";
    }

    @Override
    public int getItemId() {
        // Always 0, so every article gives the menu the same item id.
        return 0;
    }

    @Override
    public String getText() {
        // The menu text is the headline, so an article without one has null text.
        return Headline;
    }

    @Override
    public String getUrl() {
        // Articles give the menu no URL and an empty action string.
        return null;
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int getAltBackgroundColor() {
        // Returns the same value as getBackgroundColor, so the alternate background always matches
        // the main one.
        return backgroundColor;
    }

    @Override
    public IMenuFill getFill() {
        return fill;
    }

    @Override
    public void setFill(IMenuFill fill) {
        this.fill = fill;
    }

    @Override
    public IMenuFont getFont() {
        return font;
    }

    @Override
    public void setFont(IMenuFont font) {
        this.font = font;
    }

    @Override
    public String getPresentationStyle() {
        // No presentation style or setting is supplied to the menu (both return null).
        return null;
    }

    @Override
    public String[] getMeta() {
        // Each call returns a new zero-length array rather than null, so callers can iterate the
        // result without a check.
        return new String[0];
    }

    @Override
    public IMenuSetting getSetting() {
        return null;
    }

    @Override
    public int[] getExtraColors() {
        // Extra colours are always a new empty array, so an article never supplies more colours
        // than its background.
        return new int[0];
    }
}
