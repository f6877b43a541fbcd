/*
 * Builds a data-capture form at runtime from an AppConfig_DataCaptureForm, checks what the user
 * enters and posts it as JSON to a configured URL. onCreateView looks up the scroller, header and
 * form container views. onActivityCreated then fetches the config, colours the scroller and calls
 * setHeaderContent and createCaptureForm, in that order. createCaptureForm turns each configured
 * field into a button, label, text input, drop list or keyline, tags each view with its config and
 * collects the input views in mFormFields, the state that validation reads. The submit button runs
 * verifyForm, which marks bad fields with a red border or passes the values to postForm; the HTTP
 * result then leads either to postSuccessful, which closes the activity, or to postFailed, which
 * shows a toast.
 */
package com.sollario.mustachetest.fragment.datacapture;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.datacapture.DataCapturePoster;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Button;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropList;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_KeyLine;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Text;
import com.sollario.mustachetest.widget.TranslatedButton;
import com.sollario.mustachetest.widget.TranslatedEditText;
import com.sollario.mustachetest.widget.TranslatedTextView;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each step is a protected method, so a subclass can replace the layout through getLayout, the
 * config through getDataCaptureConfig, or any single build, validation or posting step.
 */
public class Fragment_DataCaptureForm extends Fragment_MustacheBasic {

    //Config
    protected AppConfig_DataCaptureForm mDataCaptureConfig;

    //Containers
    protected ScrollView mScrollView;
    /**
     * The build in onActivityCreated runs only when this container was found; it is looked up
     * inside mScrollView, so a non-null value here also means mScrollView is set.
     */
    protected LinearLayout mScrollContainer;

    //Display
    protected ImageView mHeaderImage;
    protected TextView mHeaderText;
    protected LinearLayout mFormContent;
    /**
     * Holds only the input views, EditTexts and Spinners, in config order, each with its
     * AppConfig_FormField as its tag; buttons, labels and keylines are left out, so verifyForm
     * never sees them. It stays null until createCaptureForm runs with at least one configured
     * field, and each rebuild replaces it with a new list.
     */
    protected ArrayList<View> mFormFields;

    //Posting
    protected DataCapturePoster mDataCapturePoster;


    /**
     * Inflation is left to the superclass; this override only resolves the views the form needs,
     * each lookup nested in the one before it, so a missing parent leaves its children null
     * instead of failing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = super.onCreateView(inflater, container, savedInstanceState);
        if(mRoot != null) {
            try {
                // A cast throws if an id points at another widget type; the catch then leaves the
                // remaining fields null and the root is still returned.
                mScrollView = (ScrollView) mRoot.findViewById(R.id.dataCapture_scroller);
                if(mScrollView != null) {
                    mScrollContainer = (LinearLayout) mScrollView.findViewById(R.id.dataCapture_scrollerContainer);
                    if(mScrollContainer != null) {
                        mHeaderImage = (ImageView) mScrollContainer.findViewById(R.id.dataCapture_imageHeader);
                        mHeaderText = (TextView) mScrollContainer.findViewById(R.id.dataCapture_headerText);
                        mFormContent = (LinearLayout) mScrollContainer.findViewById(R.id.dataCapture_formContent);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The view fields are already resolved by this point. mDataCaptureConfig must be
            // assigned before setHeaderContent and createCaptureForm run, because both dereference
            // it without a null check.
            mDataCaptureConfig = getDataCaptureConfig();
            // A missing config or container skips the whole build and leaves the inflated layout
            // as it is.
            if(mDataCaptureConfig != null && mScrollContainer != null) {
                //Set background color
                mScrollView.setBackgroundColor(mDataCaptureConfig.mBackgroundColour);

                //Build header
                setHeaderContent();

                //Build capture form
                createCaptureForm();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for the form config; the default reads it from the application's config root, and a
     * subclass can return a different config to reuse this screen.
     */
    protected AppConfig_DataCaptureForm getDataCaptureConfig() {
        return mMustacheApplication.mAppConfigRoot.mDataCaptureForm;
    }

