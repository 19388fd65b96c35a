package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import cn.rallatra.mforce.extend.school.report.ImageInfo;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of card images; a tap opens the image viewer on them at the tapped one.
 */
public class CardGallery extends Gallery implements AdapterView.OnItemClickListener {
    private final CardGalleryAdapter adapter;
    private List<ImageInfo> images;

    public CardGallery(Context context) {
        this(context, null);
    }

    public CardGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CardGalleryAdapter(this, context);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
        adapter.setItems(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
        for (ImageInfo info : images) {
            ViewImagesFragment.Image image = new ViewImagesFragment.Image();
            image.setUrl(info.getUri());
            list.add(image);
        }
        Intent intent = ViewImages.setMode(ViewImages.createIntent(getContext(), list, position), ViewImages.MODE_VIEW);
        getContext().startActivity(intent);
    }
}
