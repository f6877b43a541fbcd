package com.sollario.infinitypro.object;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.ISection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of the sections feed with its articles. In the drawer menu a "sections" item stands for these (the
 * navigation helper hands a tapped section, which has no action, to the section click listener).
 */
public class Section implements Serializable, IMenuItem, ISection {
    public int sectionId;
    public String name;
    /** -2 when the feed gives no colour. */
    public int sectionColour = -2;
    public int index;
    public boolean isActive = true;
    public ArrayList<Article> Articles;

    public String getType() { return "section"; }

    public String getText() { return name; }

    public String getAction() { return null; }

    public String getUrl() { return null; }

    public String[] getMeta() { return null; }

    public String getPresentationStyle() { return null; }

    public int getItemId() { return sectionId; }

    public int getHeight() { return 0; }

    public int getBackgroundColor() { return 0; }

    public int getAltBackgroundColor() { return 0; }

    public int[] getExtraColors() { return null; }

    public IMenuFont getFont() { return null; }

    public IMenuFill getFill() { return null; }

    public IMenuSetting getSetting() { return null; }
}
