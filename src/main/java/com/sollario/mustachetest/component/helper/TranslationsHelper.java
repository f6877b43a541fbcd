/*
 * Loads a JSON translations file into memory and answers text lookups from it.
 * loadTranslationsFile moves itself off the main thread, parses the translations object into a map
 * from lowercased, trimmed keys to per-locale strings, swaps that map into mTranslations and then
 * notifies listeners. The getTranslation overloads accept a resource id or plain text and use the
 * device locale when none is given. They fall back from a full locale to its language part, and
 * return the input text unchanged when nothing matches.
 */
package com.sollario.mustachetest.component.helper;

import android.os.Looper;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.helpers.ITranslationHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.component.IndexedHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class TranslationsHelper implements ITranslationHelper {

    protected MustacheApplication mApplication;

    /**
     * Replaced as a whole only after a full parse, and volatile, so lookups on other threads see
     * either the previous map or the complete new one; a failed or empty load keeps the old map.
     */
    protected volatile IndexedHashMap<String, HashMap<String, String>> mTranslations;

    public Listeners.Listener_TranslationsLoaded mListener;

    public TranslationsHelper(MustacheApplication application){
        mApplication = application;
    }

    public void loadTranslationsFile(final String currentPlatform){
        loadTranslationsFile(currentPlatform, null);
    }

    public void loadTranslationsFile(final String fileName, final Listeners.Listener_TranslationsLoaded localListener){
        // On the main thread the load is posted to the reader pool; the runnable calls this same
        // method from a worker thread, where this check fails and the file is read there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadTranslationsFile(fileName, localListener);
                        // The runnable removes itself from the pool once the load has returned.
                        ReaderThreadPoolManager.getInstance().removeRunnable(this);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            try {
                String translationsFile = FileManipUtils.loadFileAsString(mApplication, fileName);

                if(!TextUtils.isEmpty(translationsFile)) {
                    //Load the translations
                    JSONObject navigation = new JSONObject(translationsFile);

                    if (navigation.length() > 0) {
                        JSONObject translationsJSONObject = navigation.optJSONObject("translations");
                        if (translationsJSONObject != null && translationsJSONObject.length() > 0) {

                            IndexedHashMap<String, HashMap<String, String>> loadedTranslations = new IndexedHashMap<String, HashMap<String, String>>();

                            Iterator<String> translationsKeysIterator = translationsJSONObject.keys();
                            while (translationsKeysIterator.hasNext()) {
                                String currentLanguage = translationsKeysIterator.next();

                                JSONObject translationsJSONTextObject = translationsJSONObject.optJSONObject(currentLanguage);

                                if (translationsJSONTextObject != null && translationsJSONTextObject.length() > 0) {
                                    HashMap<String, String> translations = new HashMap<String, String>();

                                    Iterator<String> translatedTextKeysIterator = translationsJSONTextObject.keys();
                                    while (translatedTextKeysIterator.hasNext()) {
                                        String keyString = translatedTextKeysIterator.next();
                                        String translatedString = translationsJSONTextObject.optString(keyString);

                                        translations.put(keyString, translatedString);
                                    }

                                    //Store trimmed lowercase key
                                    loadedTranslations.put(currentLanguage.toLowerCase().trim(), translations);
                                }
                            }

                            mTranslations = loadedTranslations;
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Listeners fire after every load attempt, including failed or empty ones, on the
            // loading thread; the shared mListener runs before the per-call listener.
            try {
                if(mListener != null) {
                    mListener.translationsLoaded();
                }
                if (localListener != null) {
                    //Trigger the Callback
                    localListener.translationsLoaded();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the Android string resource first, then translates that text for the device locale.
     */
    public String getTranslation(int id) {
        return  getTranslation(mApplication.getString(id));
    }

    public String getTranslation(int id, String locale) {
        return  getTranslation(mApplication.getString(id), locale);
    }

    public String getTranslation(String textToTranslate){
        //Get default language
        String currentLanguage = Locale.getDefault().toString().toLowerCase().replace("_","-");

        return getTranslation(textToTranslate, currentLanguage);
    }

    public String getTranslation(String textToTranslate, String currentLanguage){
        String translatedText = textToTranslate;
        try {

            if (!TextUtils.isEmpty(textToTranslate) && mTranslations != null && mTranslations.size() > 0 && mTranslations.containsKey(textToTranslate.toLowerCase())) {

                HashMap<String, String> translation = mTranslations.get(textToTranslate.toLowerCase());
                if (translation != null && translation.size() > 0) {
                    // The locale is compared exactly against the file's keys. For nl-be with only
                    // nl present, the split gives nl and that text is returned; with neither key,
                    // the original text comes back.
                    if(translation.containsKey(currentLanguage)){
                        // Check the full locale and return if we have it
                        translatedText = translation.get(currentLanguage);
                    }else{
                        // If not fall back and just use the first locale part ie. nl-nl becomes just nl
                        if(translation.containsKey(currentLanguage.split("-")[0])) {
                            translatedText = translation.get(currentLanguage.split("-")[0]);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return translatedText;
    }

    /**
     * ITranslationHelper entry point; translates for the device locale.
     */
    @Override
    public String getTranslatedString(String stringToTranslate) {
        return getTranslation(stringToTranslate);
    }
}
