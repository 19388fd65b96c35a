/*
 * Feeds a Gallery with one ImageView per ImageInfo in the list given to setItems. Each new view is
 * sized and padded from dimension resources and scales its image to fit. Views the Gallery hands
 * back are reused, so only the tag and the image load change for each position.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.rallatra.mforce.extend.school.report.ImageInfo;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.List;

final class CardGalleryAdapter extends BaseAdapter{
    /**
     * Null until setItems is called; getCount then reports 0 and getItem returns null, as they
     * also do for an empty list.
     */
    private List<ImageInfo> items;
    final CardGallery gallery;
    private Context context;

    public CardGalleryAdapter(CardGallery gallery,Context context) {
        this.gallery = gallery;
        this.context = context;
    }

    public void setItems(List<ImageInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if(this.items != null && !this.items.isEmpty()){
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(this.items != null && !this.items.isEmpty()){
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view==null){
            view = new ImageView(this.context);
            ((ImageView)view).setLayoutParams(new Gallery.LayoutParams(
                    this.context.getResources().getDimensionPixelSize(R.dimen.widget_gallery_width),
                    this.context.getResources().getDimensionPixelSize(R.dimen.widget_gallery_height)));
            ((ImageView)view).setPadding(
                    this.context.getResources().getDimensionPixelSize(R.dimen.gallery_padding_left),
                    0,
                    this.context.getResources().getDimensionPixelSize(R.dimen.gallery_padding_left),0);
            ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Indexes the list directly, relying on getCount to keep positions within its size; a null
        // entry leaves a reused view with its previous image and tag.
        ImageInfo imageInfo = this.items.get(position);
        if(imageInfo!=null){
            String id = imageInfo.getId();
            String uri = imageInfo.getUri();
            ((ImageView)view).setTag(id);
            ImageUtils2.loadScaledImage((ImageView) view,uri);
        }

        return view;
    }
}
