/*
 * Feeds a search view's suggestion drop-down from two sources merged into one cursor: keyword
 * suggestions fetched over the network and rows from the searchable's content provider.
 * runQueryOnBackgroundThread builds the cursor on a worker thread, and changeCursor installs it
 * and caches column indexes. newView and bindView then render each row, telling network rows apart
 * by a marker _ID of -99. convertToString picks the text written into the search field when a row
 * is chosen. After close(), any cursor handed to changeCursor is closed and discarded.
 */
package com.ebay.flookcore.ui.adapters;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Jzer;
import com.ebay.flookcore.app.utils.search.Filter;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.utils.FontHelper;
import com.ebay.flookcore.ui.utils.TextGenerator;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.model.SearchSuggestions;
import com.network.manager.networking.model.Suggestion;
import com.network.manager.networking.request.SearchSuggestionsRequest;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Provides the contents for the suggestion drop-down list.
 */
public class KeywordSuggestionsAdapter extends ResourceCursorAdapter implements View.OnClickListener,
    NetworkCallback {
  /**
   * Upper bound passed to the provider query as its "limit" parameter.
   */
  private static final boolean DBG = false;
  private static final String LOG_TAG = "SuggestionsAdapter";
  private static final int QUERY_LIMIT = 50;
  /**
   * Matches the -1 that Cursor.getColumnIndex returns for a missing column, so getStringOrNull can
   * treat both the same way.
   */
  static final int INVALID_INDEX = -1;
  public static final int REFINE_BY_ENTRY = 1;

  private final LayoutInflater mInflater;
  private ColorStateList mUrlColor;

  private SearchableInfo mSearchable;
  private SearchView mSearchView;
  private SearchSuggestions searchSuggestions;
  private String keyword;

  /**
   * Set by close(); once true, changeCursor rejects new cursors.
   */
  private boolean mClosed = false;

  private int mQueryRefinement = REFINE_BY_ENTRY;

  // Cached column indexes, updated when the cursor changes.
  private int mText1Col = INVALID_INDEX;
  private int mText2Col = INVALID_INDEX;
  private int mText2UrlCol = INVALID_INDEX;
  private int mIconName1Col = INVALID_INDEX;
  private int mIconName2Col = INVALID_INDEX;
  private int mFlagsCol = INVALID_INDEX;

  public KeywordSuggestionsAdapter(Context context,
                                   SearchView searchView,
                                   SearchableInfo searchable,
                                   WeakHashMap<String, Drawable.ConstantState> outsideDrawablesCache) {
    // Starts with no cursor; rows appear only after the filter runs runQueryOnBackgroundThread and
    // the result reaches changeCursor.
    super(context,
        R.layout.abc_search_dropdown_item_icons_2line,
        null,  // no initial cursor
        true); // auto-requery

    mSearchView = searchView;
    mSearchable = searchable;

    this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  /**
   * Use the search suggestions provider to obtain a live cursor.  This will be called
   * on a worker thread, so it's OK if the query is slow (e.g. round trip for suggestions).
   * The results will be processed on the UI thread and changeCursor() will be called.
   */
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    String query = constraint == null ? "" : constraint.toString();
    Cursor cursor = null;

    // Skips both the provider query and the network call while the search view or its window is
    // hidden, so no work is done for a drop-down nobody sees.
    if (mSearchView.getVisibility() != View.VISIBLE
        || mSearchView.getWindowVisibility() != View.VISIBLE) {
      return null;
    }
    try {
      // Provider rows come first and may be null when there is no searchable or no suggest
      // authority.
      cursor = getSearchManagerSuggestions(mSearchable, query, QUERY_LIMIT);

      final SearchSuggestionsRequest request = new SearchSuggestionsRequest(null, query, 5);
      // The network call runs synchronously here, which this worker thread allows; if execute
      // returns false, only the provider rows are returned.
      if (AppHelper.getInstance().getGeneralNetworkManager().execute(request, mContext)) {

        SearchSuggestions result = request.getResult();
        ArrayList<Suggestion> mSuggestions = result.getSuggestions();
        if (mSuggestions != null) {
          // Network rows use the standard suggestion column names so convertToString and the
          // cached indexes treat them like provider rows.
          MatrixCursor mockCursor = new MatrixCursor(new String[]{
              SearchManager.SUGGEST_COLUMN_FORMAT,
              SearchManager.SUGGEST_COLUMN_ICON_1,
              SearchManager.SUGGEST_COLUMN_TEXT_1,
              SearchManager.SUGGEST_COLUMN_TEXT_2,
              SearchManager.SUGGEST_COLUMN_QUERY,
              BaseColumns._ID});
          for (Suggestion suggestion : mSuggestions) {
            // Each network row stores the typed constraint in text_2 for highlighting, the keyword
            // as the query to submit, and the marker _ID -99 that bindView checks. For example,
            // typing "bik" with the result "bike" yields text_1 "bike", text_2 "bik", query
            // "bike".
            mockCursor.addRow(new Object[]{null, null, suggestion.keyword, constraint, suggestion.keyword, -99});
          }
          // Network rows are placed ahead of the provider rows in the merged list.
          cursor = new MergeCursor(new Cursor[]{mockCursor, cursor});
        }
      }

      if (cursor != null) {
        // trigger fill window so the data is loaded on this worker thread
        cursor.getCount();
        return cursor;
      }
    } catch (RuntimeException e) {
      // On failure the cursor built so far is closed and null is returned, so the drop-down shows
      // nothing instead of partial data.
      Logger.error(LOG_TAG, "Search suggestions query threw an exception.", e);
      if (cursor != null) {
        cursor.close();
      }
    }

    return null;
  }

  /**
   * The cursor is cleared before the flag is set; in the reverse order, changeCursor would refuse
   * the null and leave the old cursor open.
   */
  public void close() {
    changeCursor(null);
    mClosed = true;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    updateSpinnerState(getCursor());
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
    updateSpinnerState(getCursor());
  }

  private void updateSpinnerState(Cursor cursor) {
    Bundle extras = cursor != null ? cursor.getExtras() : null;
    if (extras != null && extras.getBoolean("in_progress")) {
    }
  }

  /**
   * Cache columns.
   */
  @Override
  public void changeCursor(Cursor c) {
    // After close(), an incoming cursor is closed here because the adapter will never own it.
    if (mClosed) {
      Logger.warn(LOG_TAG, "Tried to change cursor after adapter was closed.");
      if (c != null)
        c.close();
      return;
    }
    try {
      super.changeCursor(c);

      // When the cursor is null, the indexes keep their previous values; they are only read while
      // a cursor is bound.
      if (c != null) {

        mText1Col = c.getColumnIndex("suggest_text_1");
        mText2Col = c.getColumnIndex("suggest_text_2");
        mText2UrlCol = c.getColumnIndex(
            "suggest_text_2_url");
        mIconName1Col = c.getColumnIndex("suggest_icon_1");
        mIconName2Col = c.getColumnIndex("suggest_icon_2");
        mFlagsCol = c.getColumnIndex(
            "suggest_flags");
      }
    } catch (Exception e) {
      Logger.error(LOG_TAG,
          "error changing cursor and caching columns", e);
    }
  }

  @Override
  public View newView(Context context,
                      Cursor cursor,
                      ViewGroup parent) {
    View v = mInflater.inflate(R.layout.item_keyword_suggestion, parent, false);
    FontHelper.changeFontRecursive(mContext, v);
    return v;
  }

  @Override
  public void bindView(View view,
                       Context context,
                       final Cursor cursor) {
    TextView keyword = (TextView) view.findViewById(R.id.keyword);
    // Reads the _ID column rather than the flags column, because -99 there identifies a row added
    // from the network.
    int flags = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
    String text1 = getStringOrNull(cursor, mText1Col);

    // Network rows bold the typed text inside the suggestion; provider rows show text_1 plainly.
    if (flags == -99) {
      String constrain = getStringOrNull(cursor, mText2Col);
      keyword.setText(highlightConstrain(text1, constrain));
    } else {
      keyword.setText(text1);
    }

    TextView filter = (TextView) view.findViewById(R.id.filter);
    // For provider rows, text_2 holds filter JSON that is parsed into a Filter and rendered as a
    // second line. If parsing gives null, the line stays visible with whatever text the recycled
    // view already had.
    String filterJson = getStringOrNull(cursor, mText2Col);
    if (flags == -99 || filterJson == null) {
      filter.setVisibility(View.GONE);
    } else {
      filter.setVisibility(View.VISIBLE);
      Filter filterObject = Jzer.from(filterJson, Filter.class);
      if (filterObject != null) {
        filter.setText(TextGenerator.toString(context, filterObject));
      }
    }

    View deleteContainer = view.findViewById(R.id.delete_container);
    // Only the last row shows the clear-history control. Tapping it wipes recent searches from the
    // app's recent-suggestions provider, empties the adapter and redraws the search view.
    if (cursor.isLast()) {
      deleteContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext,
              "com.ebay.flookcore.app.providers.SearchRecentSuggestionsProvider",
              SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
          suggestions.clearHistory();
          changeCursor(null);
          notifyDataSetChanged();
          mSearchView.invalidate();
        }
      });
      deleteContainer.setVisibility(View.VISIBLE);
    } else {
      deleteContainer.setVisibility(View.GONE);
    }

  }

  @Override
  public void onClick(View v) {
  }

  /**
   * Called by the AutoCompleteTextView field to return the text
   * to place into the list text field when the user selects an item.
   */
  @Override
  public CharSequence convertToString(Cursor cursor) {
    // Tried in order: the explicit query column, then intent data when the searchable asks for it,
    // then text_1 when the searchable asks for it; null when none applies. Network rows always
    // stop at the first step with their keyword.
    if (cursor == null) {
      return null;
    }

    // First check for good "query refinement" entry
    String query = getColumnString(cursor,
        SearchManager.SUGGEST_COLUMN_QUERY);
    if (query != null) {
      return query;
    }

    // Next, if shouldRewriteQueryFromData(), use suggest_intent_data column
    if (mSearchable.shouldRewriteQueryFromData()) {
      String data = getColumnString(cursor,
          SearchManager.SUGGEST_COLUMN_INTENT_DATA);
      if (data != null) {
        return data;
      }
    }

    // If we fall through (cases of selecting something that has no query),
    // next if shouldRewriteQueryFromText(), use suggest_text_1 column
    if (mSearchable.shouldRewriteQueryFromText()) {
      String text1 = getColumnString(cursor,
          SearchManager.SUGGEST_COLUMN_TEXT_1);
      if (text1 != null) {
        return text1;
      }
    }

    return null;
  }

  /**
   * Gets the text of the specified field in the cursor.
   */
  public static String getColumnString(Cursor cursor, String columnName) {
    int col = cursor.getColumnIndex(columnName);
    return getStringOrNull(cursor, col);
  }

  /**
   * Gets the specified field as a string if possible, otherwise returns null.
   * Drops exceptions on the floor in an attempt to preserve UI cycles.
   */
  public static String getStringOrNull(Cursor cursor, int col) {
    String value = null;
    // A missing column (-1) yields null without touching the cursor; a failed read is logged and
    // also yields null.
    if (col != INVALID_INDEX) {
      try {
        value = cursor.getString(col);
      } catch (Exception e) {
        Logger.error(LOG_TAG, "unexpected error retrieving valid column from cursor, " +
            "did the remote process die?", e);
      }
    }
    return value;
  }

  /**
   * Queries the SearchManager for a cursor full of search suggestions for the given query.
   *
   * @param searchable The searchable information for a single search-able context.
   * @param query      The search query.
   * @param limit      The maximum number of suggestions to return or -1
   * @return A, possibly null, cursor full of search suggestions.
   */
  Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query, int limit) {
    if (searchable == null) {
      return null;
    }

    final String authority = searchable.getSuggestAuthority();
    Logger.error(authority);
    if (authority == null) {
      return null;
    }

    final Uri.Builder uriBuilder = new Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(authority)
        .query("")
        .fragment("");

    final String contentPath = searchable.getSuggestPath();
    if (contentPath != null) {
      uriBuilder.appendEncodedPath(contentPath);
    }
    uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);

    String[] selArgs = null;
    final String selection = searchable.getSuggestSelection();
    // With a selection, the typed text goes in as its single argument; otherwise it becomes the
    // last path segment.
    if (selection != null) {    // use selection if provided
      selArgs = new String[]{query};
    } else {                     // no selection, use REST pattern
      uriBuilder.appendPath(query);
    }

    // A limit of zero or below, such as -1, adds no limit parameter.
    if (limit > 0) {
      uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
    }

    final Uri uri = uriBuilder.build();

    // finally, make the query
    return mContext.getContentResolver()
        .query(uri, null, selection, selArgs, null);
  }

  /**
   * Bolds only the first case-sensitive occurrence of the constraint. For example, "bike rack"
   * with "bike" bolds characters 0 to 4; with "Bike" nothing is bolded.
   */
  private SpannableString highlightConstrain(String suggestion, String constrain) {
    SpannableString ss = new SpannableString(suggestion);
    if (suggestion.length() != 0) {
      if (constrain == null || !suggestion.contains(constrain))
        return ss;
      int start = suggestion.indexOf(constrain);
      ss.setSpan(new StyleSpan(Typeface.BOLD), start, start + constrain.length(), 0);
    }
    return ss;
  }

  @Override
  public synchronized void onSuccess(ClassifiedsApi<?> api) {

  }

  @Override
  public synchronized void onError(ClassifiedsApi<?> api) {

  }


  public void updateSuggestions(SearchSuggestions suggestions) {
    this.searchSuggestions = suggestions;
  }


}
