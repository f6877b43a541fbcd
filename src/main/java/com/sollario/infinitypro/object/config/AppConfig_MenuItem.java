/*
 * Holds one menu entry's settings as public fields and moves them between components through
 * Android parcels. It also serves them to the dynamic menu library through IMenuItem, returning
 * fixed values for properties it has no field for. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class AppConfig_MenuItem implements Parcelable, IMenuItem {

	public String type;
	public String url;
	public String action;
	public String position;
	public String text;
	public int textcolor;
	public int bgcolor;
	public int iconcolor;
    public String meta;
    public AppConfig_Font mFont;

	public AppConfig_MenuItem() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: five strings, three ints, meta, then the
	 * font. Changing one side without the other shifts every later value.
	 */
	protected AppConfig_MenuItem(Parcel in) {
		type = in.readString();
		url = in.readString();
		action = in.readString();
		position = in.readString();
		text = in.readString();
		textcolor = in.readInt();
		bgcolor = in.readInt();
		iconcolor = in.readInt();
        meta = in.readString();
        // readValue with the font class's loader pairs with writeValue, so a null font comes back
        // as null.
        mFont = (AppConfig_Font)in.readValue(AppConfig_Font.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(url);
		dest.writeString(action);
		dest.writeString(position);
		dest.writeString(text);
		dest.writeInt(textcolor);
		dest.writeInt(bgcolor);
		dest.writeInt(iconcolor);
        dest.writeString(meta);
        dest.writeValue(mFont);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android's Parcelable machinery looks up this static CREATOR field to rebuild instances and
	 * arrays.
	 */
	public static final Creator<AppConfig_MenuItem> CREATOR = new Creator<AppConfig_MenuItem>() {
		@Override
		public AppConfig_MenuItem createFromParcel(Parcel in) {
			return new AppConfig_MenuItem(in);
		}

		@Override
		public AppConfig_MenuItem[] newArray(int size) {
			return new AppConfig_MenuItem[size];
		}
	};

	public String getType() {
		// A null or empty type becomes "", so callers can compare it without a null check.
		return TextUtils.isEmpty(type) ? "" : type;
	}

	public String getAction() {
		return action;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int getItemId() {
		return 0;
	}

	@Override
	public int getBackgroundColor() {
		return bgcolor;
	}

	@Override
	public int getAltBackgroundColor() {
		// The alternate background reuses bgcolor, so both states draw the same color.
		return bgcolor;
	}

	@Override
	public IMenuFont getFont() {
        // Without a configured font, this builds a new anonymous font on each call: no name, size
        // 18, and the item's textcolor.
        return mFont != null ? mFont : new IMenuFont() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public int getSize() {
                return 18;
            }

            @Override
            public int getColor() {
                return textcolor;
            }
        };
    }

	@Override
	public IMenuSetting getSetting() {
		return null;
	}

	@Override
	public IMenuFill getFill() {
		return null;
	}

	@Override
	public int getHeight() {
		return 50;
	}

	@Override
	public String getPresentationStyle() {
		return null;
	}

	@Override
	public String[] getMeta() {
		// Wraps meta in a one-element array, which holds null when meta was never set.
		return new String[] {meta};
	}

	@Override
	public int[] getExtraColors() {
		// iconcolor is the only extra color exposed.
		return new int[] {iconcolor};
	}

}
