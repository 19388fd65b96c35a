/*
 * Shows a contact's messages as a list grouped by creation day, with a header for that contact and
 * a pop-up menu of up to four action buttons. loadView reads the widget properties into menu items
 * and behavior ids, and buildHeader reads the contact from the widget arguments. buildHeader also
 * sets contactId and classContactId, which queryCursor uses to filter rows. readItems turns cursor
 * rows into day groups, and bindGroups attaches each message's attachment records through the
 * section adapter. The menuOpen flag is shared by the anchor image, the menu panel and
 * menuAdapter, and every place that changes it updates all three.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GrowthFeedList extends AppMsgListBase implements
		com.nostra13.universalimageloader.core.listener.ImageLoadingListener,
		View.OnClickListener
{
	/**
	 * Column order matters: readItem reads indexes 9 to 16 by position, so inserting or moving a
	 * column shifts those reads. groupRule divides the creation time in milliseconds by the
	 * milliseconds in one day, so rows created on the same day share a key.
	 */
	protected static final String[] PROJECTION = {
			"AppMsg.msgId",
			"AppMsg.summary",
			"AppMsg.preview",
			"AppMsg.localStatus",
			"AppMsg.lastModifyTimestamp",
			"AppMsg.behaviorId",
			"AppMsg.fromUserId",
			"AppMsg.contentType",
			"Statictics.unreadCount AS unreadCount",
			"Child.localStatus",
			"Child.fromUserId",
			"AppMsgData.data",
			"AppMsg.createTimestamp",
			"AppMsg.createTimestamp/86400000 AS groupRule",
			"AppMsg.extension",
			"AppMsg.childCount",
			"AppMsg.extensionType"
	};
	
	/**
	 * Created on first use in loadView, so it stays null when no property child is an accepted
	 * button type; release clears it.
	 */
	private ArrayList<GrowthMenuItem> menuItems;
	/**
	 * Changes to this flag must be followed by menuAdapter.setMenuOpen, notifyDataSetChanged and,
	 * once the anchor exists, refreshAnchorImage, or the list and the anchor fall out of step.
	 */
	private boolean menuOpen = false;
	private ImageView anchorView;
	private View menuInfoView;
	private GrowthMenuAdapter menuAdapter;
	private GrowthSectionAdapter sectionAdapter;
	/**
	 * Set from the "contact_id" argument in buildHeader; until then it is null, and queryCursor
	 * passes null as the contact filter.
	 */
	private String contactId;
	/**
	 * Taken from the loaded contact's org id; it is the contact id used by the new-message and
	 * class-entry clicks.
	 */
	private String classContactId;
	/**
	 * Becomes true once any accepted menu child is read; it then selects the item layout, adds the
	 * today group in readItems and sets up the anchor.
	 */
	private boolean hasMenuItems = false;
	private Contact contact;
	private TextView nameView;
	private ImageView iconView;
	private View rootView;
	private View classEntryView;
	private ImageView classIconView;
	private TextView classNameView;
		
	private NotifyNumberView notifyNumberView;
	private ImageView newMessageView;
	
	/**
	 * Both behavior ids come from widget properties in loadView; a null or empty id makes the
	 * matching header click do nothing.
	 */
	private String msgBehaviorId;
	private String picBehaviorId;
	
	/**
	 * Created only when the user's role matches getAppMsgType, so release must check it for null.
	 */
	private NewMessageChecker newMessageChecker;
	
	/**
	 * Builds local midnight of the current day by zeroing the time fields; for example
	 * 15:42:07.123 becomes 00:00:00.000 of the same date.
	 */
	static long getTodayStartMillis()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long millis = c.getTimeInMillis();
		return millis;
	}
	
	/**
	 * Uses anchorView and menuInfoView, which setupAnchor assigns; callers check rootView first
	 * because setupAnchor sets it in the same block.
	 */
	private void refreshAnchorImage()
	{
		anchorView.setImageResource(menuOpen ? R.drawable.ic_grow_add_pressed : R.drawable.ic_grow_add_normal);
		menuInfoView.setVisibility(menuOpen ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Inflates one row per item and puts a divider before every row except the first, so four
	 * items give seven children. Each row is tagged with its item so onClick can read it back.
	 * When group is not null it also collects the rows and dividers.
	 */
	static void addMenuItems(ViewGroup parent, ArrayList<GrowthMenuItem> items,
			LayoutInflater inflater, ArrayList<View> group, View.OnClickListener listener)
	{
		int p = 0, count = items.size();
		for (p = 0; p < count; ++p)
		{
			if (p > 0) // add divider
			{
				View divider = inflater.inflate(R.layout.grow_menu_divider, parent, false);
				if (null != group)
				{
					group.add(divider);
				}
				parent.addView(divider);
			}
			
			GrowthMenuItem item = items.get(p);
			View view = inflater.inflate(R.layout.grow_menu_item, parent, false);
			view.setOnClickListener(listener);
			String title = item.getTitle();
			((TextView)view.findViewById(R.id.text)).setText(title == null ? "" : title);
			String etype = item.getType();
			
       	// A type not listed here keeps whatever icon the row layout defines.
       	if ( "wordsButton".equals(etype) ){ // 说说图标
       		((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_grow_speech);
       	}else if ( "productionButton".equals(etype) ){ // 作品图标
       		((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_grow_works_in_menu);
       	}else if ( "readedButton".equals(etype) ){ // 报告图标
       		((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_grow_report);
       	}else if ( "eventsButton".equals(etype) ){ // 活动图标
       		((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_grow_how);
       	}
       	
			if (null != group)
			{
				group.add(view);
			}
			view.setTag(item);
			parent.addView(view);
		}
	}
	
	/**
	 * Builds the section adapter once and returns the same instance afterwards; bindGroups depends
	 * on it already existing.
	 */
	@Override
	protected final ItemHelper createItemHelper()
	{
		if (null == sectionAdapter)
		{
			sectionAdapter = new GrowthSectionAdapter(this);
		}
		return sectionAdapter;
	}

	/**
	 * Rows are filtered by the app, the current user, the contact and the class contact, and
	 * sorted newest first. readItems relies on that order.
	 */
	@Override
	public Cursor queryCursor()
	{
		WidgetContext wc = getWidgetContext();
		String appId = wc.getAppId();
		String userId = UserInfo.getInstance().getUserId();
		return MessageQuery.query(wc.getContext(), appId, userId, contactId, classContactId,
				PROJECTION,
				this.getProjectionArgs(), "AppMsg.createTimestamp DESC");
	}
	
	@Override
	protected final String[] getProjection()
	{
		return PROJECTION;
	}
	
	@Override
	protected final String getSortOrder()
	{
		return "AppMsg.createTimestamp DESC";
	}
	
	/**
	 * Compared with UserRole.getRole() in buildHeader to decide which header entries are shown;
	 * subclasses may return another value.
	 */
	protected int getAppMsgType()
	{
		return 13;
	}

	protected final String getContactId()
	{
		return contactId;
	}
	
	protected final boolean isMenuEnabled()
	{
		return hasMenuItems;
	}
	
	/**
	 * Uses the contact's relation when it is not empty and falls back to the string resource
	 * otherwise; buildHeader shows it as the class name.
	 */
	protected String getTitle()
	{
		if (null != contact)
		{
			String title = contact.getRelation();
			if (!StringUtils.isEmpty(title))
			{
				return title;
			}
		}
		return getWidgetContext().getContext().getString(R.string.growth_track);
	}
	
	protected int getClassIconRes()
	{
		return R.drawable.ic_grow_class_default_small;
	}
	
	protected int getHeaderBackground()
	{
		return R.drawable.bg_grow_header;
	}
	
	protected boolean shouldLoadIcon()
	{
		return true;
	}
	
	protected int getDefaultIconRes()
	{
		return R.drawable.ic_grow_contact_default;
	}
	
	protected boolean hasMenu()
	{
		return hasMenuItems;
	}
	
	protected String getClassContactId()
	{
		return classContactId;
	}
	
	/**
	 * Properties are parsed only when no reusable view is given, so reusing a view does not add
	 * menu items twice. Children with other names are ignored, while repeated accepted names each
	 * add their own item. Menu state is filled in before super.loadView so anything it triggers
	 * already sees it.
	 */
	@Override
	protected View loadView(View reusableView, LayoutInflater inflater, ViewGroup container)
	{
		if (null == reusableView)
		{
			PropertyBag pb = getProperty();
			
			if(pb.has("msgBehaviorId")){
				this.msgBehaviorId = pb.getString("msgBehaviorId");
			}
			if(pb.has("picBehaviorId")){
				this.picBehaviorId = pb.getString("picBehaviorId");
			}
			
			if (pb.hasChildren())
			{
				for (PropertyBag apb : pb.getChildren())
				{
					String type = apb.getName();
		       	if ( "wordsButton".equals(type)
		       			||  "productionButton".equals(type)
		       			|| "readedButton".equals(type)
		       			|| "eventsButton".equals(type))
		       	{ // 只接受 4个菜单。
						GrowthMenuItem item = new GrowthMenuItem();
						item.setTitle(ActionRouter.getTitle(apb));
						item.setBehaviorId(ActionRouter.getBehaviorId(apb));
						item.setExtensionType( apb.has("extensionType")? apb.getString("extensionType") : null );
						item.setType(type);
						if (null == menuItems)
						{	
							menuItems = new ArrayList<GrowthMenuItem>();
						}
						menuItems.add(item);
						
						hasMenuItems = true;
		       	}
				}
			}
			
			reusableView = super.loadView(reusableView, inflater, container);
		}
		return reusableView;
	}
	
	/**
	 * Event 1027 carries the unread count as an Integer for the header badge. notifyNumberView is
	 * assigned only when buildHeader found a contact. Every event, handled or not, is passed on to
	 * super.
	 */
	@Override
	protected final void onChildEvent(Widget sender, int eventId, Object data)
	{
		switch (eventId)
		{
		case 1027:
			
			Integer ret = (Integer)data;
			notifyNumberView.setNumber(ret.intValue());
			break;
		default:
			break;
		}
		super.onChildEvent(sender, eventId, data);
	}
	
	@Override
	protected final boolean isCompleted(FeedGroupHeader header, AppMsgItem item)
	{
		return false;
	}
	
	@Override
	protected final boolean isGroupEnabled()
	{
		return true;
	}
	
	/**
	 * The adapter is built only once, so later calls return it unchanged and ignore the groups
	 * passed in. This widget is given to it as click listener only when menu items exist.
	 */
	@Override
	protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> groups)
	{
		if (null == menuAdapter)
		{
			menuAdapter = new GrowthMenuAdapter(this, getWidgetContext().getContext(),
					groups, getItemHelper(),
					hasMenuItems ? this : null, menuItems);
		}
		return menuAdapter;
	}


	/**
	 * Stops the polling checker, releases the section adapter and empties the menu items after the
	 * base release.
	 */
	@Override
	protected final void release()
	{
		super.release();
		
		if (null != newMessageChecker)
		{
			newMessageChecker.stop();
		}
		
		if (null != sectionAdapter)
		{
			sectionAdapter.release();
		}
		if (null != menuItems)
		{
			menuItems.clear();
		}
	}
	
	/**
	 * Rows are read in cursor order and then bucketed by groupRule in a LinkedHashMap. The map
	 * keeps first-seen order, so with the newest-first sort the newest day comes first. Each
	 * header takes the timestamp of its day's first row, which is that day's latest message. For
	 * example, keys 19800, 19800, 19799 give two groups holding two rows and one row.
	 */
	@Override
	public final ArrayList<AppMsgGroup> readItems(Cursor cursor)
	{
		SystemClock.uptimeMillis();
		
		ArrayList<AppMsgGroup> groups = new ArrayList<AppMsgGroup>();
        if (null != cursor && cursor.getCount() > 0)
        {
        	ArrayList<AppMsgItem> items = new ArrayList<AppMsgItem>();
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast())
        	{
        		AppMsgItem item = new AppMsgItem();
        		this.readItem(cursor, item);
        		items.add(item);
				cursor.moveToNext();
        	}
        	
        	LinkedHashMap<String, AppMsgGroup> grouped = new LinkedHashMap<String, AppMsgGroup>();
        	if (!items.isEmpty())
        	{
        		for (AppMsgItem item : items)
        		{
        			String key = item.getGroupRule();
	        		if (!grouped.containsKey(key))
	        		{
	        			ArrayList<AppMsgItem> myItems = new ArrayList<AppMsgItem>();
	        			AppMsgGroup group = new AppMsgGroup();
	        			FeedGroupHeader header = new FeedGroupHeader();
	        			header.setTime(item.getCreateTimestamp());
	        			group.setItems(myItems);
	        			group.setHeader(header);
	        			grouped.put(key, group);
	        		}
	        		grouped.get(key).getItems().add(item);
        		}
        	}
        	
        	if (!grouped.isEmpty())
        	{
        		for (Map.Entry<String, AppMsgGroup> entry : grouped.entrySet())
        		{
        			groups.add(entry.getValue());
        		}
        		grouped.clear();
        	}
        	
        }
        
        // With a menu, a non-empty result always starts with a group for today, so the menu anchor
        // has a place to show. An empty result gets no such group.
        if (hasMenu())
        {
        	if (!groups.isEmpty())
        	{
            	boolean exist = false;
            	for (AppMsgGroup group : groups)
            	{
            		// A header time counts as today when it is at or after local midnight.
            		long time = Long.parseLong(group.getHeader().getTime());
            		if (time >= getTodayStartMillis())
            		{
            			exist = true;
            			break;
            		}
            	}
            	
            	// make sure a group for today always exists
            	if (!exist)
            	{
            		// The empty group gets today's midnight as its time and is inserted at index
            		// 0, ahead of the newer-first day groups.
            		AppMsgGroup fake = new AppMsgGroup();
            		FeedGroupHeader header = new FeedGroupHeader();
            		header.setTime(String.valueOf(getTodayStartMillis()));
            		fake.setHeader(header);
            		fake.setItems(new ArrayList<AppMsgItem>());
            		groups.add(0, fake);
            	}
        	}
        }
        
        return groups;
	}
	
	/**
	 * Indexes 9 to 16 match PROJECTION from "Child.localStatus" to "AppMsg.extensionType"; the
	 * earlier columns are left to readBaseRecord.
	 */
	@Override
	protected final void readItem(Cursor cursor, AppMsgItem item)
	{
		readBaseRecord(cursor, item);
		
		item.setChildLocalStatus(cursor.getInt(9));
		item.setChildFromUserId(cursor.getString(10));
		item.setData(cursor.getString(11));
		item.setCreateTimestamp(cursor.getString(12));
		item.setGroupRule(cursor.getString(13));
		item.setExtension(cursor.getString(14));
		item.setChildCount(cursor.getInt(15));
		item.setExtensionType(cursor.getString(16));
	}

	/**
	 * Forwards the loaded list to bindGroups through a raw cast.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		bindGroups(loader, (ArrayList) data);
	}
	
  /**
   * Collects every message id across all groups, fetches their attachments in one query and
   * buckets them by message id. Records already in a bucket, by equals, are dropped. With null
   * data or no ids, the section adapter gets an empty map. super.bindGroups runs before
   * setAttachments, and sectionAdapter must already have been created by createItemHelper.
   */
  @Override
  public final void bindGroups(Loader<ArrayList<AppMsgGroup>> loader, ArrayList<AppMsgGroup> data)
  {
  	Map<String, List<AttachmentRecord>> attachments = new HashMap<String, List<AttachmentRecord>>();
  	if (null != data)
  	{
    	ArrayList<String> msgIds = new ArrayList<String>();
    	for (AppMsgGroup group : data)
    	{
    		ArrayList<AppMsgItem> items = group.getItems();
    		if (null != items && !items.isEmpty())
    		{
    			for (AppMsgItem item : items)
    			{
    				msgIds.add(item.getMsgId());
    			}
    		}
    	}
    	
    	if (!msgIds.isEmpty())
    	{
          	WidgetContext wc = getWidgetContext();
          	String[] args = new String[msgIds.size()];
          	msgIds.toArray(args);
          	ArrayList<AttachmentRecord> records = AttachmentRecord.queryByMsgIds(wc.getContext(), wc.getAppId(), args, UserInfo.getInstance().getUserId());
          	if (null != records && !records.isEmpty())
          	{
          		for (AttachmentRecord att : records)
          		{
          			if (!attachments.containsKey(att.getMsgId()))
          			{
          				List<AttachmentRecord> group = new ArrayList<AttachmentRecord>();
          				group.add(att);
          				attachments.put(att.getMsgId(), group);
          			}
          			else
          			{
          				List<AttachmentRecord> group = attachments.get(att.getMsgId());
          				if (!group.contains(att))
          				{
          					group.add(att);
          				}
          			}
          		}
          	}
    	}
  	}
  	
      super.bindGroups(loader, data);
      
      sectionAdapter.setAttachments(attachments);
  }
  
  @Override
  protected final boolean isPullEnabled()
  {
  	return false;
  }
  
	@Override
	protected final int getLayoutRes()
	{
		return R.layout.widget_grow_list;
	}
	
	/**
	 * Without menu items each row uses the empty layout.
	 */
	@Override
	protected final int getItemLayoutRes()
	{
		return hasMenu() ? R.layout.grow_group_item : R.layout.widget_grow_empty;
	}
	
	/**
	 * The do/while(false) block lets each failed check break past the remaining setup. The head
	 * view is still set when the arguments or the contact are missing, but its name, icon and
	 * entries are then left unfilled.
	 */
	@Override
	protected final void buildHeader(ViewGroup header)
	{
		super.buildHeader(header);
		
		ViewGroup intro = getHeaderContainer();
		
		View headView = getWidgetContext().getInflater().inflate(R.layout.widget_grow_head_view, intro, false);
		
	    WidgetContext wc = this.getWidgetContext();
	    Bundle args = wc.getArgs();
	    do
	    {
	      if (null == args)
	      {
	        break;
	      }

	      if (!args.containsKey("contact_id"))
	      {
	        break;
	      }

	      Context ctx = wc.getContext();
	      this.contactId = args.getString("contact_id");

	      Contact loaded = Contact.findWithDetails(ctx,
	      		contactId,
	          UserInfo.getInstance().getUserId());
	      if (null == loaded)
	      {
	        break;
	      }
	      contact = loaded;
	      
	      this.classContactId = contact.getOrgId();
	      
	      headView.findViewById(R.id.grow_head_view).setBackgroundResource(getHeaderBackground());
	      
	      nameView = (TextView)headView.findViewById(R.id.name);
	      String name = contact.getName();
	      nameView.setText(name != null ? name : "");
	      
	      iconView = (ImageView)headView.findViewById(R.id.icon);
	      
	      String iconUrl = contact.getAvatar();
	      // The avatar loads asynchronously, with this widget as listener, and onLoadingComplete
	      // then fills iconView. With no URL, or when a subclass disables icons, the default
	      // drawable is shown at once.
	      if (shouldLoadIcon() && !StringUtils.isEmpty(iconUrl))
	      {
	      	ImageUtils2.preloadImage(iconUrl, this);
	      }
	      else
	      {
	      	iconView.setImageResource(getDefaultIconRes());
	      }
	      
	      classEntryView = headView.findViewById(R.id.grow_class_entry);
	      classIconView = (ImageView)headView.findViewById(R.id.grow_class_icon);
	      classNameView = (TextView)headView.findViewById(R.id.class_name);
	      
	      notifyNumberView = (NotifyNumberView)headView.findViewById(R.id.notify_num);
	      newMessageView = (ImageView)headView.findViewById(R.id.grow_new_message);
	      
	      UserInfo.getInstance().getUserId();
	      // Only a user whose role equals getAppMsgType sees the unread badge and the new-message
	      // entry, and only then does polling start.
	      if (UserRole.getRole() == this.getAppMsgType())
		      {
		    	  notifyNumberView.setVisibility(View.VISIBLE);	// 显示未读消息
		    	  newMessageView.setVisibility(View.VISIBLE);	// 发消息入口
		    	  newMessageView.setOnClickListener(this);
		    	
		    	newMessageChecker = new NewMessageChecker(wc, this, getClassContactId());
		    	newMessageChecker.start();
		      }
	      
	      UserInfo.getInstance().getUserId();
	      int role = UserRole.getRole();
	      // The class entry also requires the role to differ from 1.
	      if (role == this.getAppMsgType() && 1 != role)
	      {
	      	classEntryView.setVisibility(View.VISIBLE);
	      	classEntryView.setOnClickListener(this);
	      	
	      	classIconView.setImageResource(getClassIconRes());
	      	classNameView.setText(getTitle());
	      }

	    }
	    while (false);
		
		setHeaderView(headView);
	}

	/**
	 * The anchor is wired only when menu items exist, and assigning rootView marks it as ready for
	 * refreshAnchorImage. A height of -1 is LayoutParams.MATCH_PARENT. The top padding reserves
	 * room for the header.
	 */
	@Override
	protected final void setupAnchor(View anchor)
	{
		super.setupAnchor(anchor);
		if (hasMenu())
		{
	    final WidgetContext wc = this.getWidgetContext();
	    final LayoutInflater inflater = wc.getInflater();
      anchorView = (ImageView)anchor.findViewById(R.id.grow_anchor);
      anchorView.setOnClickListener(this);
      menuInfoView = anchor.findViewById(R.id.grow_menu_info);
      rootView = anchor;
      refreshAnchorImage();
      ((TextView)anchor.findViewById(R.id.grow_day)).setText(R.string.sort_item_today);
      ((RelativeLayout.LayoutParams)anchor.findViewById(R.id.top).getLayoutParams()).height = -1;
      anchor.setPadding(anchor.getPaddingLeft(),
      		wc.getContext().getResources().getDimensionPixelSize(R.dimen.widget_grow_head),
      		anchor.getPaddingRight(),
      		anchor.getPaddingBottom());
      
    	addMenuItems((ViewGroup)menuInfoView, menuItems, inflater, null, this);
		}
	}
	
	/**
	 * One Bundle is built per click and filled only by the branch that starts a behavior.
	 */
	@Override
	public void onClick(View view)
	{
		final WidgetContext wc = this.getWidgetContext();
    final Bundle bundle = new Bundle();
    
		switch (view.getId())
		{
			case R.id.grow_anchor:
        menuOpen = !menuOpen;
        
        menuAdapter.setMenuOpen(menuOpen);
        menuAdapter.notifyDataSetChanged();
        if (null != rootView)
        {
	        refreshAnchorImage();
        }
        
				break;
			case R.id.grow_menu_item:
				
	      final GrowthMenuItem item = (GrowthMenuItem)view.getTag();
	      final String behaviorId = item.getBehaviorId();
	      final String extensionType = item.getExtensionType();
	      
	      bundle.putString("contact_id", contactId);
	      bundle.putString("extension_type", extensionType);
	      
	      // A menu item can only be clicked while the menu is shown, so flipping the flag normally
	      // closes the menu before the behavior starts.
	      menuOpen = !menuOpen;
	      
        menuAdapter.setMenuOpen(menuOpen);
        menuAdapter.notifyDataSetChanged();
	      
        if (null != rootView)
        {
	        refreshAnchorImage();
        }
	      ActionRouter.startBehavior(wc, wc.getAppId(), null, behaviorId, bundle);
	      break;
			case R.id.grow_new_message:
				// The class contact id comes from the loaded contact, so without a contact this
				// click does nothing.
				if (!StringUtils.isEmpty(getClassContactId()) && !StringUtils.isEmpty(msgBehaviorId))
				{
					bundle.putString("contact_id", getClassContactId());
	
					ActionRouter.startBehavior(wc, wc.getAppId(), wc.getMsgId(), msgBehaviorId, bundle);
				}
				break;
			case R.id.grow_class_entry:
				if (!StringUtils.isEmpty(classContactId) && !StringUtils.isEmpty(picBehaviorId))
				{
					bundle.putString("contact_id", classContactId);
					
					ActionRouter.startBehavior(wc, wc.getAppId(), wc.getMsgId(), picBehaviorId, bundle);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view)
	{
	}

	/**
	 * Scales a loaded bitmap to the icon dimensions. If the result is null it shows the fixed
	 * default drawable, not getDefaultIconRes.
	 */
	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
	{
		if (null != bitmap)
		{
			Context ctx = this.getWidgetContext().getContext();
			bitmap = BitmapUtils.scale(bitmap,
            	ctx.getResources().getDimensionPixelOffset(R.dimen.widget_grow_icon_width),
            	ctx.getResources().getDimensionPixelOffset(R.dimen.widget_grow_icon_height));
		}
		
		if (null != bitmap)
		{
			iconView.setImageBitmap(bitmap);
		}
		else
		{
			iconView.setImageResource(R.drawable.ic_grow_contact_default);
		}
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason reason)
	{
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view)
	{
	}
	
	/**
	 * Closes an open menu when the widget pauses, so it is shut again on return.
	 */
	@Override
	protected final void onPause()
	{
		super.onPause();
		
	  if (menuOpen && null != menuAdapter)
	  {
	    menuOpen = false;
	    
	    menuAdapter.setMenuOpen(false);
	    menuAdapter.notifyDataSetChanged();
	    if (null != rootView)
	    {
	      refreshAnchorImage();
	    }
	  }
	}
	
}
