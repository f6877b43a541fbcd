/*
 * Builds a configurable app bar from the header definitions in the application's config root. init
 * inflates the header layout and caches the app bar, the toolbar and its left, middle and right
 * containers. loadHeader then picks a header by name, clears the three containers, applies the
 * background colour and height, and fills each container through setupHeaderItems.
 * setupHeaderItems turns each item into an ImageView or TextView via createImageView and
 * createTextView. mListener, when set, is told about created views and supplies click listeners
 * and the section title. createToolbarIcon, createLogo and showLogo add or rearrange content
 * afterwards and depend on init having found the toolbar containers.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;

public class HeaderView extends RelativeLayout
{
	protected AppBarLayout 				mAppBarLayout;
	protected Toolbar 					mToolbar;
	protected ViewGroup 				mToolbarLeft;
	protected ViewGroup 				mToolbarMiddle;
	protected ViewGroup 				mToolbarRight;
	public Listeners.Listener_Header 	mListener;
	/**
	 * Directory prefix joined to every non-URL image name, both for view tags and for bitmap
	 * loading.
	 */
	protected String 					mAssetLocation;
	public MustacheApplication 			mApplication;
	/**
	 * Multiplier from config units to pixels: a header height of 56 at a scale of 3.0 gives a
	 * toolbar 168 pixels tall.
	 */
	protected float 					mScreenDensityScale; 
	/**
	 * Read from a build flag; while it is false, createImageView applies the mixed-style
	 * background to image items.
	 */
	protected boolean					mApplyHeaderBackgroundAsHighlight;
	protected MixedStyleHandler 		mixedStyleHandler;
	protected View 						mHeaderKeyLine;
	/**
	 * Header chosen by the last successful loadHeader; it stays unchanged when no header matches.
	 */
	protected AppConfig_Header 			mHeader;
	
	public HeaderView(Context context) 
	{
		super(context);
		init(context);
	}
	
	public HeaderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public HeaderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public HeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) 
	{
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}
	
	protected void init(Context context)
	{
		try
		{
			// Skipped in edit mode, so the layout preview shows an empty view and every field
			// stays null.
			if(!isInEditMode())
			{
				mApplication = MustacheApplication.getInstance();
				
				mApplyHeaderBackgroundAsHighlight = mApplication.getResources().getBoolean(R.bool.buildFlag_header_ignoreClickHighlight);
				
				mixedStyleHandler = mApplication.getMixedStyleHandler();
				
				mScreenDensityScale = DeviceUtils.getScreenDensityScale(mApplication);
				
				mAssetLocation = mApplication.mCacheDir + "/config/assets/";
				
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// attachToRoot is true, so the inflated tree becomes a direct child of this
				// RelativeLayout and findViewById below can reach it.
				inflater.inflate(R.layout.view_header, this, true);
				
				mAppBarLayout = findViewById(R.id.appBarLayout);
				if(mAppBarLayout != null)
				{
					mToolbar = (Toolbar)mAppBarLayout.findViewById(R.id.toolbar);
					if(mToolbar != null)
					{
						// The casts require these ids to be LinearLayouts; otherwise the exception
						// is caught and printed, and the remaining fields stay null.
						mToolbarLeft   = (LinearLayout)mToolbar.findViewById(R.id.toolbar_left);
						mToolbarMiddle = (LinearLayout)mToolbar.findViewById(R.id.toolbar_middle);
						mToolbarRight  = (LinearLayout)mToolbar.findViewById(R.id.toolbar_right);
						mHeaderKeyLine = mToolbar.findViewById(R.id.toolbar_keyLine);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void loadHeader(String headerName, Context context)
	{
		try
		{
			// With no headers configured, nothing is cleared or rebuilt, and the views from any
			// earlier load remain.
			if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0)
			{
				// The caller's name is used as given, while the fallback key is lower-case
				// "default", so the name must match the map key's case exactly.
				mHeader = mApplication.mAppConfigRoot.mHeaders.get(headerName);
				
				if(mHeader == null)
				{
					mHeader = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
				}

				if(mHeader != null)
				{
					clearViews();
					
					// Night mode overrides the configured colour with black on both the app bar
					// and the toolbar.
					if(mApplication.mIsNightMode)
					{
						mAppBarLayout.setBackgroundColor(Color.BLACK);
						mToolbar.setBackgroundColor(Color.BLACK);
					}
					else
					{
						mAppBarLayout.setBackgroundColor(mHeader.mBackgroundColour);
						mToolbar.setBackgroundColor(mHeader.mBackgroundColour);
					}
					
					float headerHeight = (mHeader.mHeight * mScreenDensityScale);
					AppBarLayout.LayoutParams toolBarLayoutParams = (AppBarLayout.LayoutParams)mToolbar.getLayoutParams();
					toolBarLayoutParams.height = (int)(headerHeight);
					mToolbar.setLayoutParams(toolBarLayoutParams);
					
					// Make header visible once all items have been set
					if(mAppBarLayout.getVisibility() != View.VISIBLE)
					{
						mAppBarLayout.post(new Runnable()
						{
							@Override
							public void run()
							{
								try 
								{
									mAppBarLayout.setVisibility(View.VISIBLE);
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						});
					}
					
					// Build the header sections
					setupHeaderItems(context, mToolbarLeft, mHeader.mLeftItems, LinearLayout.HORIZONTAL);
					// All three sections are built horizontally, so top-level items fill the
					// toolbar height and customText groups nest vertically.
					setupHeaderItems(context, mToolbarMiddle, mHeader.mMiddleItems, LinearLayout.HORIZONTAL);
					setupHeaderItems(context, mToolbarRight, mHeader.mRightItems, LinearLayout.HORIZONTAL);
				}
			}
		}
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
	}
	
	/**
	 * If init found no containers, the first removeAllViews throws and the exception is printed,
	 * leaving the other two containers untouched.
	 */
	public void clearViews() 
	{
		try
		{
			mToolbarLeft.removeAllViews();
			mToolbarMiddle.removeAllViews();
			mToolbarRight.removeAllViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Recursive: customText groups call back into this method with a new LinearLayout and the
	 * opposite orientation. A null or empty list hides the container with GONE so it takes no
	 * space. A filled list makes it visible and reports it once through headerContentChanged,
	 * nested groups included.
	 */
	protected void setupHeaderItems(Context context, ViewGroup headerContainer, ArrayList<AppConfig_HeaderItem> headerItems, int orientation)
	{
		// Items to be added to header
		if(headerContainer != null)
		{
			try 
			{
				if(headerItems != null && headerItems.size() > 0)
				{
					headerContainer.setVisibility(View.VISIBLE);
					
					int nestedOrientation;
					LinearLayout.LayoutParams itemParams;
					ImageView itemImage;
					TextView itemText;
					
					// Nesting alternates orientation, so a horizontal row holds vertical groups,
					// and those groups hold horizontal rows.
					if(orientation == LinearLayout.VERTICAL)
					{
						nestedOrientation = LinearLayout.HORIZONTAL;
					}
					else
					{
						nestedOrientation = LinearLayout.VERTICAL;
					}
					
					for(AppConfig_HeaderItem item : headerItems)
					{
						// Default params only; every branch below replaces them before any view is
						// added.
						itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
						itemParams.gravity = Gravity.CENTER_VERTICAL;
						
						if(item.mType.equalsIgnoreCase("customText"))
						{
							itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							
							if(orientation == LinearLayout.HORIZONTAL)
							{
								itemParams.gravity = Gravity.CENTER_VERTICAL;
							}
							else
							{
								itemParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
							
							// The image is added before any group, so an item with an image and
							// two or more children shows both.
							if(!TextUtils.isEmpty(item.mImage))
							{
								itemImage = createImageView(context, item, itemParams);
								headerContainer.addView(itemImage);
								
								if(mListener != null)
								{
									mListener.headerItemCreated(itemImage, item);
								}
							}
							
							// A group needs at least two children. With one child or none, the
							// children are ignored and the item's own image, added above, or meta
							// is used instead.
							if(item.mChildItems != null && item.mChildItems.size() > 1)
							{
								// This layout shares the itemParams instance with the image added
								// above, when there is one.
								LinearLayout nestedCustomLayout = new LinearLayout(context);
								nestedCustomLayout.setOrientation(nestedOrientation);
								nestedCustomLayout.setLayoutParams(itemParams);
								
								setupHeaderItems(context, nestedCustomLayout, item.mChildItems, nestedOrientation);
								
								headerContainer.addView(nestedCustomLayout);
							}
							else
							{
								// Text is shown only when there is no image. Unlike the other
								// branches, this text is not reported through headerItemCreated.
								if(TextUtils.isEmpty(item.mImage) && !TextUtils.isEmpty(item.mMeta))
								{
									itemText = createTextView(context, item, itemParams);
									// The margins are set after creation but still apply, because
									// the TextView holds this same params object and is added to
									// the container afterwards.
									itemParams.leftMargin = mApplication.fullMargin;
									itemParams.rightMargin = mApplication.fullMargin;
									headerContainer.addView(itemText);
								}
							}
						}
						else
						{
							if(orientation == LinearLayout.HORIZONTAL)
							{
								itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
								itemParams.gravity = Gravity.CENTER_VERTICAL;
							}
							else
							{
								itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								itemParams.gravity = Gravity.CENTER_HORIZONTAL;
							}
							
							// Item padding values become margins in pixels; for example, a padding
							// of 8 at scale 2.0 gives a 16-pixel margin.
							itemParams.topMargin = Math.round(item.mPaddingTop * mScreenDensityScale);
							itemParams.bottomMargin = Math.round(item.mPaddingBottom * mScreenDensityScale);
							itemParams.leftMargin = Math.round(item.mPaddingLeft * mScreenDensityScale);
							itemParams.rightMargin = Math.round(item.mPaddingRight * mScreenDensityScale);
							
							// A weathericon item is added here; none of the branches below match
							// its type, so nothing else is added for it.
							if(item.mType.equalsIgnoreCase("weathericon") && !TextUtils.isEmpty(item.mImage))
							{
								// Nested active icon
								itemImage = createImageView(context, item, itemParams);
								headerContainer.addView(itemImage);
								
								if(mListener != null)
								{
									mListener.headerItemCreated(itemImage, item);
								}
							}
							
							if(item.mType.equalsIgnoreCase("weather"))
							{
								// The parent is passed only so the inflated root gets matching
								// layout params; attachToRoot is false because addView follows.
								View accuWeatherLayout = LayoutInflater.from(context).inflate(R.layout.accuweather, headerContainer, false);
								headerContainer.addView(accuWeatherLayout);
								
								if(mListener != null)
								{
									mListener.headerItemCreated(accuWeatherLayout, item);
									// The click listener is looked up by the item's action and set
									// only when a listener is present.
									accuWeatherLayout.setOnClickListener(mListener.getHeaderItemListener(item.mAction));
								}
							}
							else if(item.mType.equalsIgnoreCase("logo")) 
							{
								if(!TextUtils.isEmpty(item.mImage))
								{
									// Logo items discard the padding-based margins computed above
									// and fill the container, centred.
									itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									itemParams.gravity = Gravity.CENTER;
									itemImage = createImageView(context, item, itemParams);
									headerContainer.addView(itemImage);
									
									if(mListener != null)
									{
										mListener.headerItemCreated(itemImage, item);
									}
								}
							} 	
							else if(item.mType.equalsIgnoreCase("customweatherimage")) 
							{
								if(!TextUtils.isEmpty(item.mImage))
								{
									itemImage = createImageView(context, item, itemParams);
									headerContainer.addView(itemImage);
									
									if(mListener != null)
									{
										mListener.headerItemCreated(itemImage, item);
									}
								}
							}
							else if(item.mType.equalsIgnoreCase("sectionheader"))
							{
								if(!TextUtils.isEmpty(item.mMeta))
								{
									itemText = createTextView(context, item, itemParams);
									itemParams.leftMargin = mApplication.fullMargin;
									itemParams.rightMargin = mApplication.fullMargin;
									headerContainer.addView(itemText);
									
									if(mListener != null)
									{
										mListener.headerItemCreated(itemText, item);
									}
								}
							}
							else if(item.mType.equalsIgnoreCase("readerPageCount"))
							{
								// Unlike sectionheader, this type creates its text view even when
								// mMeta is empty.
								itemText = createTextView(context, item, itemParams);
								itemParams.leftMargin = mApplication.fullMargin;
								itemParams.rightMargin = mApplication.fullMargin;
								headerContainer.addView(itemText);
								
								if(mListener != null)
								{
									mListener.headerItemCreated(itemText, item);
								}
							}
							else if(item.mType.equalsIgnoreCase("normal"))
							{
								// An image takes precedence over meta text; with neither, the item
								// adds nothing.
								if(!TextUtils.isEmpty(item.mImage))
								{
									itemImage = createImageView(context, item, itemParams);
									headerContainer.addView(itemImage);
									
									if(mListener != null)
									{
										mListener.headerItemCreated(itemImage, item);
									}
								}
								else if(!TextUtils.isEmpty(item.mMeta))
								{
									itemText = createTextView(context, item, itemParams);
									headerContainer.addView(itemText);
									
									if(mListener != null)
									{
										mListener.headerItemCreated(itemText, item);
									}
								}
							}
						}
					}
					
					// Called once for each container after all of its items, including nested
					// group containers.
					if(mListener != null)
					{
						mListener.headerContentChanged(headerContainer, headerItems);
					}
				}
				else
				{
					headerContainer.setVisibility(View.GONE);
				}
 			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The view is tagged with its asset path, and with the item under R.id.metaItem, so listeners
	 * can identify it. Weather and logo types get a click listener keyed by type, or by null in
	 * content-edition mode. Other types are keyed by their action. Returns null if anything
	 * throws.
	 */
	protected ImageView createImageView(Context context, AppConfig_HeaderItem item, LinearLayout.LayoutParams itemParams)
	{
		try
		{
			ImageView image = new ImageView(context);
			image.setLayoutParams(itemParams);
			image.setTag(mAssetLocation + item.mImage);
			image.setTag(R.id.metaItem, item);
			
			image.setAdjustViewBounds(true);
			
			if(!image.hasOnClickListeners())
			{
				if(mListener != null)
				{
					View.OnClickListener headerItemListener;
					if(item.mType.equalsIgnoreCase("weather") || item.mType.equalsIgnoreCase("logo")) 
					{
						headerItemListener = mListener.getHeaderItemListener(mApplication.mIsContentEdition 
								? null 
								: item.mType);
					}
					else
					{
						if(item.mAction.equalsIgnoreCase("openurl"))
						{
							// The meta value doubles as the URL for openurl actions and is stored
							// on the view for the listener to read.
							image.setTag(R.id.tag_openurl, item.mMeta);
						}
						headerItemListener = mListener.getHeaderItemListener(item.mAction);
					}
					if(headerItemListener != null)
					{
						image.setOnClickListener(headerItemListener);
					}
				}
				
				if(!mApplyHeaderBackgroundAsHighlight)
				{
					mixedStyleHandler.applyBackground(image, false, false);
				}
			}

			if(!TextUtils.isEmpty(item.mImage))
			{
				if("logo".equalsIgnoreCase(item.mType))
				{
					// Logos load from the asset directory without tint and without the default
					// vertical padding applied below.
					MustacheApplication.mImageHandler.loadBitmap(mAssetLocation + item.mImage, image);
				}
				else
				{
					final int verticalPadding = mApplication.getResources().getDimensionPixelSize(R.dimen.header_image_padding);
					// Zero margins, including items without padding, fall back to the dimension
					// resource, so images never touch the top or bottom edge.
					if(itemParams.topMargin == 0)
					{
						itemParams.topMargin = verticalPadding;
					}
					if(itemParams.bottomMargin == 0)
					{
						itemParams.bottomMargin = verticalPadding;
					}
					
					// Night mode forces a white tint; otherwise the item's configured tint is
					// used.
					int tintColor = mApplication.mIsNightMode 
							? Color.WHITE 
							: item.mTint;
					
					//Check itemImage is external image or asset
					if(item.mImage.startsWith("http://") || item.mImage.startsWith("https://"))
					{
						// For remote images the tag is replaced with the bare URL, overriding the
						// asset-path tag set earlier.
						image.setTag(item.mImage);
						MustacheApplication.mImageHandler.loadImage(image, item.mImage, tintColor);
					}
					else if(item.mImage.startsWith("drawable://"))
					{
						itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						itemParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						// Resource images size to their content and use item.mTint directly, so
						// the night-mode white is not applied here.
						mApplication.getMixedStyleHandler().applyResourceWithTint(image, item.mImage, item.mTint);
					}
					else
					{
						MustacheApplication.mImageHandler.loadBitmap(mAssetLocation + item.mImage, image, tintColor);
					}
				}
			}
			return image;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds a TextView whose text is either a literal or one of three case-insensitive
	 * placeholders: section title, short date or long date. Colour precedence is night mode white,
	 * then a nonzero item tint, then the font colour when a font is given or black when it is not.
	 * Returns null if anything throws.
	 */
	protected TextView createTextView(Context context, AppConfig_HeaderItem item, LinearLayout.LayoutParams itemParams)
	{
		try
		{	
			TranslatedTextView channelNameText = new TranslatedTextView(context);
			channelNameText.mTypeFaceAssetPath = mApplication.getString(R.string.customFonts_regular);	
			
			if(item.mMeta.equalsIgnoreCase("{{sectionname}}"))
			{
				if(mListener != null)
				{
					// Without a listener the section-name placeholder leaves the view empty.
					channelNameText.setText(mListener.getTitle());
				}
			}
			else if(item.mMeta.equalsIgnoreCase("{{datestamp-short}}"))
			{
				String shortDateFormat = mApplication.mAppConfigRoot.mSettings.mShortDateFormat;
				// An empty configured format falls back to the translated default format resource.
				channelNameText.setText(UpdatedStaticUtils.getDateStamp(TextUtils.isEmpty(shortDateFormat) ? mApplication.getString(R.string.translations_shortDateStampFormat) : shortDateFormat));
			}
			else if(item.mMeta.equalsIgnoreCase("{{datestamp}}"))
			{
				String shortDateFormat = mApplication.mAppConfigRoot.mSettings.mDateFormat;
				channelNameText.setText(UpdatedStaticUtils.getDateStamp(TextUtils.isEmpty(shortDateFormat) ? mApplication.getString(R.string.translations_dateStampFormat) : shortDateFormat));
			}
			else
			{
				channelNameText.setText(item.mMeta);
			}
			
			channelNameText.setLayoutParams(itemParams);
			channelNameText.setGravity(Gravity.CENTER_VERTICAL);
			
			if(item.mFont != null) 
			{
				if(mApplication.mIsNightMode)
				{
					channelNameText.setTextColor(Color.WHITE);
				}
				else if(item.mTint != 0)
				{
					channelNameText.setTextColor(item.mTint);
				}
				else
				{
					channelNameText.setTextColor(item.mFont.mColour);
				}
				channelNameText.setTextSize(item.mFont.mSize);
				
				// The typeface is replaced only when the font name maps to a non-empty location;
				// otherwise the view keeps its default typeface.
				String fontLocation = mApplication.mFontsHelper.mFontsMap.get(item.mFont.mName);
				if(!TextUtils.isEmpty(fontLocation))
				{
					Typeface typeface = FontCache.get(fontLocation, mApplication, true);
					channelNameText.setTypeface(typeface);
				}
			}
			else
			{
				if(item.mTint != 0)
				{
					channelNameText.setTextColor(item.mTint);
				}
				else
				{
					channelNameText.setTextColor(Color.BLACK);
				}
			}

			if(!channelNameText.hasOnClickListeners())
			{
				// Items without an action get no click listener.
				if(!TextUtils.isEmpty(item.mAction))
				{
					if(mListener != null)
					{
						View.OnClickListener headerItemListener = mListener.getHeaderItemListener(item.mAction);
						if(headerItemListener != null)
						{
							channelNameText.setOnClickListener(headerItemListener);
						}
					}
				}
			}

			return channelNameText;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Shortcut that places the icon in the right container.
	 */
	public void createToolbarIcon(Context context, int resourceID, OnClickListener listener) 
	{
		createToolbarIcon(context, resourceID, listener, Gravity.RIGHT);
	}
	
	/**
	 * Only RIGHT and LEFT alignments add the icon; any other value builds it without attaching it.
	 * Colours come from the "Default" header style for both the pressed effect and the background
	 * selector.
	 */
	public void createToolbarIcon(Context context, int resourceID, OnClickListener listener, int alignment) 
	{
		try 
		{
			ImageView toolbarImageView = new ImageView(context);
			LinearLayout.LayoutParams headerItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			headerItemParams.gravity = Gravity.CENTER_VERTICAL;
			headerItemParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.item_halfOffset);
			headerItemParams.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.item_offset);
			headerItemParams.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.item_halfOffset);
			
			toolbarImageView.setLayoutParams(headerItemParams);
			// mutate gives this view its own drawable state, so wrapping and tinting do not affect
			// other users of the same resource.
			toolbarImageView.setImageDrawable(this.getResources().getDrawable(resourceID).mutate());
			
			int defaultBGColor = mixedStyleHandler.getHeaderBackgroundColour("Default");
			int defaultTextColor =mixedStyleHandler.getHeaderForegroundColour("Default");
			
			toolbarImageView.setImageDrawable(new PressedEffectStateListDrawable(toolbarImageView.getDrawable(), defaultBGColor, defaultTextColor));
			
			StateListDrawable headerItemSelector = mApplication.mStyleHandler.selectorBackgroundColor(defaultBGColor, defaultTextColor);
			// setBackground only exists from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
			{
				toolbarImageView.setBackgroundDrawable(headerItemSelector);
			} 
			else 
			{
				toolbarImageView.setBackground(headerItemSelector);
			}
			
			toolbarImageView.setOnClickListener(listener);
			
			if(alignment == Gravity.RIGHT)
			{
				mToolbarRight.addView(toolbarImageView);
			}
			else if(alignment == Gravity.LEFT)
			{
				mToolbarLeft.addView(toolbarImageView);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * true hides the middle and right containers. false keeps them visible and moves the middle
	 * container to the parent's right edge; adding a rule with 0 clears CENTER_IN_PARENT.
	 */
	public void showLogo(boolean showLogo)
	{
		try 
		{
			if(showLogo)
			{
				mToolbarMiddle.setVisibility(View.GONE);
				mToolbarRight.setVisibility(View.GONE);
			}
			else
			{
				RelativeLayout.LayoutParams toolbarMiddleLayoutParams = (RelativeLayout.LayoutParams)mToolbarMiddle.getLayoutParams();
				toolbarMiddleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				toolbarMiddleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void createLogo(Context context)
	{
		createLogo(context, Gravity.LEFT);
	}
	
	/**
	 * Adds a logo from the configured header image URL and does nothing when there is none. LEFT
	 * also collapses an empty middle container and lets the left container stretch up to the right
	 * one. CENTER clears the side anchors and places the middle container between left and right.
	 * Any other gravity creates the logo but leaves it detached, though its image is still
	 * requested.
	 */
	public void createLogo(Context context, int gravity)
	{
		try 
		{
			String logoImageURL;
			
			if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mPlaceholders != null)
			{
				logoImageURL = mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl;
			}
			else
			{
				logoImageURL = "";
			}
			
			if(!TextUtils.isEmpty(logoImageURL))
			{
				ImageView logo = new ImageView(context);
				LinearLayout.LayoutParams toolbarImageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				toolbarImageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				
				logo.setLayoutParams(toolbarImageViewLayoutParams);
				logo.setTag(logoImageURL);
				logo.setAdjustViewBounds(true);
				
				if(gravity == Gravity.LEFT)
				{
					mToolbarLeft.addView(logo);
					
					if(mToolbarMiddle.getChildCount() == 0)
					{
						mToolbarMiddle.setVisibility(View.GONE);
						
						//Anchor toolbarLeft to the right toolbar
						RelativeLayout.LayoutParams toolbarLeftLayoutParams = (RelativeLayout.LayoutParams)mToolbarLeft.getLayoutParams();
						// With the middle section gone, the left container extends up to the right
						// container, so the logo can use the freed width.
						toolbarLeftLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.toolbar_right);
						
						//Align right within parent
						RelativeLayout.LayoutParams toolbarRightLayoutParams = (RelativeLayout.LayoutParams)mToolbarRight.getLayoutParams();
						// Clears any LEFT_OF rule on the right container, so its position no
						// longer depends on another sibling.
						toolbarRightLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
						toolbarRightLayoutParams.alignWithParent = false;
					}
				}
				else if(gravity == Gravity.CENTER)
				{
					//Reset toolbar left layout params
					RelativeLayout.LayoutParams toolbarLeftLayoutParams = (RelativeLayout.LayoutParams)mToolbarLeft.getLayoutParams();
					toolbarLeftLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
					
					//Reset toolbar right layout params
					RelativeLayout.LayoutParams toolbarRightLayoutParams = (RelativeLayout.LayoutParams)mToolbarRight.getLayoutParams();
					toolbarRightLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
					
					//Add our logo
					RelativeLayout.LayoutParams toolbarMiddleLayoutParams = (RelativeLayout.LayoutParams)mToolbarMiddle.getLayoutParams();
					toolbarMiddleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.toolbar_right);
					toolbarMiddleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_left);
					// Applies to the logo's own params, so the logo is centred inside the middle
					// container.
					toolbarImageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					mToolbarMiddle.addView(logo);
				}
				else if(gravity == Gravity.RIGHT)
				{
					mToolbarRight.addView(logo);
				}
				
				//Make sure toolbar is not indented when using logo
				mToolbar.setContentInsetStartWithNavigation(0);
				// Loaded without a tint; the URL is read again from the config and matches the tag
				// set above.
				MustacheApplication.mImageHandler.loadImage(logo, mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
