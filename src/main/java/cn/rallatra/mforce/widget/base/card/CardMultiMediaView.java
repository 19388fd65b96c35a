/*
 * Shows a card's attachments in a media grid and reacts to taps on its cells. setData lazily
 * creates one MediaGridAdapter and feeds it the records. onMemberAction branches on the tapped
 * position: position 7 plays audio or starts its download, and position 6 opens an image viewer.
 * For a download this view is the ResponseListener. A successful response posts message 0 to the
 * handler, and handleMessage then plays the remembered pendingItem in playingView. It also reloads
 * the attachments using order. pendingItem and playingView are the state shared between the tap
 * and the later response.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.base.grid.GridItemHolder;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.common.audio.AudioItem;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.common.audioview.AudioView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class CardMultiMediaView extends MFMediaGrid
        implements Handler.Callback, ResponseListener, MemberGridListener {
    /**
     * Shared static array assigned by every constructor; setOrder stores the caller's array
     * without copying.
     */
    private static final int[] DEFAULT_ORDER = {1, 0, 3, 2};
    
    private MediaGridAdapter adapter;
    /**
     * Built with this view as its callback, so handleMessage runs on the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler(this);

    private String sessionId;
    private String ownerId;
    
    private int[] order;
    private AttachmentRecord currentItem;
    private AttachmentRecord pendingItem;
    /**
     * Kept so onMemberAction can hand the same controller to the adapter before audio is played.
     */
    private AudioPlayerController menuListener;
    private View playingView;
    private CardMediaListener listener;
    
    public CardMultiMediaView(Context context) {
        super(context);
        super.setMemberGridListener(this);
        order = DEFAULT_ORDER;
    }

    public CardMultiMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setMemberGridListener(this);
        order = DEFAULT_ORDER;
    }

    public CardMultiMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setMemberGridListener(this);
        order = DEFAULT_ORDER;
    }
    
    @Override
    public void release() {
        if (adapter != null) {
            // The adapter is released before the grid's own release.
            adapter.release();
        }
        super.release();
    }
    
    @Override
    public final void onResponse(Response response) {
        // Only result code 1 triggers playback; any other code leaves the pending download
        // unplayed.
        if (response.getResultCode() == 1 && handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public final void setListener(CardMediaListener l) {
        this.listener = l;
    }
    
    @Override
    public final void setAudioController(AudioPlayerController menuListener) {
        super.setAudioController(menuListener);
        this.menuListener = menuListener;
    }
    

    protected final void setSession(String appId, String msgId) {
        // The appId argument is stored as sessionId and msgId as ownerId; position 6 passes both
        // to ViewImages.createIntent.
        this.sessionId = appId;
        this.ownerId = msgId;
    }

    public void setData(List<AttachmentRecord> attachmentRecords, String sessionId, String ownerId) {
        // cut is false here, so the previous record list is left untouched.
        setData(attachmentRecords, sessionId, ownerId, false);
    }
    
    public void setData(List<AttachmentRecord> attachmentRecords, String sessionId,
            String ownerId, boolean cut) {
        setSession(sessionId, ownerId);
        
        if (adapter == null) {
            adapter = new MediaGridAdapter(getContext());
            setAdapter(adapter);
        }
        
        List<AttachmentRecord> obsoleteRecords = adapter.getDataList();
        // With cut, the adapter's old list is emptied in place before being replaced. The identity
        // check keeps a caller who passes the same list from clearing its own data. Exceptions,
        // such as from an unmodifiable list, are swallowed.
        if (cut && obsoleteRecords != null && obsoleteRecords != attachmentRecords) {
            try {
                obsoleteRecords.clear();
            } catch (Exception e) {
                // ignore it
            }
        }
        
        adapter.setDataList(attachmentRecords);
        // Redraws the grid after the new list is installed.
        refreshGrid();
    }

    public final void setOrder(int[] order) {
        this.order = order;
    }
    
    @Override
    public boolean onMemberAction(MemberGridView memberGridView, int position, View view, Object item) {
        // The item must be an AttachmentRecord; any other type throws here.
        currentItem = (AttachmentRecord) item;
        // Position 7 handles audio and only acts when ErrorHandler.checkSdCard passes.
        if (position == 7) {
            if (ErrorHandler.checkSdCard(getContext())) {
                // Lets the adapter compare each audio cell with the controller's current audio
                // when it rebinds.
                adapter.setMenuListener(menuListener);
                // Assumes the tapped cell's tag is a GridItemHolder whose iconView is an
                // AudioView.
                GridItemHolder holder = (GridItemHolder) view.getTag();
                AudioView audioView = (AudioView) holder.iconView;
                
                int status = currentItem.getStatus();
                if (status == 100) {
                    playAudio(getContext(), audioView,
                            new AudioItem(String.valueOf(currentItem.getId()), currentItem.getLocalUri())); 
                    
                } else if (status == -1 ||
                           status == 2) {
                    // Status -1 or 2 starts a download and remembers the cell and record, so
                    // handleMessage can play it when the response arrives. Other statuses do nothing.
                    playingView = view;
                    pendingItem = currentItem;
                                    
                    MessageSender.getInstance(getContext()).sendFileWithCallback(
                            currentItem.getAppId(), currentItem.getMsgId(),
                            currentItem.getId(), currentItem.getType(),
                            currentItem.getRemoteUri(), true, this);
                    
                    // Switches the cell to its progress state at once, the same state
                    // MediaPlaceholderRunnable shows for a record with status 1.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.textView.setVisibility(View.GONE);
                    holder.iconView.setImageResource(R.drawable.btn_margin);
                }
            }
            
        } else if (position == 6) {
            // Only this branch returns true early. It skips the listener when the SD card check
            // fails, whereas a failed check at position 7 still reaches the listener.
            if (!ErrorHandler.checkSdCard(getContext())) {
                return true;
            }
            Intent it = ViewImages.setMode(ViewImages.prepare(
                    ViewImages.createIntent(getContext(), sessionId, ownerId, currentItem.getId())), 9);
            getContext().startActivity(it);
        }
        
        // The listener is told about every tap that gets this far, whatever the position.
        if (listener != null) {
            listener.onMediaClick(position, item);
        }
        
        return false;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 0:
                // This local copy shadows the currentItem field. pendingItem is read here but not
                // reset.
                AttachmentRecord currentItem = pendingItem;
                if (currentItem != null) {
                    // Playback and the reload both need the remembered cell and a passing SD card
                    // check; otherwise the message is consumed with no effect.
                    if (playingView != null && ErrorHandler.checkSdCard(getContext())) { 
                        AudioView audioView = (AudioView) ((GridItemHolder) playingView.getTag()).iconView;
                        playAudio(getContext(), audioView,
                                new AudioItem(String.valueOf(currentItem.getId()), currentItem.getLocalUri()));
                        
                        // Reloads the records from the store so the grid reflects the finished
                        // download. cut=true empties the list the adapter held until now.
                        List<AttachmentRecord> records = AttachmentRecord.queryByMsgAndTypes(getContext(), currentItem.getAppId(),
                                currentItem.getMsgId(), order, UserInfo.getInstance().getUserId());
                        setData(records, currentItem.getAppId(), currentItem.getMsgId(), true);
                    }
                }
                // Message 0 is reported handled even when nothing played; any other what value
                // returns false.
                handled = true;
                break;
        }
        return handled;
    }
}
