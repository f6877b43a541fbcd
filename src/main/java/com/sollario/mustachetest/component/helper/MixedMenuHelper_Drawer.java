package com.sollario.mustachetest.component.helper;

import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.readersdk.components.helpers.ReaderHelper;

/**
 * The reader's drawer menu, built from the config's Reader menu. It keeps the reader helper of
 * the edition on show for the reader's menu actions.
 */
public class MixedMenuHelper_Drawer extends MenuHelper_Drawer {

    protected ReaderHelper mReaderHelper;

    public MixedMenuHelper_Drawer(AppConfig_Mixed_Reader readerConfig, MetaHelper metaHelper) {
        super(readerConfig != null ? readerConfig.mMenu : null, metaHelper);
    }

    public void addReaderHelper(ReaderHelper readerHelper) {
        mReaderHelper = readerHelper;
    }

    public ReaderHelper getReaderHelper() {
        return mReaderHelper;
    }
}
