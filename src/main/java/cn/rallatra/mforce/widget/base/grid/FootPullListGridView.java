package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.AlbumItem;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

/**
 * A pull-to-refresh grid of albums: each cell shows the album's cover with its title and photo
 * count.
 */
public class FootPullListGridView extends PullToRefreshGridView {

    private static final int COLUMNS = 3;

    private final AlbumAdapter adapter = new AlbumAdapter();

    public FootPullListGridView(Context context) {
        super(context);
    }

    public FootPullListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the grid out in columns and shows the albums set with setData. */
    public final void setup() {
        GridView grid = getRefreshableView();
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public final void setListener(PullToRefreshBase.OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    @SuppressWarnings("unchecked")
    public final void setListener(PullToRefreshBase.OnPullEventListener listener) {
        setOnPullEventListener(listener);
    }

    /** Shows the albums; null shows none. */
    public final void setData(List<AlbumItem> albums) {
        adapter.albums = albums;
        adapter.notifyDataSetChanged();
    }

    private static final class AlbumAdapter extends BaseAdapter {
        List<AlbumItem> albums;

        @Override
        public int getCount() {
            return albums != null ? albums.size() : 0;
        }

        @Override
        public AlbumItem getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_grid_item, parent, false);
            }
            AlbumItem album = getItem(position);
            ImageUtils2.loadPictureImage((ImageView) convertView.findViewById(R.id.grid_icon), album.getCoverKey());
            String title = album.getTitle();
            ((TextView) convertView.findViewById(R.id.grid_text)).setText(parent.getContext().getString(
                    R.string.album_item_text, title != null ? title : "", album.getPhotoCount()));
            return convertView;
        }
    }
}
