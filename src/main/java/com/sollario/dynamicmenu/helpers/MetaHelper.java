package com.sollario.dynamicmenu.helpers;

import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IColorHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IFontHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IStyleHelper;
import com.sollario.dynamicmenu.interfaces.helpers.ITranslationHelper;
import com.sollario.images.ImageHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;

/**
 * The app's helpers a menu draws and acts with: fonts, images, the action helper taps go to, the
 * sections handler behind "sections" items, styles, colours and translations. Any may be null.
 */
public class MetaHelper {

    public IFontHelper mFontHelper;
    public ImageHandler mImageHandler;
    public IActionHelper mActionHelper;
    public SectionsHandler mSectionsHandler;
    public IStyleHelper mStyleHelper;
    public IColorHelper mColorHelper;
    public ITranslationHelper mTranslationHelper;

    public MetaHelper(IFontHelper fontHelper, ImageHandler imageHandler, IActionHelper actionHelper, SectionsHandler sectionsHandler,
                      IStyleHelper styleHelper, IColorHelper colorHelper, ITranslationHelper translationHelper) {
        mFontHelper = fontHelper;
        mImageHandler = imageHandler;
        mActionHelper = actionHelper;
        mSectionsHandler = sectionsHandler;
        mStyleHelper = styleHelper;
        mColorHelper = colorHelper;
        mTranslationHelper = translationHelper;
    }

    /** The translation of a text, or the text itself without a translation helper. */
    public String translate(String text) {
        try {
            if (mTranslationHelper != null && text != null) {
                String translated = mTranslationHelper.getTranslatedString(text);
                if (translated != null) {
                    return translated;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
