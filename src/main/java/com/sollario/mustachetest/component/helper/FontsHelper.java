/*
 * Maps font names to typefaces. At construction every .ttf under assets/fonts is read for its
 * PostScript name and stored in mFontsMap as name to asset path. addZippedFont later registers
 * fonts from other paths and maps a zip file name to the PostScript name in mZipFontsMap.
 * getTypeFace turns a zip name into a PostScript name, then into a path, and loads it through
 * FontCache, falling back to Typeface.DEFAULT.
 */
package com.sollario.mustachetest.component.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.helpers.IFontHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.fonts.FontFileReader;
import com.sollario.readersdk.widgets.FontCache;

import java.util.HashMap;

public class FontsHelper implements IFontHelper {
    protected MustacheApplication mApplication;

    public HashMap<String, String> mZipFontsMap;
    public HashMap<String, String> mFontsMap;

    public FontsHelper(MustacheApplication application) {
        try {
            this.mApplication = application;
            initialiseFonts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initialiseFonts() {
        try {
            AssetManager assets = mApplication.getAssets();
            String[] fonts = assets.list("fonts");
            // Both maps are created only when assets/fonts lists at least one entry; otherwise
            // they stay null and addZippedFont registers nothing.
            if (fonts != null && fonts.length > 0) {
                mZipFontsMap = new HashMap<>();
                mFontsMap = new HashMap<>();
                for (String font : fonts) {
                    // The extension check ignores case, so FONT.TTF counts, while other types such
                    // as .otf are skipped.
                    if (font.toLowerCase().endsWith(".ttf")) {
                        final String fontPostscriptName = readTTF(assets, "fonts/" + font);
                        // Fonts whose name cannot be read, where readTTF returns null, are left
                        // out of the map.
                        if (!TextUtils.isEmpty(fontPostscriptName)) {
                            mFontsMap.put(fontPostscriptName, "fonts/" + font);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String readTTF(AssetManager assets, String fileName) {
        try {
            return FontFileReader.readTTF(assets.open(fileName)).getPostScriptName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void addZippedFont(String fontPostscriptName, String fontZipfileName, String fontPath) {
        try {
            if (!TextUtils.isEmpty(fontPostscriptName) && !TextUtils.isEmpty(fontPath)) {
                // A font is registered only if FontCache can load it from fontPath with the false
                // flag.
                if (FontCache.get(fontPath, mApplication, false) != null &&
                        mFontsMap != null) {
                    mFontsMap.put(fontPostscriptName, fontPath);

                    if (!TextUtils.isEmpty(fontZipfileName) && mZipFontsMap != null) {
                        //Add zip to post script mapping
                        mZipFontsMap.put(fontZipfileName, fontPostscriptName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Typeface getTypeFace(String fontName) {
        // A zip file name registered by addZippedFont is first translated to its PostScript name;
        // any other name is looked up as given.
        if (mZipFontsMap.containsKey(fontName)) {
            fontName = mZipFontsMap.get(fontName);
        }

        String fontPath = mFontsMap.get(fontName);
        if (!TextUtils.isEmpty(fontPath)) {
            // Tries FontCache with the true flag, then with false; an unknown name, or both
            // attempts returning null, gives Typeface.DEFAULT.
            Typeface typeface = FontCache.get(fontPath, mApplication, true);

            if (typeface != null) return typeface;
            else {
                typeface = FontCache.get(fontPath, mApplication, false);
                if (typeface != null) return typeface;
            }
        }

        return Typeface.DEFAULT;
    }
}
