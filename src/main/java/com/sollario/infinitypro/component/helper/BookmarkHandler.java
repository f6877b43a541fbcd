/*
 * Keeps the user's bookmarked articles in memory and writes the whole list back through
 * SavedContentIO after each change. The constructor loads the list once. doBookmark and
 * removeBookmark edit it, and isSameArticle decides which entries count as the same article.
 */
package com.sollario.infinitypro.component.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;

/**
 * The saved (bookmarked) articles, kept in savedArticles.bodge. Articles are matched by MongoID,
 * else by unique id, else by headline.
 */
public class BookmarkHandler {

	public static final String SAVED_ARTICLES = "savedArticles.bodge";

	protected InfinityProApplication mApplication;

	public ArrayList<Article> mBookmarked;

	@SuppressWarnings("unchecked")
	public BookmarkHandler(InfinityProApplication application) {
		mApplication = application;
		Object saved = SavedContentIO.loadFile(application, SAVED_ARTICLES);
		// Anything that is not an ArrayList starts an empty list instead.
		mBookmarked = saved instanceof ArrayList ? (ArrayList<Article>) saved : new ArrayList<Article>();
	}

	protected boolean isSameArticle(Article a, Article b) {
		// The first id present on either side decides. If one article has a MongoID and the other
		// has none, they differ even when their unique ids match.
		if (!TextUtils.isEmpty(a.MongoID) || !TextUtils.isEmpty(b.MongoID)) {
			return TextUtils.equals(a.MongoID, b.MongoID);
		}
		if (!TextUtils.isEmpty(a.uniqueId) || !TextUtils.isEmpty(b.uniqueId)) {
			return TextUtils.equals(a.uniqueId, b.uniqueId);
		}
		return TextUtils.equals(a.Headline, b.Headline);
	}

	public boolean isBookmarked(Article article) {
		for (Article saved : mBookmarked) {
			if (isSameArticle(saved, article)) {
				return true;
			}
		}
		return false;
	}

	public void doBookmark(Activity activity, Article article) {
		if (!isBookmarked(article)) {
			mBookmarked.add(article);
			SavedContentIO.saveToFile(activity, mBookmarked, SAVED_ARTICLES);
		}
	}

	public void removeBookmark(Activity activity, Article article) {
		// The loop walks backwards so that removing an entry does not skip the next one, and every
		// match is removed, not just the first.
		for (int i = mBookmarked.size() - 1; i >= 0; i--) {
			if (isSameArticle(mBookmarked.get(i), article)) {
				mBookmarked.remove(i);
			}
		}
		// The list is saved even when nothing matched.
		SavedContentIO.saveToFile(activity, mBookmarked, SAVED_ARTICLES);
	}
}
