package cn.rallatra.mforce.ui.view;

import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.ui.adapter.FootItem;

import java.util.ArrayList;

/**
 * The screen behind a growth feed (FootListAdapter, FootDataProvider): which messages the feed
 * lists, how a row becomes a post, and where the loaded posts go.
 */
public interface ItemActionListener {

    Uri getContentUri();

    String[] getProjection();

    String buildSelection();

    String[] getSelectionArgs();

    String getSortOrder();

    FootItem cursorToItem(Cursor cursor);

    /** Adds the day headers that newItems need, after the posts already listed in items. */
    void appendItems(ArrayList<FootItem> items, ArrayList<FootItem> newItems);

    /** Takes the feed's posts as loaded now. */
    void postItems(ArrayList<FootItem> items);

    /** @param allLoaded true when the feed has no older posts to load */
    void setAutoLoad(boolean allLoaded);
}
