package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the latest photos a person (or class) posted in a social app, under a title. Given the
 * photos (setData), it shows up to getMaxCount() of them; load() finds them itself, through a
 * loader of the screen's LoaderManager, and makes the row open the person's page of that app.
 */
public class SocialMediaView extends LinearLayout implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<AttachmentRecord>> {

    private static final int MAX_COUNT = 4;
    private static final int LOADER_ID = 0x5e1a;

    private TextView titleView;
    private ImageView[] photoViews;

    private String contactId;
    private String userId;
    private String contactName;
    private String appId;
    private String behaviorId;

    public SocialMediaView(Context context) {
        super(context);
    }

    public SocialMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.social_title);
        LinearLayout photos = (LinearLayout) findViewById(R.id.social_photos);
        photoViews = new ImageView[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            ImageView photo = new ImageView(getContext());
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(
                    R.dimen.social_media_photo_size), getResources().getDimensionPixelSize(
                    R.dimen.social_media_photo_size));
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.social_media_photo_gap);
            photos.addView(photo, params);
            photoViews[i] = photo;
        }
    }

    /** The most photos the row shows. */
    public final int getMaxCount() {
        return MAX_COUNT;
    }

    /** Shows the first getMaxCount() photos (AttachmentRecords) and the row. */
    public final void setData(List photos) {
        for (int i = 0; i < photoViews.length; i++) {
            ImageView view = photoViews[i];
            if (photos != null && i < photos.size()) {
                AttachmentRecord photo = (AttachmentRecord) photos.get(i);
                view.setVisibility(View.VISIBLE);
                ImageUtils2.loadSocialImage(view, photo.getRemoteUri(), null);
            } else {
                view.setImageDrawable(null);
                view.setVisibility(View.INVISIBLE);
            }
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the photos that this person posted in the app, under the title; tapping the row opens
     * the app's behavior for the person.
     */
    public final void load(String contactId, LoaderManager loaderManager, String userId,
            String contactName, String appId, String behaviorId, String title) {
        this.contactId = contactId;
        this.userId = userId;
        this.contactName = contactName;
        this.appId = appId;
        this.behaviorId = behaviorId;
        titleView.setText(title != null ? title : "");
        setOnClickListener(this);
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    /** Stops the loader that load() started. */
    public final void release(LoaderManager loaderManager) {
        loaderManager.destroyLoader(LOADER_ID);
    }

    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();
        extras.putString("contact_id", contactId);
        extras.putString("contact_name", contactName);
        getContext().startActivity(WidgetActivity.newIntent(getContext(), appId, null,
                behaviorId, extras));
    }

    @Override
    public Loader<List<AttachmentRecord>> onCreateLoader(int id, Bundle args) {
        return new PhotoLoader(getContext(), appId, contactId, userId);
    }

    @Override
    public void onLoadFinished(Loader<List<AttachmentRecord>> loader, List<AttachmentRecord> data) {
        setData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<AttachmentRecord>> loader) {
    }

    /** The image attachments (type 0) of the messages that the contact sent in the app. */
    private static final class PhotoLoader extends BaseLoader<List<AttachmentRecord>> {
        private final String appId;
        private final String contactId;
        private final String userId;

        PhotoLoader(Context context, String appId, String contactId, String userId) {
            super(context);
            this.appId = appId;
            this.contactId = contactId;
            this.userId = userId;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public List<AttachmentRecord> loadInBackground() {
            List<AttachmentRecord> photos = new ArrayList<AttachmentRecord>();
            ArrayList<AttachmentRecord> all = AttachmentRecord.queryByAppIds(getContext(),
                    new String[] {appId}, userId);
            if (all == null) {
                return photos;
            }
            for (AttachmentRecord record : all) {
                if (photos.size() == MAX_COUNT) {
                    break;
                }
                if (record.getType() == 0 && StringUtils.isEqual(contactId,
                        AppMessage.queryFromUserId(getContext(), appId, record.getMsgId(), userId))) {
                    photos.add(record);
                }
            }
            return photos;
        }
    }
}
