package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * The people of a message on one line; a tapped person goes to the item listener.
 */
public class MFSingleLineMsgMemberGrid extends MemberGridView implements MemberGridListener {
    private OnGridItemClickListener itemClickListener;

    public MFSingleLineMsgMemberGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMemberGridListener(this);
    }

    public void setItemClickListener(OnGridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onMemberAction(MemberGridView grid, int action, View view, Object item) {
        if (itemClickListener == null || item == null) {
            return false;
        }
        itemClickListener.onItemClick(getPositionForView(view));
        return true;
    }
}
