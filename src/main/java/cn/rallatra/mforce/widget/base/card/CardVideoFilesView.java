/*
 * A list view of video attachments. setVideos records the message and app ids, then creates a
 * VideoFilesAdapter on the first call or swaps the items and notifies on later ones. refresh only
 * notifies an adapter that already exists.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.ui.view.ExtendListView;

import java.util.List;

public class CardVideoFilesView extends ExtendListView {
    private String label;
    private String subtitle;
    private VideoFilesAdapter adapter;
    
	public CardVideoFilesView(Context context) {
		super(context);
	}

	public CardVideoFilesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardVideoFilesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Returns the text after the last '.', or the name unchanged if there is none
	static String getFileExtension(String name) {
		// Example: "clip.mp4" gives "mp4". "archive." is returned unchanged because the dot is the
		// last character, and null or "" comes back as given.
		if (name != null && name.length() > 0) {
			int dotIndex = name.lastIndexOf('.');
			if (dotIndex >= 0 && dotIndex < name.length() - 1) {
				name = name.substring(dotIndex + 1);
			}
		}
		return name;
	}
	
	/**
	 * Synchronized on the view, so two calls cannot interleave the clear and the swap.
	 */
	public final synchronized void setVideos(List<AttachmentRecord> videos, String messageId, String appId) {
	    this.label = messageId;
	    this.subtitle = appId;
	    if (adapter != null) {
	        List<AttachmentRecord> v = adapter.getItems();
	        // The old list is emptied in place only when a different list replaces it; exceptions
	        // from clearing are ignored.
	        if (v != null && v != videos) {
	            try {
	                v.clear();
	            } catch (Exception e) {
	            }
	        }
	    }
        if (adapter == null) {

            // The first call binds the adapter to the list; later calls reuse it and only notify.
            adapter = new VideoFilesAdapter(getContext());
            adapter.setItems(videos);
            setAdapter(adapter);
            
        } else {
            adapter.setItems(videos);
            adapter.notifyDataSetChanged();
        }
	}
	
	public final void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
