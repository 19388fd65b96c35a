/*
 * Lists a message's related people in a single-line member grid and reports taps by position to a
 * RelatedPersonListener. Every constructor inflates the item layout into this view and registers
 * the view as the grid's click listener. setRelatedPersons builds a new adapter each call with its
 * own GridUpdater and GridFilter, and either shows the grid's empty state or binds the given
 * contacts.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.GridFilter;
import cn.rallatra.mforce.widget.base.grid.GridUpdater;
import cn.rallatra.mforce.widget.base.grid.MFSingleLineMsgMemberGrid;
import cn.rallatra.mforce.widget.base.grid.OnGridItemClickListener;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class CardRelatedPersonView extends RelativeLayout implements OnGridItemClickListener {
	private MFSingleLineMsgMemberGrid grid;
	private RelatedPersonAdapter adapter;
	private RelatedPersonListener listener;

	public CardRelatedPersonView(Context context) {
		super(context);
		initView();
	}

	public CardRelatedPersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CardRelatedPersonView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.widget_card_related_people_item, this);
		grid = (MFSingleLineMsgMemberGrid) this.findViewById(R.id.widget_grid);
		grid.setItemClickListener(this);
	}

	@Override
	public final void onItemClick(int position) {
		// Taps before setListener is called are dropped.
		if (this.listener != null) {
			this.listener.onPersonClick(position);
		}
	}
	
	public final void setListener(RelatedPersonListener l) {
		this.listener = l;
	}
	
	public final void setRelatedPersons(ArrayList<ContactItem> rps, String sessionOwnerId) {
		// A new adapter on every call replaces the previous one and its items instead of updating
		// them.
		RelatedPersonAdapter adapter = new RelatedPersonAdapter(getContext(),
				sessionOwnerId);
		adapter.setUpdater(new GridUpdater(grid, adapter));
		this.adapter = adapter;
        this.grid.setFilter(new GridFilter(false, this.grid));
        this.grid.setSingleLineMode(true);
		// Null is handled like an empty list: the empty-grid view is shown and an empty item list
		// is bound, so the grid still has an adapter.
		if (rps == null || rps.isEmpty()) {
            ViewUtils.showEmptyGrid(getContext(), grid);
            this.adapter.setItems(new ArrayList<ContactItem>());
            this.grid.setAdapter(this.adapter);
		} else {
		    this.grid.setSingleLineMode(true);
		    // Makes the grid visible again if it is not currently visible.
		    if (this.grid.getVisibility() != View.VISIBLE) {
		        this.grid.setVisibility(View.VISIBLE);
		    }
		    this.adapter.setItems(rps);
            this.grid.setAdapter(this.adapter);
		}
	}
}
