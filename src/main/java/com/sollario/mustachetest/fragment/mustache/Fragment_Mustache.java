/*
 * Renders content into a WebView from a Mustache HTML template kept in a cached design folder.
 * onActivityCreated queues mLoaderRunner on the reader thread pool, which calls the subclass's
 * loadContent off the main thread. getTemplateString resolves mFlatPlan and mConfigLocation and
 * reads the design's HTML. loadTemplate depends on those two fields, so getTemplateString must run
 * first. It rewrites the special placeholders, compiles the template and renders it against the
 * model. The result is scanned for linked resources to prefetch and loaded into the WebView on its
 * own thread, and each finished page load calls the page's calculatecontent script.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Fragment_Mustache extends Fragment_WebView {

    protected static final String FILE_UNIQUES = "uniqueIds";
    protected static final String PREFS_UNIQUEID = "uniqueId";

    /**
     * Static, so every instance in the process shares one id; loadUniqueId reloads it from
     * preferences on each call.
     */
    protected static String mUniqueId;

    protected String mConfigLocation;
    protected Template mTemplate;

    /**
     * If set before getTemplateString runs, the flat plan lookup is skipped and this value is
     * used.
     */
    public AppConfig_FlatPlan mFlatPlan;

    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            if(mMustacheApplication.mIsNightMode){
                this.rootView.setBackgroundColor(Color. BLACK);
            }

            // Content loading runs on a pool thread; the runnable is removed when it completes and
            // again in onDestroy.
            ReaderThreadPoolManager.getInstance().addRunnable(mLoaderRunner);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected Runnable mLoaderRunner = new Runnable() {
        @Override
        public void run() {
            try{
                loadContent();
    
                // Reached only when loadContent returns normally; if it throws, the catch skips
                // this removal.
                ReaderThreadPoolManager.getInstance().removeRunnable(mLoaderRunner);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Called on a reader pool thread, not the main thread.
     */
    public abstract void loadContent();

    protected abstract String getContentType();
    protected abstract String getContentName();

    protected void loadUniqueId(){
        try{
            //Check if a unique id is saved (none saved = first run)
            SharedPreferences loadPreferences = getActivity().getSharedPreferences(FILE_UNIQUES,Context.MODE_PRIVATE);
            mUniqueId = loadPreferences.getString(PREFS_UNIQUEID,null);

            // A missing or empty id means first run. The new id is the current seconds since the
            // epoch followed by a random value from 100000000 to 199999999, so the suffix is
            // always nine digits starting with 1.
            if(TextUtils.isEmpty(mUniqueId)){
                //First run
                mUniqueId = Long.toString(Math.round(System.currentTimeMillis() / 1000));

                int rand = new Random().nextInt(100000000) + 100000000;
                mUniqueId += Integer.toString(rand);

                SharedPreferences.Editor editor = loadPreferences.edit();
                editor.putString(PREFS_UNIQUEID, mUniqueId);
                // commit writes synchronously, so the id is stored before the template uses it.
                editor.commit();
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        
        try{
            recalculate();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void recalculate(){
        try{
            if(isAdded() && mWebView != null) {
                // Runs on every page finish with no arguments, unlike the sized call that the
                // JavascriptInit placeholder inserts.
                mWebView.loadUrl("javascript:calculatecontent();");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void loadTemplate(String template, Object jsonModel){
        try{
            if(!TextUtils.isEmpty(template)) {
    
                //Make changes for different template styles to be loaded in Android.
                if (mMustacheApplication.mIsNightMode) {
                    // Replaces every occurrence of the design id, so for design "mag" a reference
                    // such as "mag.css" becomes "mag-night.css". It needs mFlatPlan to be set
                    // already.
                    template = template.replace(mFlatPlan.mDesignId, mFlatPlan.mDesignId + "-night");
                }
    
                if (template.contains("{{{JavascriptInit}}}"))
                    template = getJavascriptInitialiser(template);
    
                // Placeholders are replaced as plain text before compiling, so Mustache never sees
                // them as variables.
                if (template.contains("{{{UNIQUE_USER_ID}}}")) {
                    this.loadUniqueId();
                    template = template.replace("{{{UNIQUE_USER_ID}}}", mUniqueId);
                }
    
                try {
                    // defaultValue("") renders missing keys as empty text instead of failing. A
                    // parse error leaves mTemplate unchanged, which is null on a first load.
                    mTemplate = Mustache.compiler().defaultValue("").compile(template);
                } catch (MustacheException e) {
                    Log.w("Alex", "Error parsing template: " + e.getMessage());
                }
    
                if (mTemplate != null) {
                    this.renderContent(jsonModel);
                } else {
                    Log.e("Alex", "problem with template");
                }
            } else {
                Log.e("Alex", "html template is empty / null");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected String getJavascriptInitialiser(String template) {
        // Uses the WebView's size at the time of the call, which is 0 by 0 if it has not been
        // measured yet. The 1 ms timeout defers calculatecontent until the current script has run.
        return template.replace("{{{JavascriptInit}}}",
                "setTimeout(function(){ calculatecontent(" + mWebView.getMeasuredWidth() + ", " +
                        mWebView.getMeasuredHeight() + "); }, 1);");
    }

    protected void renderContent(Object jsonModel) {
        try{
            // Rendering runs on the calling thread; only the WebView load is posted to the UI
            // thread, since WebView calls must happen there.
            final String renderedContent = mTemplate.execute(jsonModel);
    
            if (!TextUtils.isEmpty(renderedContent)) {
    
                this.parseForImages(renderedContent);
    
                // A base URL inside the design folder makes relative paths in the template resolve
                // to the cached files.
                String htmlLocation = "file://" + mConfigLocation;
    
                if(jsonModel instanceof Article){
                    Article article = (Article)jsonModel;
    
                    // Articles whose Video refers to the particular video host get that host as
                    // the page's base URL instead of the local folder.
                    if(!TextUtils.isEmpty(article.Video) && article.Video.contains("video-host.example")){
                        htmlLocation = "http://video-host.example";
                    }
                }
    
                final String finalHtmlLocation = htmlLocation;
    
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The last argument is a history URL built from the design id.
                        mWebView.loadDataWithBaseURL(finalHtmlLocation, renderedContent, "text/html", "UTF-8", "http://" + mFlatPlan.mDesignId + ".bodge");
                    }
                });
            }
        } catch (MustacheException e) {
            Log.w("Alex", "Error rendering template: " + e.getMessage());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    protected String getTemplateString(){
        try{
            //Use the SectionArticles flat plan if it is a custom flat plan, otherwise the content type.
            String type = "SectionArticles";
            String configName = getContentName();
    
            // The lookup runs only while mFlatPlan is null, so later calls reuse the same plan.
            if (mFlatPlan == null) {
                // A custom flat plan is looked up under the "SectionArticles" type; otherwise the
                // subclass's content type is used.
                boolean isConfigFile = mMustacheApplication.isCustomFlatPlan(type, configName);
                if (!isConfigFile)
                    type = getContentType();
    
                mFlatPlan = mMustacheApplication.getFlatPlan(type, configName);
            }
    
            if (mFlatPlan != null) {
        
        
                // For design "mag" the folder is cacheDir/config/mag/ and the file read is that
                // folder plus "/mag.html".
                mConfigLocation = mMustacheApplication.mCacheDir + "/config/" + mFlatPlan.mDesignId + "/";
        
                File configFolderPath = new File(mConfigLocation);
        
                if (configFolderPath.exists()) {
                    String templateString = FileManipUtils.loadFileAsString(mMustacheApplication, mConfigLocation + "/" + mFlatPlan.mDesignId + ".html");
            
                    return templateString;
            
                } else {
                    Log.e("Alex", "Config folder not found");
                }
            } else {
                Log.e("Alex", "Flatplan is null for " + this.getContentType());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        
        // Null when the flat plan or the folder is missing, or when anything above throws.
        return null;
    }


    protected void parseForImages(final String content){
        try{
            if(NetworkUtils.isConnected(getContext()) && mMustacheApplication != null) {
    
                // Each alternative matches a href, src or content attribute in double or single
                // quotes, up to but not including the closing quote or a '>'.
                Pattern pattern = Pattern.compile("href=\"([^\">]+)|href='([^'>]+)|src=\"([^\">]+)|src='([^'>]+)|content=\"([^\">]+)|content='([^'>]+)");
                Matcher matcher = pattern.matcher(content);
    
                ArrayList<String> linkList = new ArrayList<String>();
    
                while (matcher.find()) {
                    //Skip the attribute name, '=' and the opening quote
                    int linkStart = matcher.group(0).indexOf('=') + 2;
                    String link = matcher.group(0).substring(linkStart);
    
                    // Stylesheets, scripts and pages are skipped; every other link, including
                    // content values that are not images, is passed to the image handler.
                    if (!TextUtils.isEmpty(link) && !link.endsWith(".css") && !link.endsWith(".js") && !link.endsWith(".html") && !link.endsWith(".htm")) {
                        linkList.add(link);
                    }
                }
    
                linkList.trimToSize();
    
                if (linkList.size() > 0) {
                    for (String link : linkList) {
                        MustacheApplication.mImageHandler.makeImageRequest(link);
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        try{
            // Removes the loader so a queued run does not start after the fragment is destroyed.
            ReaderThreadPoolManager.getInstance().removeRunnable(mLoaderRunner);
        } catch(Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
