/*
 * A Button whose text passes through the application's translation lookup and can receive a
 * suffix. Its text and typeface can be set from TranslatedTextView styleable attributes. init
 * reads these attributes once at construction. The setText override translates every later text
 * change, including the one init makes.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class TranslatedButton extends Button 
{
	protected MustacheApplication 	mApplication;
	protected String 				mEllipsis;
	public String 					mTypeFaceAssetPath;
			
	public TranslatedButton(Context context) 
	{
		super(context);
		init(context, null);
	}

	public TranslatedButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs);
	}

	public TranslatedButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public TranslatedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs)
	{
		try 
		{
			if(!isInEditMode())
			{
				mApplication = MustacheApplication.getInstance();
			
				if(attrs != null)
				{
					// Index 0 holds the suffix, index 2 a string resource for the text and index 3
					// a string resource naming the font asset path; index 1 is not read.
					TypedArray customAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
					try
					{
						mEllipsis = customAttrs.getString(0);
						int strResId = customAttrs.getResourceId(2, 0);
						if(strResId != 0)
						{
							setText(mApplication.getString(strResId));
						}
						
						int assetResId = customAttrs.getResourceId(3, 0);
						if(assetResId != 0)
						{	
							String tmp = mApplication.getString(assetResId);
							if(!TextUtils.isEmpty(tmp))
							{
								mTypeFaceAssetPath = tmp;
							}
						}
						
						// The typeface is applied only here, so setting the public path after
						// construction has no effect.
						if(!TextUtils.isEmpty(mTypeFaceAssetPath))
						{
							Typeface tmp = mApplication.mFontsHelper.getTypeFace(mTypeFaceAssetPath);
							if(tmp != null)
							{
								setTypeface(tmp);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						customAttrs.recycle();
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) 
	{
		try 
		{
			// Null text goes straight to the superclass, without translation or suffix.
			if(text != null)
			{
				String txt = text.toString();
				// Before init sets mApplication, incoming text is shown untranslated.
				if(mApplication != null && !TextUtils.isEmpty(txt))
				{
					txt = mApplication.getTranslatedString(txt);
					// The suffix is added only to a non-empty translation, so empty text stays
					// empty.
					if(!TextUtils.isEmpty(txt) && !TextUtils.isEmpty(mEllipsis))
					{
						txt = txt + mEllipsis;
					}
				}
				super.setText(txt, type);
			}
			else
			{
				super.setText(text, type);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
