package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

/**
 * An article shown as a menu row; the menu gives it the style of the row it stands in.
 */
public interface IArticle extends IMenuItem {
    void setHeight(int height);

    void setBackgroundColor(int backgroundColor);

    void setFill(IMenuFill fill);

    void setFont(IMenuFont font);
}