    /**
     * Fills the header from config: the image and the text are each shown only when their config
     * string is non-empty and hidden otherwise, and a view absent from the layout is skipped.
     */
    protected void setHeaderContent() {
        try {
            if(mHeaderImage != null) {
                if (!TextUtils.isEmpty(mDataCaptureConfig.mHeaderImageUrl)) {
                    // Any load still pending on this view is cancelled before the view is tagged
                    // with the new URL and a fresh load starts.
                    MustacheApplication.mImageHandler.cancelLoading(mHeaderImage);
                    mHeaderImage.setTag(mDataCaptureConfig.mHeaderImageUrl);
                    MustacheApplication.mImageHandler.loadImage(mHeaderImage, mDataCaptureConfig.mHeaderImageUrl, null);
                    displayView(mHeaderImage, true);
                } else {
                    displayView(mHeaderImage, false);
                }
            }
            if(mHeaderText != null) {
                if (!TextUtils.isEmpty(mDataCaptureConfig.mDescriptionText)) {
                    mHeaderText.setText(mDataCaptureConfig.mDescriptionText);
                    mHeaderText.setTextColor(mDataCaptureConfig.mForegroundColour);
                    displayView(mHeaderText, true);
                } else {
                    displayView(mHeaderText, false);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole form body from mDataCaptureConfig.mFormFields. It also serves as the
     * reset action, so calling it again discards typed values and replaces both the child views
     * and mFormFields. Fields are laid out top to bottom in config order; an exception stops the
     * remaining fields but keeps the views already added.
     */
    protected void createCaptureForm() {
        try {
            if(mFormContent != null) {
                //Add background to form content
                mFormContent.setBackgroundColor(mDataCaptureConfig.mFormBackgroundColour);

                // With a null or empty field list, the old children and the old mFormFields stay
                // as they were and only the background colour is applied.
                if (mDataCaptureConfig.mFormFields != null && mDataCaptureConfig.mFormFields.size() > 0) {
                    //Remove any views added in previously
                    mFormContent.removeAllViews();

                    //Create a new list of form fields
                    mFormFields = new ArrayList<>();

                    //Get reference to activity
                    FragmentActivity mActivity = getActivity();

                    //Get screen scale
                    float mDensityScale = DeviceUtils.getScreenDensityScale(mApplication);
                    // mSpacing is 8 density-independent pixels converted to raw pixels: 16 px at a
                    // scale of 2.0, 12 px at 1.5. Every margin and padding below derives from it.
                    int mHalfSpacing, mSpacing = Math.round(8 * mDensityScale);
                    // mSpacing / 2 is integer division done before rounding, so 16 gives 8 and an
                    // odd value such as 13 gives 6.
                    mHalfSpacing = Math.round(mSpacing / 2);

                    //Variables used in for loop
                    CharSequence[] mDropListOptions;
                    // These working variables are declared once outside the loop and reassigned
                    // for each field, so each one only holds the current field's value.
                    int mOptionPos, i, mDefaultPos;
                    LinearLayout.LayoutParams mFieldParams;
                    LinearLayout.LayoutParams mSubFieldParams;
                    LinearLayout mFieldContainer;
                    View mFieldView;
                    AppConfig_FormField_Text mTextConfig;
                    TranslatedTextView mTextView;
                    AppConfig_FormField_Button mButtonConfig;
                    TranslatedButton mButton;
                    LinearLayout mOptionsContainer;
                    AppConfig_FormField_DropList mDropListConfig;
                    Spinner mSpinnerField;

                    //Setup form fields
                    for (AppConfig_FormField mField : mDataCaptureConfig.mFormFields) {
                        // Only text-based configs and keylines produce views; a config of any
                        // other type is passed over with no output.
                        if (mField instanceof AppConfig_FormField_Text) {
                            //Cast to text based config
                            mTextConfig = (AppConfig_FormField_Text) mField;

                            //Check if button
                            if (mTextConfig instanceof AppConfig_FormField_Button) {
                                // Buttons go straight into mFormContent without a row container,
                                // using the configured width and gravity; at a scale of 2.0 that
                                // is 32 px above and 16 px below.
                                mFieldParams = new LinearLayout.LayoutParams(mTextConfig.mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                mFieldParams.gravity = mTextConfig.mGravity;
                                mFieldParams.topMargin = mSpacing * 2;
                                mFieldParams.bottomMargin = mSpacing;

                                //Get form field button config
                                mButtonConfig = (AppConfig_FormField_Button) mTextConfig;

                                //Create field button
                                mButton = new TranslatedButton(mActivity);
                                mButton.mTypeFaceAssetPath = mApplication.getString(R.string.customFonts_regular);
                                mButton.setAllCaps(false);
                                mButton.setLayoutParams(mFieldParams);
                                mButton.setPadding(mSpacing, mSpacing, mSpacing, mSpacing);
                                mButton.setText(mTextConfig.mFieldLabel);

                                // Without a border, the shared style handler styles the button
                                // from its two colours. With a border, the square bordered
                                // drawable becomes the background and selectorText builds the text
                                // colour from the foreground and background colours.
                                if(mTextConfig.mBorder == null) {
                                    //Style button
                                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(mButton, mTextConfig.mBackgroundColour, mTextConfig.mForegroundColour);
                                } else {
                                    //Apply border background
                                    mButton.setBackground(getBorderedBackground(mTextConfig));

                                    //Set text color
                                    mButton.setTextColor(mMustacheApplication.getMixedStyleHandler().selectorText(mTextConfig.mForegroundColour, mTextConfig.mBackgroundColour));
                                }

                                //Set click action based on field action
                                if (mButtonConfig.mFieldAction.equalsIgnoreCase("submit")) {
                                    // Actions are matched ignoring case; 'cancel' and 'skip' share
                                    // one listener, and any other action leaves the button with no
                                    // click listener.
                                    mButton.setOnClickListener(getSubmitClickListener());
                                } else if (mButtonConfig.mFieldAction.equalsIgnoreCase("reset")) {
                                    mButton.setOnClickListener(getResetClickListener());
                                } else if (mButtonConfig.mFieldAction.equalsIgnoreCase("cancel") || mButtonConfig.mFieldAction.equalsIgnoreCase("skip")) {
                                    mButton.setOnClickListener(getCancelClickListener());
                                }

                                //Store config
                                mButton.setTag(mField);

                                //Add to content layout
                                mFormContent.addView(mButton);
                            } else {
                                // Every other text field gets its own horizontal row container. It
                                // holds the field view and, for a drop list with a label or
                                // description, a column of text beside it.
                                boolean mHasLabel = !TextUtils.isEmpty(mTextConfig.mFieldLabel);
                                boolean mHasDescription = !TextUtils.isEmpty(mTextConfig.mFieldDescription);
                                boolean mIsDropList = mTextConfig instanceof AppConfig_FormField_DropList;
                                // Field type 'label' makes a read-only text row. It gets no extra
                                // top margin, has no bottom padding further down, and is never
                                // added to mFormFields.
                                boolean mIsTextOnly = mTextConfig.mFieldType.equalsIgnoreCase("label");

                                //Configure field layout params
                                mFieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                if(!mIsTextOnly) {
                                    mFieldParams.topMargin = mSpacing * 2;
                                }

                                //Create field container
                                mFieldContainer = new LinearLayout(mActivity);
                                mFieldContainer.setLayoutParams(mFieldParams);
                                mFieldContainer.setOrientation(LinearLayout.HORIZONTAL);

                                //Create subview layout params
                                mSubFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Width 0 with weight 1 makes the field take its share of the
                                // row's weight sum instead of sizing to its content.
                                mSubFieldParams.weight = 1;

                                //Check if drop list has label or description - if so we need to put a container around them for even distribution
                                if(mIsDropList && (mHasLabel || mHasDescription)) {
                                    //Define weightsum based on descriptions + seperator
                                    mFieldContainer.setWeightSum(2);

                                    //Set margin to half spacing for drop-list
                                    mSubFieldParams.leftMargin = mHalfSpacing;

                                    //Create container for description and field label
                                    mOptionsContainer = new LinearLayout(mActivity);
                                    mOptionsContainer.setOrientation(LinearLayout.VERTICAL);

                                    //Create params for options container
                                    LinearLayout.LayoutParams mOptionsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    mOptionsParams.weight = 1;
                                    // The row splits into two equal halves: the text column has
                                    // weight 1 against a weight sum of 2, and the spinner has
                                    // weight 1. The half-spacing right margin here and the left
                                    // margin on the spinner add up to one full gap, for example 8
                                    // + 8 = 16 px at a scale of 2.0.
                                    mOptionsParams.rightMargin = mHalfSpacing;
                                    mOptionsContainer.setLayoutParams(mOptionsParams);

                                    //Add options container to layout
                                    mFieldContainer.addView(mOptionsContainer);

                                    //Add label if any specified
                                    if(mHasLabel) {
                                        // createTextView gives the label the field's font and
                                        // colours; it returns null for an empty label, which this
                                        // check guards against.
                                        mTextView = createTextView(mTextConfig, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        if(mTextView != null) {
                                            mTextView.setText(mTextConfig.mFieldLabel);

                                            //Add to layout
                                            mOptionsContainer.addView(mTextView);
                                        }
                                    }

                                    //Add description if any specified
                                    if(mHasDescription) {
                                        //Create description view
                                        LinearLayout.LayoutParams mDescriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                        //Add top margin if label too
                                        if(!TextUtils.isEmpty(mTextConfig.mFieldLabel)) {
                                            // This repeats the label test on the raw config value
                                            // and gives the same result as mHasLabel, so the
                                            // description sits one spacing below a label, or flush
                                            // at the top when there is none.
                                            mDescriptionParams.topMargin = mSpacing;
                                        }

                                        // createTextView only builds a view when the field label
                                        // is non-empty, so a description on a field without a
                                        // label yields null here and nothing is added.
                                        mTextView = createTextView(mTextConfig, mDescriptionParams);
                                        if(mTextView != null) {
                                            mTextView.setText(mTextConfig.mFieldDescription);

                                            //Add to layout
                                            mOptionsContainer.addView(mTextView);
                                        }
                                    }
                                } else {
                                    //Define weightsum
                                    mFieldContainer.setWeightSum(1);

                                    //Ensure no margin is set
                                    mSubFieldParams.leftMargin = 0;
                                }

                                //Check if field is a drop list
                                if (mIsDropList) {
                                    //Get drop list config
                                    mDropListConfig = (AppConfig_FormField_DropList) mTextConfig;

                                    //Create new spinner field for this option
                                    mSpinnerField = new Spinner(mActivity);

                                    //Create array for filling drop list options
                                    mOptionPos = mDropListConfig.mDropOptions.size();
                                    // The option texts are copied in config order, so adapter
                                    // position i maps back to mDropOptions.get(i); verifyForm
                                    // relies on this to read the option value.
                                    mDropListOptions = new CharSequence[mOptionPos];
                                    for (i = 0; i < mOptionPos; i++) {
                                        mDropListOptions[i] = mDropListConfig.mDropOptions.get(i).mOptionText;
                                    }

                                    //Create field and set adapter
                                    mSpinnerField.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_spinner_dropdown_item, mDropListOptions));
                                    // mSubFieldParams has weight 1, so the spinner fills half the
                                    // row next to a text column and the full row otherwise.
                                    mSpinnerField.setLayoutParams(mSubFieldParams);
                                    mSpinnerField.setTag(mField);

                                    //Check for default selection
                                    mDefaultPos = -1;
                                    if (!TextUtils.isEmpty(mDropListConfig.mDropListDefaultValue)) {
                                        for (i = 0; i < mOptionPos; i++) {
                                            // The default is matched against the option text, not
                                            // the option value, ignoring case. The first match
                                            // wins; with no match or no default, the spinner keeps
                                            // its own initial selection.
                                            if (mDropListConfig.mDropOptions.get(i).mOptionText.equalsIgnoreCase(mDropListConfig.mDropListDefaultValue)) {
                                                mDefaultPos = i;
                                                break;
                                            }
                                        }
                                    }

                                    //Check default selection
                                    if (mDefaultPos != -1) {
                                        // Passing false sets the position without an animation.
                                        mSpinnerField.setSelection(mDefaultPos, false);
                                    }

                                    //Style the field
                                    applyBackground(mSpinnerField, mTextConfig);

                                    //Add to form fields
                                    mFormFields.add(mSpinnerField);

                                    //Add spinner to layout
                                    mFieldContainer.addView(mSpinnerField);
                                } else {
                                    //Check if field is text only
                                    if (mTextConfig.mFieldType.equalsIgnoreCase("label")) {
                                        // A label row shows mFieldLabel in a text view with the
                                        // configured gravity; it is not added to mFormFields, so
                                        // it takes no part in validation or posting.
                                        mFieldView = createTextView(mTextConfig, mSubFieldParams);
                                        ((TranslatedTextView) mFieldView).setGravity(mTextConfig.mGravity);
                                        ((TranslatedTextView) mFieldView).setText(mTextConfig.mFieldLabel);
                                    } else {
                                        //Create field view
                                        mFieldView = new TranslatedEditText(mActivity);

                                        //Apply description
                                        ((TranslatedEditText) mFieldView).setHint(mTextConfig.mFieldDescription);

                                        //Check for pass related
                                        if (mTextConfig.mFieldType.equalsIgnoreCase("password") || mTextConfig.mFieldType.equalsIgnoreCase("confirmPassword")) {
                                            ((EditText) mFieldView).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                            ((EditText) mFieldView).setMaxLines(1);
                                        } else if (mTextConfig.mFieldType.equalsIgnoreCase("username") || mTextConfig.mFieldType.equalsIgnoreCase("email")) {
                                            ((EditText) mFieldView).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                            ((EditText) mFieldView).setMaxLines(1);
                                        }
                                        // Only the password, confirmPassword, username and email
                                        // types get a special input type and a single line. The
                                        // description is the hint, and the label takes its place
                                        // only when there is no description; a plain input never
                                        // shows its label as a separate view.
                                        if (!mHasDescription) {
                                            //No description
                                            ((EditText) mFieldView).setHint(mTextConfig.mFieldLabel);
                                        }
                                        ((TranslatedEditText) mFieldView).loadTypeface(getString(R.string.customFonts_regular));
                                        mFieldView.setLayoutParams(mSubFieldParams);

                                        //Add to form fields
                                        mFormFields.add(mFieldView);
                                    }

                                    //Store config
                                    mFieldView.setTag(mField);

                                    //Apply default padding
                                    if (!mIsTextOnly) {
                                        // Inputs get even padding on all sides; a label gets none
                                        // at the bottom so it sits close to the row beneath it.
                                        mFieldView.setPadding(mSpacing, mSpacing, mSpacing, mSpacing);
                                    } else {
                                        mFieldView.setPadding(mSpacing, mSpacing, mSpacing, 0);
                                    }

                                    //Style the field
                                    ((TextView) mFieldView).setTextColor(mTextConfig.mForegroundColour);
                                    // applyBackground uses the bordered drawable when a border is
                                    // configured; verifyForm calls it again later to clear an
                                    // earlier error border.
                                    applyBackground(mFieldView, mTextConfig);

                                    //Add to layout
                                    mFieldContainer.addView(mFieldView);
                                }

                                //Add field to layout
                                mFormContent.addView(mFieldContainer);
                            }
                        } else if (mField instanceof AppConfig_FormField_KeyLine) {
                            //Cast keyline config
                            AppConfig_FormField_KeyLine mKeyLineConfig = (AppConfig_FormField_KeyLine) mField;

                            //Create keyline view
                            FrameLayout mKeyLine = new FrameLayout(mActivity);
                            // A keyline is a full-width coloured strip whose height is its mWidth
                            // scaled by density: mWidth 1 at a scale of 2.0 gives 2 px, with two
                            // spacings of gap above it.
                            mKeyLine.setBackgroundColor(mKeyLineConfig.mBackgroundColour);
                            LinearLayout.LayoutParams mKeyLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(mKeyLineConfig.mWidth * mDensityScale));
                            mKeyLineParams.topMargin = mSpacing * 2;
                            mKeyLine.setLayoutParams(mKeyLineParams);

                            //Add keyline to form
                            mFormContent.addView(mKeyLine);
                        }
                    }

                    //Trim list to save memory
                    mFormFields.trimToSize();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a view's normal background from config; verifyForm and the username and password
     * checks call it to undo a red border set by erroredField.
     */
    protected void applyBackground(View mView, AppConfig_FormField mFieldConfig) {
        try {
            if (mFieldConfig instanceof AppConfig_FormField_Text) {
                //Cast to text form field config
                AppConfig_FormField_Text mTextFieldConfig = (AppConfig_FormField_Text) mFieldConfig;

                //Check if we need to create a border background
                if (mTextFieldConfig.mBorder == null) {
                    mView.setBackgroundColor(mTextFieldConfig.mBackgroundColour);
                } else {
                    // A configured border still falls back to a flat colour if no drawable comes
                    // back.
                    Drawable mBorderBackground = getBorderedBackground(mTextFieldConfig);
                    if (mBorderBackground != null) {
                        mView.setBackground(mBorderBackground);
                    } else {
                        mView.setBackgroundColor(mTextFieldConfig.mBackgroundColour);
                    }
                }
            } else {
                // Configs that are not text-based only have a flat background colour.
                mView.setBackgroundColor(mFieldConfig.mBackgroundColour);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a square-cornered drawable filled with the background colour and outlined with the
     * border's weight in pixels and its colour. It returns null when there is no border or when
     * building fails.
     */
    protected Drawable getBorderedBackground(AppConfig_FormField_Text mTextFieldConfig) {
        try {
            if (mTextFieldConfig.mBorder != null) {
                GradientDrawable mBorderBackground = new GradientDrawable();
                mBorderBackground.setColor(mTextFieldConfig.mBackgroundColour);
                mBorderBackground.setCornerRadius(0);
                mBorderBackground.setStroke(mTextFieldConfig.mBorder.mWeight, mTextFieldConfig.mBorder.mColour);
                return mBorderBackground;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a styled text view with the given layout params for a field's label or description,
     * but only when the field label is non-empty; otherwise it returns null and the caller must
     * cope with that.
     */
    protected TranslatedTextView createTextView(AppConfig_FormField_Text mField, LinearLayout.LayoutParams mFieldParams) {
        try {
            if (!TextUtils.isEmpty(mField.mFieldLabel)) {
                //Create text view
                TranslatedTextView mFieldView = new TranslatedTextView(getActivity());
                mFieldView.loadTypeface(mApplication.getString(R.string.customFonts_regular));
                mFieldView.setLayoutParams(mFieldParams);
                // The foreground colour is the base value; the optional font config then overrides
                // colour, size and style one at a time.
                mFieldView.setTextColor(mField.mForegroundColour);

                //Any custom font settings?
                if (mField.mFont != null) {
                    //Set custom text color?
                    if (mField.mFont.mColour != 0) {
                        // A colour of 0 counts as not set, so fully transparent black cannot be
                        // chosen as an override.
                        mFieldView.setTextColor(mField.mFont.mColour);
                    }

                    //Set custom text size?
                    if (mField.mFont.mSize != 0) {
                        // setTextSize with a plain float takes scaled pixels, and 0 keeps the
                        // default size.
                        mFieldView.setTextSize(mField.mFont.mSize);
                    }

                    //Set custom weight?
                    if (!TextUtils.isEmpty(mField.mFont.mWeight)) {
                        // Weights are matched with case; any other value, such as 'Bold', falls to
                        // default and sets a normal style while keeping the current typeface.
                        switch (mField.mFont.mWeight) {
                            default:
                                mFieldView.setTypeface(mFieldView.getTypeface(), Typeface.NORMAL);
                                break;
                            case "bold":
                                mFieldView.setTypeface(mFieldView.getTypeface(), Typeface.BOLD);
                                break;
                            case "italic":
                                mFieldView.setTypeface(mFieldView.getTypeface(), Typeface.ITALIC);
                                break;
                            case "boldItalic":
                                mFieldView.setTypeface(mFieldView.getTypeface(), Typeface.BOLD_ITALIC);
                                break;
                        }
                    }
                }
                return mFieldView;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads each view in mFormFields by its type, resets its border, then checks whether a
     * required value is present. After the loop, the username and the password pair are checked.
     * Any entry in mError blocks the post and shows the generic error toast instead.
     */
    protected void verifyForm() {
        try {
            if(mFormFields != null && mFormFields.size() > 0) {
                //Variables used in for loop
                ArrayList<String> mError = new ArrayList<>();
                // Values are keyed by their field config, which postForm turns into JSON.
                HashMap<AppConfig_FormField, String> mFieldValues = new HashMap<>();
                EditText mUser = null;
                EditText mPass = null;
                EditText mConfirmPass = null;

                //Loop form fields
                for (View mView : mFormFields) {
                    if(mView != null) {
                        String mFieldValue = null;

                        //Get field config
                        Object mField = mView.getTag();
                        // Views without a config tag are skipped: they are neither validated nor
                        // posted.
                        if (mField instanceof AppConfig_FormField) {
                            //Cast field config
                            AppConfig_FormField mFormField = (AppConfig_FormField) mField;

                            //Get text values based on config
                            if (mView instanceof EditText) {
                                //Get typed in value
                                EditText mEditField = (EditText) mView;
                                mFieldValue = mEditField.getText().toString();

                                // Field types are compared ignoring case. The password, confirm
                                // and username views are kept for the checks after the loop; if a
                                // type appears more than once, the last view found wins.
                                if (mFormField.mFieldType.equalsIgnoreCase("password")) {
                                    //Store reference to password view
                                    mPass = mEditField;
                                } else if (mFormField.mFieldType.equalsIgnoreCase("confirmPassword")) {
                                    //Store referance to confirm password view
                                    mConfirmPass = mEditField;
                                } else if (mFormField.mFieldType.equalsIgnoreCase("username")) {
                                    //Check for spaces
                                    if(mFieldValue.contains(" ")) {
                                        // A username containing a space stops validation at once
                                        // with a dialog, and nothing is posted. Fields after it
                                        // are neither read nor reset, and the OK button only
                                        // closes the dialog.
                                        new AlertDialog.Builder(getContext())
                                                .setTitle("Error")
                                                .setMessage("Username may only contain letters, numbers, and underscores")
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .show();
                                        return;
                                    }

                                    //We found username - save reference to confirm
                                    mUser = mEditField;
                                }
                            } else if (mView instanceof Spinner) {
                                //Get spinner field
                                Spinner mSpinnerField = (Spinner) mView;

                                //Cast form field correctly
                                AppConfig_FormField_DropList mDropList = (AppConfig_FormField_DropList) mFormField;

                                //Check option selected
                                if (mSpinnerField.getSelectedItemPosition() != -1) {
                                    // The posted value is the mOptionValue of the option at the
                                    // selected position, not the text shown; a position of -1
                                    // means nothing is selected and leaves the value null.
                                    mFieldValue = mDropList.mDropOptions.get(mSpinnerField.getSelectedItemPosition()).mOptionValue;
                                }
                            }

                            //Apply a normal backund to form field
                            applyBackground(mView, mFormField);

                            //Make sure we have a value
                            if(!TextUtils.isEmpty(mFieldValue)) {
                                // Empty and null values both count as missing: they are not
                                // posted, and they raise an error only if the field is required.
                                // Confirm-password text is checked but never sent.
                                if (!mFormField.mFieldType.equalsIgnoreCase("confirmPassword")) {
                                    //Add field value to collection
                                    mFieldValues.put(mFormField, mFieldValue);
                                }
                            } else if(mFormField.mIsRequired) {
                                //User did not enter a value for a required field
                                erroredField(mView, mFormField, mError);
                            }
                        }
                    }
                }

                //Check password + user line up
                checkForUserName(mUser, mError);
                // These cross-field checks run even when the loop has already found errors, so
                // every bad field is marked in a single pass.
                checkForPassword(mPass, mConfirmPass, mError);

                //Check for errors
                if(mError.size() == 0) {
                    //Post form to URI
                    postForm(mFieldValues);
                } else {
                    //Trigger errored response
                    showError();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the red borders show which fields failed; the toast itself is generic.
     */
    protected void showError() {
        //Show user a toast error
        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.error_dataCapture_invalid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the username view as errored when it is empty or holds a space, and restores its
     * background otherwise. verifyForm returns early on a space, so when called from there only
     * the empty case can trigger, even for a username field not marked as required.
     */
    protected void checkForUserName(TextView mUsername, ArrayList<String> mError) {
        if(mUsername != null) {
            try {
                //Get values for comparison
                String mUsernameSrc = mUsername.getText().toString();

                //Get config
                AppConfig_FormField mUsernameConfig = (AppConfig_FormField) mUsername.getTag();

                //Make sure we have some values
                if (TextUtils.isEmpty(mUsernameSrc) || mUsernameSrc.contains(" ")) {
                    //Set error value
                    erroredField(mUsername, mUsernameConfig, mError);
                } else {
                    //Apply normal background
                    applyBackground(mUsername, mUsernameConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both views must be present, or nothing is checked. Both are flagged together when either is
     * empty or the two differ; the comparison keeps case, so 'abc' and 'ABC' fail.
     */
    protected void checkForPassword(TextView mPassword, TextView mConfirmPassword, ArrayList<String> mError) {
        if(mPassword != null && mConfirmPassword != null) {
            try {
                //Get values for comparison
                String mPasswordSrc = mPassword.getText().toString();
                String mConfirmSrc = mConfirmPassword.getText().toString();

                //Get configs
                AppConfig_FormField mPassConfig = (AppConfig_FormField) mPassword.getTag();
                AppConfig_FormField mConfirmPassConfig = (AppConfig_FormField) mConfirmPassword.getTag();

                //Make sure we have some values
                if (TextUtils.isEmpty(mPasswordSrc) || TextUtils.isEmpty(mConfirmSrc) || !mPasswordSrc.contentEquals(mConfirmSrc)) {
                    //Set error value
                    erroredField(mPassword, mPassConfig, mError);
                    erroredField(mConfirmPassword, mConfirmPassConfig, mError);
                } else {
                    //Apply normal background
                    applyBackground(mPassword, mPassConfig);
                    applyBackground(mConfirmPassword, mConfirmPassConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a field as invalid with a 4 px red stroke over its configured background colour and
     * records its field id; verifyForm only uses the size of mErrors.
     */
    protected void erroredField(View mView, AppConfig_FormField mFormField, ArrayList<String> mErrors) {
        try {
            //Apply red border to field
            GradientDrawable mBorderBackground = new GradientDrawable();
            mBorderBackground.setColor(mFormField.mBackgroundColour);
            mBorderBackground.setStroke(4, Color.RED);
            mView.setBackground(mBorderBackground);

            //Add to error list
            mErrors.add(mFormField.mFieldId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the values as JSON to mDataCaptureConfig.mUrl. With no URL, or when the JSON
     * conversion fails, nothing is sent and the activity closes at once, without the thank-you
     * toast or tracking that postSuccessful adds.
     */
    protected void postForm(HashMap<AppConfig_FormField, String> mFieldValues) {
        try {
            if(!TextUtils.isEmpty(mDataCaptureConfig.mUrl)) {
                //Convert to json
                JSONObject mData = convertFieldsToJson(mFieldValues);
                if (mData != null) {
                    //Create poster
                    mDataCapturePoster = new DataCapturePoster();
                    // Each submit replaces mDataCapturePoster with a new poster.
                    mDataCapturePoster.sendAsJson = true;
                    mDataCapturePoster.mJsonObj = mData;
                    mDataCapturePoster.mListener = new SimpleHttp.HttpResponseListener() {
                        @Override
                        public void finished(SimpleResponse response) {
                            try {
                                //Check response
                                if (response != null) {
                                    // Only HTTP 200 counts as success; any other status, a null
                                    // response or a cancellation ends in postFailed.
                                    if (response.mStatusCode == HttpURLConnection.HTTP_OK) {
                                        //Has the form been completed correctly
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            // postSuccessful finishes the activity, so it runs at
                                            // once on the main looper and is otherwise handed to
                                            // mHandler as a Runnable.
                                            postSuccessful();
                                        } else {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    postSuccessful();
                                                }
                                            });
                                        }
                                    } else {
                                        postFailed();
                                    }
                                } else {
                                    postFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void cancelled() {
                            try {
                                postFailed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    //Set Url
                    mDataCapturePoster.mUrl = mDataCaptureConfig.mUrl;

                    //Start post
                    mDataCapturePoster.execute();
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"AppID": ..., "formFields": [{"FieldID", "FieldValue", "FieldLabel"}, ...]}. The
     * array follows HashMap iteration order, which is not the order of the form; it returns null
     * if any put fails.
     */
    protected JSONObject convertFieldsToJson(HashMap<AppConfig_FormField, String> mFields) {
        try {
            //Get all fields
            Set<Map.Entry<AppConfig_FormField, String>> mEntries = mFields.entrySet();

            //Create json object array
            JSONArray mJsonArray = new JSONArray();

            //Variables used in for loop
            JSONObject mJsonObj;
            AppConfig_FormField mFieldConfig;

            //Loop fields
            for (Map.Entry<AppConfig_FormField, String> mEntry : mEntries) {
                //Create json object for this entry
                mJsonObj = new JSONObject();

                //Add values
                mFieldConfig = mEntry.getKey();
                mJsonObj.put("FieldID", mFieldConfig.mFieldId);
                mJsonObj.put("FieldValue", mEntry.getValue());

                //Add any values from config as appropriate
                if(mFieldConfig instanceof AppConfig_FormField_Text) {
                    // Text-based fields, inputs and drop lists alike, also send their label;
                    // org.json leaves the key out when the label is null.
                    mJsonObj.put("FieldLabel", ((AppConfig_FormField_Text)mFieldConfig).mFieldLabel);
                }

                //Add object to array
                mJsonArray.put(mJsonObj);
            }

            //Add to form object
            JSONObject mForm = new JSONObject();
            // AppID comes from a string resource, not from the form config.
            mForm.put("AppID", getString(R.string.config_applicationId));
            mForm.put("formFields", mJsonArray);

            return mForm;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs after a 200 response. It records completion in the 'userPreferences' file when the
     * config asks to show the form until completed, reports to tracking when a helper exists,
     * shows the thank-you text and closes the activity.
     */
    protected void postSuccessful() {
        try {
            //Should we show until completed?
            if (mDataCaptureConfig.mShowUntilCompleted) {
                //Update local preferences
                getActivity().getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putBoolean("shownDataCaptureForm", true).apply();
            }

            //Do we have a tracking helper?
            if(mMustacheApplication.mTrackingHelper != null) {
                mMustacheApplication.mTrackingHelper.trackDataCaptureFormSubmitted(getActivity());
            }

            //Display a thank you toast to the user
            displayToast(mDataCaptureConfig.mThankYouText, false);

            //Close the form
            getActivity().finish();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form and its entered values stay in place, so the user can submit again.
     */
    protected void postFailed() {
        try {
            //Display an error message to the user
            displayToast(mMustacheApplication.getTranslatedString(R.string.error_dataCapture_response), false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validation runs only when NetworkUtils reports a connection; when offline, the form stays as
     * it is and a toast says so.
     */
    protected View.OnClickListener getSubmitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(NetworkUtils.isConnected(mMustacheApplication)) {
                        verifyForm();
                    } else {
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected View.OnClickListener getResetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rebuilding from config clears all typed values and selections and restores
                    // the drop-list defaults.
                    createCaptureForm();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Cancel and skip both report a skip when tracking is set up, then close the activity without
     * posting anything.
     */
    protected View.OnClickListener getCancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Do we have a tracking helper?
                    if(mMustacheApplication.mTrackingHelper != null) {
                        mMustacheApplication.mTrackingHelper.trackDataCaptureFormSkipped(getActivity());
                    }

                    //Feature is being skipped - close activity
                    getActivity().finish();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Back navigation also reports the form as skipped and then leaves the decision to the
     * superclass, so tracking fires even when super returns false.
     */
    @Override
    public boolean canGoBack() {
        try {
            //Do we have a tracking helper?
            if(mMustacheApplication.mTrackingHelper != null) {
                mMustacheApplication.mTrackingHelper.trackDataCaptureFormSkipped(getActivity());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return super.canGoBack();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_datacaptureform;
    }
}
