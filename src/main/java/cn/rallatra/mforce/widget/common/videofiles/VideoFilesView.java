/*
 * Lists the attachments of one stored app message except photos and audio, marking those whose ids
 * are recorded for that message. loadFiles must run first: it stores the app, message and behavior
 * ids, builds a new adapter, fills it and attaches it. refresh reuses those ids to requery only
 * the selected ids and redraw, and does nothing if loadFiles has not run.
 */
package cn.rallatra.mforce.widget.common.videofiles;

import android.content.Context;
import android.util.AttributeSet;

import cn.rallatra.mforce.logic.model.MediaResponse;
import cn.rallatra.mforce.logic.store.AppMessageEntry;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.ui.view.ExtendListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoFilesView extends ExtendListView {
    private String behaviorId;
    private FilesAdapter adapter;
    private List<String> selectedIds;
    public VideoFilesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoFilesView(Context context) {
        super(context);
    }

    public VideoFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String msgId, appId;

    public final void loadFiles(String appId, String msgId, String behaviorId) {
        this.appId = appId;
        this.behaviorId = behaviorId;
        this.msgId = msgId;
        adapter = new FilesAdapter(getContext());

        // If there is no entry, no parsed response or an empty list, medias stays null and the
        // adapter shows nothing, because getCount returns 0 for null.
        AppMessageEntry amEntry = AppMessageEntry.findByMsgAndApp(getContext(), appId, msgId, behaviorId);
        List<AppMessage.Media> medias = null;
        if (amEntry != null) {
            MediaResponse mediaResponse = MediaResponse.fromData(amEntry.getData());
            if (mediaResponse != null) {
                List<AppMessage.Media> allMedias = mediaResponse.getMedias();
                if (allMedias != null && !allMedias.isEmpty()) {
                    Iterator<AppMessage.Media> itr = allMedias.iterator();
                    // keep everything except photos and audio
                    while (itr.hasNext()) {
                        AppMessage.Media media = itr.next();
                        // A media item with a null type passes this filter and is kept.
                        if (!"photo".equals(media.getType()) && !"audio".equals(media.getType())) {
                            if (medias == null) {
                                medias = new ArrayList<AppMessage.Media>();
                            }
                            medias.add(media);
                        }
                    }
                }
            }
        }
        // The query takes an array of message ids; here it holds only the one message being shown.
        selectedIds = AttachmentRecord.queryAIdsByMsgIds(getContext(), appId,
                new String[]{msgId}, behaviorId);
        // Assigned before setMedia, because setMedia triggers the redraw that reads selectedIds.
        adapter.selectedIds = selectedIds;
        adapter.setMedia(medias);
        setAdapter(adapter);
    }

    public final void refresh() {
        if (adapter != null) {
            selectedIds = AttachmentRecord.queryAIdsByMsgIds(getContext(), appId,
                    new String[]{msgId}, behaviorId);
            adapter.selectedIds = selectedIds;
            adapter.notifyDataSetChanged();
        }
    }
}
