/*
 * Binds each row of an event feed. getView reuses or inflates event_list_item, then fills optional
 * sections for the row's message: header, text, images, links, files, location and options bar.
 * Each section lives in a ViewStub that is inflated only the first time a row needs it.
 * EventItemHolder keeps the stubs and their inflated views, and each inflated section stores its
 * own small holder as its view tag, so findViewById runs once per recycled row. Attachments,
 * locations and liked ids come from the MessageDataSource, keyed by message id. Subclasses hook in
 * through onBindItem, onBindItemExtra and newOptionsHolder.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.adapter.MessageDataSource;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.NewOptionBar;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.ui.view.ReplyListView;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;
import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class EventListAdapter
  extends BaseListAdapter
{
  final AppMsgListFragment2 host2;
  /**
   * When false, the header avatar stays hidden even if the sender's contact is known; set through
   * setShowAvatar.
   */
  private boolean showAvatar = false;
  /**
   * Decides on every bind whether the options bar's share view is visible.
   */
  private boolean optionsVisible = true;
  /**
   * Size given to the single-image view, computed once in the constructor from the display size.
   */
  private LinearLayout.LayoutParams imageLayoutParams;
  private String currentUserId;
  /**
   * Supplies the per-message attachments, locations and liked ids, each looked up by message id.
   */
  private MessageDataSource dataSource;
  private WidgetContext host;
  /**
   * Message listener given to every reply list created in getView.
   */
  private PersonClickListener personListener;
  /**
   * Name provider given to every liked-person grid.
   */
  private PersonNameProvider likeNameExtractor;
  /**
   * Shared by the send-fail view, avatar, single image, link rows and option bar; each of these
   * carries a tag set during binding (message item, user id, attachment record or message id) that
   * identifies what was tapped.
   */
  private View.OnClickListener clickListener;
  private OptionsBarListener pickerHelper;
  /**
   * Contact cache for the logged-in user, used to resolve each sender's name and avatar.
   */
  private ContactLoader contactCache;
  /**
   * Click listener for persons in the liked-person grid.
   */
  private cn.rallatra.mforce.ui.view.PersonClickListener likeHelper;
  /**
   * When true, getView finishes each real-message bind by calling onBindItemExtra.
   */
  private boolean extraEnabled = false;
  
  public EventListAdapter(AppMsgListFragment2 host2, WidgetContext host, MessageDataSource dataSource, View.OnClickListener clickListener, OptionsBarListener pickerHelper, cn.rallatra.mforce.ui.view.PersonClickListener likeHelper)
  {
    super(host2, host, true);
    this.host2 = host2;
    this.dataSource = dataSource;
    this.host = host;
    this.personListener = new PersonClickListener(this, UserInfo.getInstance().getUserId(), host.getContext());
    this.likeNameExtractor = new PersonNameProvider(this, (byte) 0);
    this.clickListener = clickListener;
    this.pickerHelper = pickerHelper;
    this.contactCache = ContactLoader.getInstance(host.getContext(), UserInfo.getInstance().getUserId());
    this.likeHelper = likeHelper;
    this.currentUserId = UserInfo.getInstance().getUserId();
    // This is the window service; the display size fixes the single-image box at 62.5% of width
    // and 25% of height, so a 1080×1920 display gives 675×480 pixels.
    WindowManager localWindowManager = (WindowManager)this.host.getContext().getSystemService("window");
    int width = localWindowManager.getDefaultDisplay().getWidth();
    int height = localWindowManager.getDefaultDisplay().getHeight();
    if (this.imageLayoutParams == null) {
      this.imageLayoutParams = new LinearLayout.LayoutParams((int)(width *0.625), (int)(height *0.25));
    }
  }
  
  /**
   * Each hide helper tolerates a missing stub; once a stub is inflated, ViewStub forwards
   * setVisibility to the inflated view, so the same call hides the section in either state.
   */
  private static void hideContent(EventItemHolder holder)
  {
    if (holder.contentStub != null) {
      holder.contentStub.setVisibility(View.GONE);
    }
  }
  
  private static void hideMedia(EventItemHolder holder)
  {
    if (holder.mediaStub != null) {
      holder.mediaStub.setVisibility(View.GONE);
    }
  }
  
  private static void hideUrl(EventItemHolder holder)
  {
	  if (holder.urlStub != null) {
		  holder.urlStub.setVisibility(View.GONE);
	    }
  }
  
  private static void hidePosition(EventItemHolder holder) {
	  if (holder.positionStub != null) {
		  holder.positionStub.setVisibility(View.GONE);
	    }
  }
  
  /**
   * Caches the section stubs and the send-fail view in the holder; getView uses sendFailView
   * without a null check, so the layout must contain send_fail_view.
   */
  @Override
  protected void bindHolderViews(BaseViewHolder itemHolder, View view)
  {
	  EventItemHolder holder = (EventItemHolder)itemHolder;
	  holder.tagStub = ((ViewStub)view.findViewById(R.id.item_tag));
	  holder.contentStub = ((ViewStub)view.findViewById(R.id.item_content));
	  holder.mediaStub = ((ViewStub)view.findViewById(R.id.item_media));
	  holder.urlStub = ((ViewStub)view.findViewById(R.id.item_url));
	  holder.fileStub = ((ViewStub)view.findViewById(R.id.item_file));
	  holder.praiseStub = ((ViewStub)view.findViewById(R.id.item_praise));
	  holder.sendFailView = view.findViewById(R.id.send_fail_view);
	  holder.positionStub = ((ViewStub)view.findViewById(R.id.item_position_view));
	  view.setTag(holder);
  }
  
  /**
   * Subclass hook, called only for an empty row (no message, or a message with an empty id), after
   * every section has been hidden.
   */
  protected void onBindItem(EventItemHolder holder)
  {
  }
  
  /**
   * Subclass hook, called last for a real message and only while extraEnabled is true.
   */
  protected void onBindItemExtra(EventItemHolder holder, MessageItem msgItem)
  {
  }
  
  /**
   * Fills the header description with a shared prefix string followed by an event-type label drawn
   * in that type's color.
   */
  protected void bindEventTag(TagHolder holder, String eventType, Context context)
  {
	  // The icon stays hidden for every type; the image resources set below only change the
	  // drawable it holds.
	  holder.tagIcon.setVisibility(View.GONE);
	  String strDes = context.getString(R.string.widget_publish_event);
	  String type = null;
	  int color = 0;
	  // Types 9 to 12 set an icon, label and color; 13 sets only a label and color; any other
	  // value, including null, leaves type null.
	  if ("9".equals(eventType))
	  {
		  holder.tagIcon.setImageResource(R.drawable.ic_tab_event_detail);
		  type = context.getString(R.string.widget_event_activity);
		  color = context.getResources().getColor(R.color.widget_event_detail);
	  }
	  else if ("10".equals(eventType))
	  {
		  holder.tagIcon.setImageResource(R.drawable.ic_tab_award);
		  type = context.getString(R.string.widget_event_medals_des);
		  color = context.getResources().getColor(R.color.widget_event_medals);
	  }
	  else if ("11".equals(eventType))
	  {
		  holder.tagIcon.setImageResource(R.drawable.ic_tab_athlete);
		  type = context.getString(R.string.widget_event_best_des);
		  color = context.getResources().getColor(R.color.widget_event_best);
	  }
	  else if ("12".equals(eventType))
	  {
		  holder.tagIcon.setImageResource(R.drawable.ic_moment);
		  type = context.getString(R.string.widget_event_moment_des);
		  color = context.getResources().getColor(R.color.widget_event_moment);
	  }	  
	  else if ("13".equals(eventType))
	  {
		  type = context.getString(R.string.widget_event_contribute_des);
		  color = context.getResources().getColor(R.color.widget_event_contribute);
	  }
	 
	  // With no label the description is cleared, so a recycled row never keeps the previous
	  // event's text.
	  if (StringUtils.isEmpty(type))
	  {
		  holder.descText.setText("");
	  }
	  else
	  {
		  String text = strDes + type;
		  SpannableString ss = new SpannableString(text);
		  // The span covers only the label: with a 4-character prefix and a 2-character label it
		  // runs from index 4 to 6.
		  ss.setSpan(new ForegroundColorSpan(color), strDes.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		  holder.descText.setText(ss);
		  
	  }
  }
  
  public final void setExtraEnabled(boolean b)
  {
    this.extraEnabled = b;
  }
  
  public final void setShowAvatar(boolean show)
  {
    this.showAvatar = show;
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.event_list_item;
  }
  
  @Override
  protected BaseViewHolder createHolder()
  {
    // Routes the base-class factory to newEventHolder, so both creation paths produce an
    // EventItemHolder.
    return newEventHolder();
  }
  
  /**
   * Overridable factory for the options-section holder, so a subclass can return its own
   * OptionsHolder subclass; called only when a row's options view is first set up.
   */
  protected OptionsHolder newOptionsHolder()
  {
    return new OptionsHolder(this);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
	  EventItemHolder holder;
	  // A new row is inflated without attaching it to the parent and gets fresh stub references; a
	  // recycled row gets its holder back from the view tag.
	  if (convertView == null)
	  {
		  convertView = this.getInflater().inflate(getLayoutId(), parent, false);
		  holder = (EventItemHolder)newEventHolder();
		  bindHolderViews(holder, convertView);
	      convertView.setTag(holder);
	  }
	  else
	  {
		  holder = (EventItemHolder)convertView.getTag();
	  }
    final MessageItem msgItem = (MessageItem)getItem(position);
    // A null item or one without a message id renders as an empty row: every section collapses and
    // the retry listener is removed.
    if ((msgItem == null) || (StringUtils.isEmpty(msgItem.getMsgId())))
    {
      if (holder.tagStub != null) {
        holder.tagStub.setVisibility(View.GONE);
      }
      hideContent(holder);
      hideMedia(holder);
      if (holder.praiseStub != null) {
        holder.praiseStub.setVisibility(View.GONE);
      }
      hidePosition(holder);
      hideUrl(holder);
      if (holder.fileStub != null) {
        holder.fileStub.setVisibility(View.GONE);
      }
      holder.sendFailView.setVisibility(View.GONE);
      holder.sendFailView.setOnClickListener(null);
      onBindItem(holder);
    }
    else
    {
      // 判断发送失败的状态
      int sendStatus = msgItem.getSendStatus();
      // Status -14 shows the failure view and tags it with the message item, so the shared click
      // listener knows which message was tapped; any other status hides it and detaches the
      // listener.
      if(-14 == sendStatus) {
        holder.sendFailView.setVisibility(View.VISIBLE);
        holder.sendFailView.setTag(msgItem);
        holder.sendFailView.setOnClickListener(this.clickListener);
      } else {
        holder.sendFailView.setVisibility(View.GONE);
        holder.sendFailView.setOnClickListener(null);
      }
      
      final String fromUserId = msgItem.getFromUserId();
      // The contact is null when the sender is not in the cache; the header then shows a
      // placeholder.
      ContactInfo2 contactInfo = contactCache.getContact(msgItem.getFromUserId());
      ViewStub localViewStub = holder.tagStub;
      if (localViewStub != null)
      {
        // A ViewStub can be inflated only once, so the inflated view is kept in the holder and
        // reused on later binds.
        if (holder.tagView == null) {
          holder.tagView = localViewStub.inflate();
        }
        localViewStub.setVisibility(View.VISIBLE);
        View localView = holder.tagView;
        String eventType = msgItem.getEventType();
        long timestamp =msgItem.getTimestamp();
        Context context = this.host.getContext();
        String currentUserId = this.currentUserId;
        // The header's child views are looked up once and kept in a TagHolder stored as the header
        // view's tag.
        TagHolder tagHolder = (TagHolder)localView.getTag();
        if (tagHolder == null)
        {
          tagHolder = new TagHolder(this);
          tagHolder.tagIcon = ((ImageView)localView.findViewById(R.id.tag));
          tagHolder.avatarIcon = ((CircleImageView)localView.findViewById(R.id.rote_icon));
          tagHolder.bodyText = ((TextView)localView.findViewById(R.id.content));
          tagHolder.titleText = ((TextView)localView.findViewById(R.id.title));
          tagHolder.tagRightView = localView.findViewById(R.id.tag_right);
          tagHolder.descText = ((TextView)localView.findViewById(R.id.desc));
          localView.setTag(tagHolder);
        }
        // The right-hand tag area appears only when the message carries an event type.
        if (StringUtils.isEmpty(eventType))
        {
          tagHolder.tagRightView.setVisibility(View.GONE);
        }
        else
        {
          tagHolder.tagRightView.setVisibility(View.VISIBLE);
        }
        bindEventTag(tagHolder, eventType, context);
        if (contactInfo != null)
        {
          CircleImageView cv = tagHolder.avatarIcon;
          // The avatar's tag is the sender id, which tells the shared click listener whose avatar
          // was tapped.
          if (this.showAvatar)
          {
            cv.setVisibility(View.VISIBLE);
            if (tagHolder.avatarIcon != null)
            {
              tagHolder.avatarIcon.setTag(fromUserId);
              tagHolder.avatarIcon.setOnClickListener(this.clickListener);
              ImageUtils2.loadPersonIcon(tagHolder.avatarIcon, contactInfo.getAvatar(), 1);
            }
          }
          else
          {
            cv.setVisibility(View.GONE);
          }
          TextView tvTag = tagHolder.titleText;
          String person = null;
          person = contactInfo.getName();
          // A missing name becomes an empty string, so the title never shows the previous row's
          // sender.
          if(person == null) person = "";
          tvTag.setText(person);
        }
        else
        {
        	// Unknown sender: placeholder image, no tag and no click handling.
        	tagHolder.avatarIcon.setImageResource(R.drawable.ic_person);
        	tagHolder.avatarIcon.setTag(null);
        	tagHolder.avatarIcon.setOnClickListener(null);
        	tagHolder.titleText.setText("");
        }
        // An empty formatted time clears the line instead of leaving old text.
        String time = DateUtils.formatTime(context, timestamp);
        if (!StringUtils.isEmpty(time)) {
        	tagHolder.bodyText.setText(time);
        } else {
        	tagHolder.bodyText.setText("");
        }
      }
      String content = msgItem.getContent();
      // Empty or missing text collapses the content section.
      if (StringUtils.isEmpty(content)) {
        hideContent(holder);
      } else {
        ViewStub localViewStub2 = holder.contentStub;
        if (localViewStub2 != null)
        {
          if (holder.contentView == null) {
            holder.contentView = localViewStub2.inflate();
          }
          localViewStub2.setVisibility(View.VISIBLE);
          View localView2 = holder.contentView;
          Context context = this.host.getContext();
          ContentHolder tag = (ContentHolder)localView2.getTag();
          if (tag == null)
          {
            tag = new ContentHolder(this, (byte) 0);
            tag.contentText = ((TextView)localView2.findViewById(R.id.foot_content_view));
            // Text is capped at 8 lines; this is set once when the holder is created, because the
            // TextView is reused.
            tag.contentText.setMaxLines(8);
            localView2.setTag(tag);
          }
          tag.contentText.setText(content);
        }
      }
      ArrayList<AttachmentRecord> attachments = null;
      // A missing map, missing key or empty list collapses the image, link and file sections.
      if ((this.dataSource.getAttachmentsMap() != null) && (this.dataSource.getAttachmentsMap().containsKey(msgItem.getMsgId()))) {
        attachments = (ArrayList)this.dataSource.getAttachmentsMap().get(msgItem.getMsgId());
      }
      if ((attachments == null) || (attachments.isEmpty()))
      {
        hideMedia(holder);
        hideUrl(holder);
        if (holder.fileStub != null) {
          holder.fileStub.setVisibility(View.GONE);
        }
      }
      else
      {
        ArrayList<AttachmentRecord> images = null;
        ArrayList<AttachmentRecord> files = null;
        ArrayList<AttachmentRecord> urls = null;
        // Types 9, 1 to 3, and 0 go to links, files and images; any other type is dropped. Each
        // list is created on first use, so null means none of that kind.
        for (AttachmentRecord a : attachments)
        {
        	// 网址
          if (9 == a.getType())
          {
            if (urls == null) {
            	urls = new ArrayList<AttachmentRecord>();
              }
            urls.add(a);
          } else if ((3 == a.getType()) || (2 == a.getType()) || (1 == a.getType())) {
        	// 文件  
            if (files == null) {
              files = new ArrayList<AttachmentRecord>();
            }
            files.add(a);
          }
          else if (a.getType() == 0)
          {
        	// 图片  
            if (images == null) {
            	images = new ArrayList<AttachmentRecord>();
            }
            images.add(a);
          }
        }
        if ((images == null) || (images.isEmpty()))
        {
          hideMedia(holder);
        }
        else
        {
        	ViewStub mediaStub = holder.mediaStub;
            if (mediaStub != null)
            {
              if (holder.mediaView == null) {
                holder.mediaView = holder.mediaStub.inflate();
              }
              mediaStub.setVisibility(View.VISIBLE);
              View mediaView = holder.mediaView;
              MediaHolder tag = (MediaHolder)mediaView.getTag();
              // On first inflation the single image gets the shared click listener and the fixed
              // image size, and the grid is initialised once.
              if (tag == null)
              {
                tag = new MediaHolder(this, (byte) 0);
                tag.singleImage = ((ImageView)mediaView.findViewById(R.id.foot_img_single));
                tag.singleImage.setOnClickListener(this.clickListener);
                tag.singleImage.setLayoutParams(imageLayoutParams);
                tag.mediaGrid = ((FootMediaGridView)mediaView.findViewById(R.id.widget_grid));
                tag.mediaGrid.setFocusable(false);
                tag.mediaGrid.initGrid();
                tag.mediaGrid.setExpanded(true);
                mediaView.setTag(tag);
              }
              // Exactly one image uses the single ImageView, tagged with its record; two or more
              // images go to the grid.
              if (images.size() == 1)
              {
                AttachmentRecord record = images.get(0);
                tag.mediaGrid.setVisibility(View.GONE);
                tag.singleImage.setVisibility(View.VISIBLE);
                String url = null;
                String local = record.getLocalUri();
                tag.singleImage.setTag(record);
                // The local copy is used only when its path is non-empty and the file still
                // exists; otherwise AvatarUrls turns the remote uri into a URL.
                if ((!StringUtils.isEmpty(local)) && (new File(local).exists())) {
                  url = local;
                } else {
                  url = AvatarUrls.toUrl(record.getRemoteUri());
                }
                ImageUtils2.loadGrowImageFromCache(tag.singleImage, url);
              }
              else
              {
                tag.singleImage.setVisibility(View.GONE);
                tag.mediaGrid.setVisibility(View.VISIBLE);
                tag.mediaGrid.setData(images);
              }
            }
        }
        // Links and files use the same holder type and list id but sit in separate stubs.
        if ((urls == null) || (urls.isEmpty())) {
        	hideUrl(holder);
        } else {
        	ViewStub urlStub = holder.urlStub;
            if (urlStub != null)
            {
              if (holder.urlView == null) {
                holder.urlView = holder.urlStub.inflate();
              }
              urlStub.setVisibility(View.VISIBLE);
              View urlView = holder.urlView;
              FileListHolder tag = (FileListHolder)urlView.getTag();
              if (tag == null)
              {
                tag = new FileListHolder(this, (byte) 0);
                tag.fileList = ((FootFileMediaListView)urlView.findViewById(R.id.list));
                // a link's tap opens its address (the host's file_view)
                tag.fileList.setRowClickListener(this.clickListener);
                urlView.setTag(tag);
              }
              tag.fileList.setData(getContext(), urls);
            }
        }
        if ((files == null) || (files.isEmpty()))
        {
        	if (holder.fileStub != null) {
        		holder.fileStub.setVisibility(View.GONE);
            }
        }
        else
        {
        	ViewStub fileStub = holder.fileStub;
            if (fileStub != null)
            {
              if (holder.fileView == null) {
                holder.fileView = holder.fileStub.inflate();
              }
              fileStub.setVisibility(View.VISIBLE);
              View fileView = holder.fileView;
              FileListHolder tag = (FileListHolder)fileView.getTag();
              if (tag == null)
              {
                tag = new FileListHolder(this, (byte) 0);
                // File rows get no row click listener here, unlike link rows.
                tag.fileList = ((FootFileMediaListView)fileView.findViewById(R.id.list));
                fileView.setTag(tag);
              }
              tag.fileList.setData(getContext(), files);
            }
        }
      }
      // 位置
      ArrayList<LocationData> positions = null;
      // Locations are looked up by message id like attachments; only the first one is shown, and a
      // null entry or an empty name collapses the section.
      if ((this.dataSource.getLocationsMap() != null) && (this.dataSource.getLocationsMap().containsKey(msgItem.getMsgId()))) {
        positions = (ArrayList)this.dataSource.getLocationsMap().get(msgItem.getMsgId());
      }
      if ((positions == null) || (positions.isEmpty()))
      {
        hidePosition(holder);
      }
      else
      {
    	  LocationData pos = positions.get(0);
          if(pos == null) {
            hidePosition(holder);
          } else {
            String posName = pos.getName();
            if(StringUtils.isEmpty(posName)) {
              hidePosition(holder);
            } else {
              ViewStub localViewStub1 = holder.positionStub;
              if (localViewStub1 != null) {
                if (holder.positionView == null) {
                  holder.positionView = localViewStub1.inflate();
                }
                localViewStub1.setVisibility(View.VISIBLE);
                View positionView = holder.positionView;
                PositionHolder tag = (PositionHolder)positionView.getTag();
                if (tag == null) {
                  tag = new PositionHolder(this, (byte) 0);
                  tag.positionText = ((TextView)positionView.findViewById(R.id.foot_position));
                  positionView.setTag(tag);
                }                
                tag.positionText.setText(posName);
              }
            }
          }

      }
      // Every real message shows the options section whenever its stub exists.
      ViewStub praiseStub = holder.praiseStub;
      if (praiseStub != null)
      {
        if (holder.praiseView == null) {
          holder.praiseView = holder.praiseStub.inflate();
        }
        praiseStub.setVisibility(View.VISIBLE);
        View praiseView = holder.praiseView;
        MessageDataSource dataSource = this.dataSource;
        String msgId = msgItem.getMsgId();
        OptionsHolder tag = (OptionsHolder)praiseView.getTag();
        if (tag == null)
        {
          // Built once per row; the reply list and liked grid get their listeners and are
          // initialised here, not on each bind.
          tag = newOptionsHolder();
          tag.optionBar = ((NewOptionBar)praiseView.findViewById(R.id.options_bar));
          tag.replyList = ((ReplyListView)praiseView.findViewById(R.id.reply_list));
          tag.replyList.setMessageListener(this.personListener);
          tag.replyList.init();
          tag.likedPersons = ((LikedPersonGrid)praiseView.findViewById(R.id.persons));
          tag.likedPersons.setNameProvider(this.likeNameExtractor);
          tag.likedPersons.setPersonClickListener(this.likeHelper);
          tag.likedPersons.init();
          tag.lineView = ((ImageView)praiseView.findViewById(R.id.line));
          // Later lines call optionBar without a check, so the options layout must contain
          // options_bar; the read-count views are optional.
          if (tag.optionBar != null)
          {
            tag.readCountView = tag.optionBar.getReadView();
            if (tag.readCountView != null) {
              tag.readCountView.setVisibility(View.VISIBLE);
            }
            tag.readCountText = tag.optionBar.getReadText();
          }
          praiseView.setTag(tag);
        }
        // Statuses -13, -12 and -14 leave the option bar without a click listener; every other
        // status uses the shared listener.
        if((-13 == sendStatus) || (-12 == sendStatus) || (-14 == sendStatus)) {
          tag.optionBar.setClickListener((View.OnClickListener)null);
        } else {
          tag.optionBar.setClickListener(this.clickListener);
        }

        if (this.optionsVisible) {
          tag.optionBar.getShareView().setVisibility(View.VISIBLE);
        } else {
          tag.optionBar.getShareView().setVisibility(View.GONE);
        }
        // Share, like and reply views carry the message id as their tag for the shared click
        // listener.
        tag.optionBar.getShareView().setTag(msgId);
        tag.optionBar.getLikeView().setTag(msgId);
        tag.optionBar.getReplyView().setTag(msgId);
        ArrayList<String> likeIds = dataSource.getLikedIds();
        // Liked state is recomputed on each bind from the data source's liked ids, so a recycled
        // row never keeps the old state.
        if ((likeIds != null) && (likeIds.contains(msgId))) {
          tag.optionBar.setLiked(true);
        } else {
          tag.optionBar.setLiked(false);
        }
        tag.likedPersons.refresh();
        if ((tag.readCountView != null) && (tag.readCountText != null))
        {
          int readCount = msgItem.getReadCount();
          // A count of zero or less becomes 1 unless the status is -12, -13 or -14. For example,
          // status 0 with count 0 shows 1, while status -14 with count 0 hides the read view.
          if(readCount <= 0) {
            int sendStat = msgItem.getSendStatus();
            if((-12 != sendStat) && (-14 != sendStat) && (-13 != sendStat)) {
              readCount = 1;
            }
          }
          if (readCount > 0)
          {
            tag.readCountView.setVisibility(View.VISIBLE);
            tag.readCountText.setText(this.host.getContext().getString(R.string.widget_read_fmt, new Object[] { Integer.valueOf(readCount) }));
          }
          else
          {
            tag.readCountView.setVisibility(View.GONE);
            tag.readCountText.setText("");
          }
          // The share count is set only when both read views exist; like and comment counts are
          // always set.
          tag.optionBar.setShareCount(msgItem.getShareCount());
        }
        tag.optionBar.setLikeCount(msgItem.getLikeCount());
        tag.optionBar.setCommentCount(msgItem.getCommentCount());
      }
      if (this.extraEnabled) {
        onBindItemExtra(holder, msgItem);
      }
    }
    return convertView;
  }
  
  @Override
  protected BaseViewHolder newEventHolder()
  {
    return new EventItemHolder(this);
  }
  
  public final void showOptions()
  {
	this.optionsVisible = true;
  }
  
}
