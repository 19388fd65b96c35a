/*
 * Turns a list of FootItem records into two kinds of list rows: date header rows and full message
 * cards. getItemView picks the row kind for each position, inflates or recycles the row layout,
 * and for cards hands off to bindItem. bindItem fills each optional card section (author line,
 * tag, growth figures, text, flowers or encourage badge, media, links, files, place, option bar)
 * from the item and from the shared FootDataProvider. Each section sits behind a ViewStub that is
 * inflated once per recycled row and afterwards only toggled, so each bind must either show and
 * refill a section or hide it. The contact cache, the encourage catalogue and the single-image
 * size are obtained once in the constructor and reused for all rows; the row list itself comes
 * only from setItems, and until then getCount reports zero.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.model.PositionData;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.GrowthHeightData;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.view.ItemActionListener;
import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.NewOptionBar;
import cn.rallatra.mforce.ui.view.PersonClickListener;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class FootListAdapter extends BaseListAdapter {
	/**
	 * View type for date header rows, chosen when an item has neither a message id nor a user id;
	 * TYPE_MAX is the view type of message cards, and getViewTypeCount returns TYPE_MAX + 1 = 2,
	 * so a new row type has to be numbered above TYPE_MAX and that sum kept in step.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_MAX = 1;

	/**
	 * Supplies the per-message attachment map and the liked message ids that bindItem reads at
	 * bind time, separately from the row list held in items.
	 */
	private FootDataProvider dataSource;
	private ArrayList<FootItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Localized weekday labels indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and
	 * the array needs seven entries.
	 */
	private String[] weekNames;
	/**
	 * Start of the current local day in epoch milliseconds, fixed when the adapter is built.
	 */
	private long todayMillis;

	/**
	 * Shared handler for clicks on the send-failure marker, avatars and option bar buttons; the
	 * clicked view's tag (the item, a user id or a message id) is what tells these targets apart.
	 */
	private View.OnClickListener clickListener;
	private ItemActionListener itemListener;
	private PersonClickListener likeListener;
	private cn.rallatra.mforce.ui.adapter.ItemTouchHandler likedPersonListener;
	private cn.rallatra.mforce.ui.adapter.ItemClickHandler replyListener;

	/**
	 * When false, the like button in each bound card's option bar is hidden; it starts true and
	 * nothing in this class changes it.
	 */
	private boolean showOptions = true;

	private WidgetContext host;
	private boolean compact;

	/**
	 * Contact cache for the signed-in user, used to resolve each item's author into a name and
	 * avatar.
	 */
	private ContactLoader personCache;

	/**
	 * Size of the lone image shown when a card has exactly one media attachment, computed once
	 * from the screen size and shared by all rows.
	 */
	private LinearLayout.LayoutParams mediaLayoutParams;

	/**
	 * Encourage catalogue for this app and user, loaded only in the constructor, so later
	 * catalogue changes are not seen by an existing adapter.
	 */
	private ArrayList<CategoryEntry> encourages;

	/**
	 * The current user id read from UserInfo at construction decides which contacts and which
	 * encourage entries this adapter works with.
	 */
	public FootListAdapter(WidgetContext host, FootDataProvider list,
			ItemActionListener itemListener, View.OnClickListener clickListener,
			PersonClickListener likeListener, boolean compact) {
		super();
		
		this.host = host;
		this.context = host.getContext();
		this.dataSource = list;
		this.itemListener = itemListener;
		this.inflater = LayoutInflater.from(context);
		this.weekNames = context.getResources().getStringArray(
				R.array.array_grow_week);

		this.clickListener = clickListener;

		// Truncates the current time to midnight; for example 14:35:12.250 becomes 00:00:00.000 of
		// the same day in the device time zone.
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date());
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		todayCal.set(Calendar.MILLISECOND, 0);

		todayMillis = todayCal.getTimeInMillis();

		this.likeListener = likeListener;

		// Both handlers receive this adapter; the reply handler also gets the current user id and
		// the context.
		this.replyListener = new ItemClickHandler(this, UserInfo.getInstance().getUserId(), context);
		this.likedPersonListener = new ItemTouchHandler(this, (byte) 0);

		this.compact = compact;

		this.personCache = ContactLoader.getInstance(host.getContext(), UserInfo.getInstance().getUserId());
		
		// Display size in pixels at construction; the single-image box is five eighths of the
		// width by a quarter of the height, so a 1080 x 1920 display gives 675 x 480.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		if (mediaLayoutParams == null) {
			mediaLayoutParams = new LinearLayout.LayoutParams((int) ((double)width * 5 / 8),
					(int) ((double) height / 4));
		}
		
		this.encourages = CategoryEntry.listByAppAndUser(host.getContext(),
	            host.getAppId(), UserInfo.getInstance().getUserId());
	}

	/**
	 * Hiding goes through the stub: once a ViewStub has been inflated, its setVisibility is
	 * forwarded to the inflated view, so this also hides a section shown on an earlier bind; the
	 * other hide helpers below rely on the same behavior.
	 */
	private static void hideHeight(ItemHolder holder) {
		if (holder.heightStub != null) {
			holder.heightStub.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills one message card section by section. The holder may come from a recycled row that
	 * showed another item, so each section takes either a show branch that inflates its stub on
	 * first use and overwrites every field, or a hide branch; a new section without a hide path
	 * would keep the previous item's content on screen.
	 */
	private void bindItem(ItemHolder holder, FootItem item) {
		// A null item hides these stub-backed sections and returns before any item data is read.
		if (item == null) {
			hideHeight(holder);
			hideContent(holder);
			hideTag(holder);
			hidePosition(holder);
			hideFlower(holder);
			hideEncourage(holder);
			
			if (holder.praiseStub != null) {
				holder.praiseStub.setVisibility(View.GONE);
			}
			if (holder.userInfoStub != null) {
				holder.userInfoStub.setVisibility(View.GONE);
			}
			return;
		}
		
		int state = item.getState();
		
		// state -14 marks an item whose sending failed
		if (-14 == state) {
			holder.sendFailView.setVisibility(View.VISIBLE);
			holder.sendFailView.setTag(item);
			holder.sendFailView.setOnClickListener(this.clickListener);
		}else{
			// Clearing the listener as well as hiding keeps a recycled row from reacting to clicks
			// meant for an earlier item.
			holder.sendFailView.setVisibility(View.GONE);
			holder.sendFailView.setOnClickListener(null);
		}

		String userId = item.getUserId();
		// Null when the contact cache has no entry for the author, which selects the placeholder
		// avatar branch below.
		ContactInfo2 info = this.personCache.getContact(item.getUserId());

		ViewStub userStub = holder.userInfoStub;

		if (userStub != null) {
			// A stub can be inflated only once, so the inflated view is kept on the holder and
			// reused on later binds.
			if (holder.userInfoView == null) {
				holder.userInfoView = userStub.inflate();
			}

			userStub.setVisibility(View.VISIBLE);

			String type = item.getTagType();
			View view = holder.userInfoView;
			Context ctx = this.host.getContext();
			UserInfo.getInstance().getUserId();

			long date = item.getTime();

			// Child view lookups are cached in the inflated view's tag so findViewById runs only
			// the first time this section is shown.
			AvatarHolder vh = (AvatarHolder) view.getTag();

			if (vh == null) {
				vh = new AvatarHolder(this);
				vh.icon = (ImageView) view.findViewById(R.id.tag);
				vh.avatar = (CircleImageView) view.findViewById(R.id.rote_icon);
				vh.titleView = (TextView) view.findViewById(R.id.content);
				vh.subtitleView = (TextView) view.findViewById(R.id.title);
				vh.divider = view.findViewById(R.id.tag_right);
				vh.badgeView = (TextView) view.findViewById(R.id.desc);

				view.setTag(vh);
			}

			// The divider beside the author line is shown only when the item carries a tag, the
			// same condition that shows the tag section below.
			if (StringUtils.isEmpty(type)) {
				vh.divider.setVisibility(View.GONE);
			} else {
				vh.divider.setVisibility(View.VISIBLE);
			}

			if (info != null) {
				vh.avatar.setVisibility(View.VISIBLE);

				// The avatar's tag carries the author id, which is how the shared click listener
				// knows whose avatar was pressed.
				if (vh.avatar != null) {
					vh.avatar.setTag(userId);
					vh.avatar.setOnClickListener(clickListener);
					ImageUtils2.loadPersonIcon(vh.avatar, info.getAvatar(), 1);
				}

				String person = info.getName();

				if (person == null) {
					person = "";
				}

				vh.subtitleView.setText(person);
			} else {
				// Without a contact the avatar gets a placeholder and loses its listener, so a
				// recycled row does not act for the previous author.
				vh.avatar.setImageResource(R.drawable.ic_person);
				vh.avatar.setOnClickListener(null);
				vh.subtitleView.setText("");
			}

			// An empty formatted time clears the field rather than leaving the previous row's
			// time.
			String date2 = DateUtils.formatTime(ctx, date);

			if (!StringUtils.isEmpty(date2)) {
				vh.titleView.setText(date2);
			} else {
				vh.titleView.setText("");
			}
		}

		String tag = item.getTagType();
		if (StringUtils.isEmpty(tag)) {
			hideTag(holder);
		} else {
			ViewStub tagStub = holder.tagStub;

			if (tagStub != null) {
				if (holder.tagView == null) {
					holder.tagView = tagStub.inflate();
				}

				tagStub.setVisibility(View.VISIBLE);

				View view = holder.tagView;
				Context ctx = this.context;

				UserTagHolder vh = (UserTagHolder) view.getTag();

				if (vh == null) {
					vh = new UserTagHolder(this, (byte) 0);
					vh.text = (TextView) view.findViewById(R.id.title);
					vh.icon = (ImageView) view.findViewById(R.id.tag_icon);
					view.setTag(vh);
				}

				// Tag codes fall into four label groups; any other non-empty code clears the label
				// text.
				if ("5".equals(tag) || "0".equals(tag) || "1".equals(tag)
						|| "4".equals(tag)) {
					vh.icon.setImageResource(R.drawable.ic_tag_life);
					vh.text.setText(ctx.getString(R.string.widget_grow_life));
				} else if ("6".equals(tag) || "3".equals(tag)
						|| "2".equals(tag)) {
					vh.icon.setImageResource(R.drawable.ic_tag_student);
					vh.text.setText(ctx
							.getString(R.string.widget_grow_student));
				} else if ("7".equals(tag)) {
					vh.icon.setImageResource(R.drawable.ic_tag_opus);
					vh.text.setText(ctx.getString(R.string.widget_grow_opus));
				} else if ("8".equals(tag)) {
					vh.icon.setImageResource(R.drawable.ic_tag_interest);
					vh.text.setText(ctx
							.getString(R.string.widget_grow_interest));
				} else {
					vh.text.setText("");
				}
			}
		}

		String height = item.getGrowthData();

		// The growth string is parsed only when it mentions height; the section appears when
		// parsing succeeds and at least one of height or weight is non-zero, and each of the two
		// lines is hidden on its own when its value is zero.
		if (StringUtils.isEmpty(height) || !height.contains("height")) {
			hideHeight(holder);
		} else {
			GrowthHeightData data = GrowthHeightData.parse(height);
			if (data != null
					&& (data.getHeight() != 0 || data.getWeight() != 0)) {
				ViewStub heightStub = holder.heightStub;

				if (heightStub != null) {
					if (holder.heightView == null) {
						holder.heightView = heightStub.inflate();
					}

					heightStub.setVisibility(View.VISIBLE);

					View view = holder.heightView;
					Context ctx = this.context;

					TitleHolder vh = (TitleHolder) view.getTag();

					if (vh == null) {
						vh = new TitleHolder(this, (byte) 0);
						vh.titleView = (TextView) view
								.findViewById(R.id.grow_height);
						vh.subtitleView = (TextView) view
								.findViewById(R.id.grow_weight);

						vh.contentView = view.findViewById(R.id.height_view);
						vh.footerView = view.findViewById(R.id.weight_view);

						view.setTag(vh);
					}

					float heightNum = data.getHeight();
					float weightNum = data.getWeight();

					if (heightNum != 0) {
						vh.contentView.setVisibility(View.VISIBLE);

						// Whole numbers drop the decimal: 80.0 gives 8000 % 100 = 0 and prints 80,
						// while 75.5 gives 7550 % 100 = 50 and prints 75.5; Math.ceil leaves an
						// exact whole value unchanged.
						boolean notInt = (100 * heightNum % 100) != 0;

						if (notInt) {
							vh.titleView
									.setText(this.context
											.getString(
													R.string.growth_height_format,
													String.valueOf(heightNum)));
						} else {
							int number = (int) Math.ceil(heightNum);

							vh.titleView
									.setText(this.context
											.getString(
													R.string.growth_height_format,
													String.valueOf(number)));
						}
					} else {
						vh.contentView.setVisibility(View.GONE);
					}

					if (weightNum != 0) {
						vh.footerView.setVisibility(View.VISIBLE);

						vh.subtitleView.setVisibility(View.VISIBLE);

						// Same whole-number test as for height, so 20.0 prints 20 and 20.25 prints
						// 20.25.
						boolean notInt = (100 * weightNum % 100) != 0;

						if (notInt) {
							vh.subtitleView
									.setText(this.context
											.getString(
													R.string.growth_weight_format,
													String.valueOf(weightNum)));
						} else {
							int number = (int) Math.ceil(weightNum);

							vh.subtitleView
									.setText(this.context
											.getString(
													R.string.growth_weight_format,
													String.valueOf(number)));
						}
					} else {
						vh.footerView.setVisibility(View.GONE);
					}
				}
			} else {
				hideHeight(holder);
			}
		}

		String content = item.getContent();
		if (StringUtils.isEmpty(content)) {
			hideContent(holder);
		} else {
			ViewStub contentStub = holder.contentStub;

			if (contentStub != null) {
				if (holder.contentView == null) {
					holder.contentView = contentStub.inflate();
				}

				contentStub.setVisibility(View.VISIBLE);

				View view = holder.contentView;
				Context ctx = this.context;

				ContentHolder vh = (ContentHolder) view.getTag();

				if (vh == null) {
					vh = new ContentHolder(this, (byte) 0);
					vh.textView = (TextView) view
							.findViewById(R.id.foot_content_view);
					// The eight-line cap is applied once, when the holder is created, and then
					// stays for every item later bound to this row.
					vh.textView.setMaxLines(8);
					view.setTag(vh);
				}

				vh.textView.setText(content != null ? content : "");
			}
		}

		// The encourage badge and the flowers exclude each other: an item with an encourage id
		// hides the flowers, and only items without one may show flowers.
		String cgId = item.getEncourageId();
		if (StringUtils.isEmpty(cgId)) {
			hideEncourage(holder);

			String flower = item.getFlowerCount();
			if (StringUtils.isEmpty(flower)) {
				hideFlower(holder);
			} else {
				// The count string must be a decimal integer, since Integer.parseInt throws
				// NumberFormatException otherwise; zero or negative values hide the section.
				int number = Integer.parseInt(flower);

				if (number > 0) {
					ViewStub flowerStub = holder.flowerStub;
					if (flowerStub != null) {
						if (holder.flowerView == null) {
							holder.flowerView = flowerStub.inflate();
						}

						flowerStub.setVisibility(View.VISIBLE);

						View view = holder.flowerView;
						Context ctx = this.context;

						FlowerHolder vh = (FlowerHolder) view.getTag();

						if (vh == null) {
							vh = new FlowerHolder(this, (byte) 0);
							vh.flowerLayout = (LinearLayout) view
									.findViewById(R.id.foot_flower);

							view.setTag(vh);
						}

						// Old flower icons are removed first so a recycled row shows exactly this
						// item's count; a count of 3 adds three icons, each using the same right
						// margin.
						vh.flowerLayout.removeAllViews();

						ImageView flower2 = null;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						int rightPaddding = ctx
								.getResources()
								.getDimensionPixelOffset(
										R.dimen.widget_foot_card_flower_right);

						params.setMargins(0, 0, rightPaddding, 0);

						for (int i = 0; i < number; i++) {
							flower2 = new ImageView(ctx);

							flower2.setImageResource(R.drawable.icon_read_flower_big);
							flower2.setLayoutParams(params);

							vh.flowerLayout.addView(flower2);
						}
					}
				} else {
					hideFlower(holder);
				}
			}
		} else {
			hideFlower(holder);

			if (this.encourages == null || this.encourages.isEmpty()) {
				hideEncourage(holder);
			} else {
				CategoryEntry encourage = null;

				// Linear search of the cached catalogue by id; the first match wins, and no match
				// hides the section.
				for (CategoryEntry categoryEntry : encourages) {
					if (StringUtils.isEqual(cgId, categoryEntry.getCgId())) {
						encourage = categoryEntry;
						break;
					}
				}

				if (encourage != null) {
					ViewStub encourageStub = holder.encourageStub;
					if (encourageStub != null) {
						if (holder.encourageView == null) {
							holder.encourageView = encourageStub.inflate();
						}

						encourageStub.setVisibility(View.VISIBLE);

						View view = holder.encourageView;
						Context ctx = this.context;

						EncourageHolder vh = (EncourageHolder) view.getTag();

						if (vh == null) {
							vh = new EncourageHolder(this, (byte) 0);
							vh.icon = (ImageView) view.findViewById(R.id.icon);
							vh.text = (TextView) view.findViewById(R.id.text);

							view.setTag(vh);
						}

						ImageUtils2.loadMedalIcon(vh.icon, encourage.getLogo());
						vh.text.setText(encourage.getName() != null ? encourage
								.getName() : "");
					}
				} else {
					hideEncourage(holder);
				}
			}
		}

		// Attachments are keyed by message id in the provider; a missing key, a null list or an
		// empty list hides all three attachment sections.
		HashMap<String, ArrayList<AttachmentRecord>> attachmentMap = this.dataSource.getAttachmentsMap();
		if (attachmentMap == null || !attachmentMap.containsKey(item.getMsgId())) {
			hideMedia(holder);
			hideUrl(holder);
			hideFile(holder);
		} else {
			List<AttachmentRecord> attachments = attachmentMap.get(item.getMsgId());

			if (attachments == null || attachments.isEmpty()) {
				hideMedia(holder);
				hideUrl(holder);
				hideFile(holder);
			} else {
				ArrayList<AttachmentRecord> mediaList = null;
				ArrayList<AttachmentRecord> fileList = null;
				ArrayList<AttachmentRecord> urlList = null;
				
				// Records are split by type: 9 goes to the link list, 1, 2 and 3 to the file list,
				// 0 to the media list, and any other type is left out of every section.
				for (AttachmentRecord record : attachments) {
					if (9 == record.getType()) {
						if (urlList == null) {
							urlList = new ArrayList<AttachmentRecord>();
						}
						
						urlList.add(record);
					} else if (3 == record.getType() || 2 == record.getType()
							|| 1 == record.getType()) {
						if (fileList == null) {
							fileList = new ArrayList<AttachmentRecord>();
						}

						fileList.add(record);
					} else if (record.getType() == 0) {
						if (mediaList == null) {
							mediaList = new ArrayList<AttachmentRecord>();
						}

						mediaList.add(record);
					}
				}
				
				if (mediaList == null || mediaList.isEmpty()) {
					hideMedia(holder);
				} else {
					ViewStub mediaStub = holder.mediaStub;
					if (mediaStub != null) {
						if (holder.mediaView == null) {
							holder.mediaView = holder.mediaStub.inflate();
						}

						mediaStub.setVisibility(View.VISIBLE);

						View view = holder.mediaView;
						MediaHolder vh = (MediaHolder) view.getTag();

						if (vh == null) {
							vh = new MediaHolder(this, (byte) 0);
							vh.imageView = (ImageView) view
									.findViewById(R.id.foot_img_single);
							// The shared screen-derived size is set on the single image view once,
							// at holder creation.
							vh.imageView.setLayoutParams(mediaLayoutParams);

							vh.mediaGrid = (FootMediaGridView) view
									.findViewById(R.id.widget_grid);
							vh.mediaGrid.setFocusable(false);
							vh.mediaGrid.initGrid();
							vh.mediaGrid.setSmallMode(true);

							view.setTag(vh);
						}

						// One media record is shown as the large single image; two or more go to
						// the grid, and whichever of the pair is unused is hidden.
						if (mediaList.size() == 1) {
							AttachmentRecord media = mediaList.get(0);
							vh.mediaGrid.setVisibility(View.GONE);
							vh.imageView.setVisibility(View.VISIBLE);

							String path = media.getLocalUri();

							// fall back to the remote image when the local file is gone
							if (StringUtils.isEmpty(path)
									|| !(new File(path).exists())) {
								path = AvatarUrls.toUrl(media.getRemoteUri());
							}

							ImageUtils2.loadImage(vh.imageView, path);
						} else {
							vh.imageView.setVisibility(View.GONE);
							vh.mediaGrid.setVisibility(View.VISIBLE);
							vh.mediaGrid.setData(mediaList);
						}
					}
				}
				
				if (urlList == null || urlList.isEmpty()) {
					hideUrl(holder);
				} else {
					ViewStub urlStub = holder.urlStub;
					if (urlStub != null) {
						if (holder.urlView == null) {
							holder.urlView = holder.urlStub.inflate();
						}

						urlStub.setVisibility(View.VISIBLE);

						View view = holder.urlView;
						FileListHolder vh = (FileListHolder) view.getTag();

						if (vh == null) {
							vh = new FileListHolder(this, (byte) 0);
							vh.list = (FootFileMediaListView) view
									.findViewById(R.id.list);
							view.setTag(vh);
						}

						// The link and file sections use the same list widget and holder class,
						// each on its own inflated view.
						vh.list.setData(this.host, urlList);
					}
				}

				if (fileList == null || fileList.isEmpty()) {
					hideFile(holder);
				} else {
					ViewStub fileStub = holder.fileStub;
					if (fileStub != null) {
						if (holder.fileView == null) {
							holder.fileView = holder.fileStub.inflate();
						}

						fileStub.setVisibility(View.VISIBLE);

						View view = holder.fileView;
						FileListHolder vh = (FileListHolder) view.getTag();

						if (vh == null) {
							vh = new FileListHolder(this, (byte) 0);
							vh.list = (FootFileMediaListView) view
									.findViewById(R.id.list);
							view.setTag(vh);
						}

						vh.list.setData(this.host, fileList);
					}
				}
			}
		}

		LocationData address = null;

		// The place line needs a non-empty position string that PositionData.parse turns into a
		// location with a non-empty address; otherwise the section is hidden.
		String position = item.getPosition();
		if (!StringUtils.isEmpty(position)) {
			address = PositionData.parse(position)
					.getLocation();
		}

		if (address == null) {
			hidePosition(holder);
		} else {
			String text = address.getAddress();
			if (StringUtils.isEmpty(text)) {
				hidePosition(holder);
			} else {
				ViewStub positionStub = holder.positionStub;
				if (positionStub != null) {
					if (holder.positionView == null) {
						holder.positionView = positionStub.inflate();
					}

					positionStub.setVisibility(View.VISIBLE);

					View view = holder.positionView;
					TextHolder vh = (TextHolder) view.getTag();

					if (vh == null) {
						vh = new TextHolder(this, (byte) 0);
						vh.textView = (TextView) view
								.findViewById(R.id.foot_position);

						view.setTag(vh);
					}

					vh.textView.setText(text != null ? text : "");
				}
			}
		}

		// The option section has no hide branch: it is shown on each non-null bind whenever the
		// layout has the stub.
		ViewStub praiseStub = holder.praiseStub;
		if (praiseStub != null) {
			if (holder.praiseView == null) {
				holder.praiseView = holder.praiseStub.inflate();
			}

			praiseStub.setVisibility(View.VISIBLE);

			View view = holder.praiseView;
			FootDataProvider list = this.dataSource;
			String msgId = item.getMsgId();

			OptionHolder vh = (OptionHolder) view.getTag();

			if (vh == null) {
				vh = new OptionHolder(this, (byte) 0);
				vh.optionBar = (NewOptionBar) view.findViewById(R.id.options_bar);
				vh.replyList = (ReplyListView) view
						.findViewById(R.id.reply_list);
				vh.replyList.setMessageListener(replyListener);
				vh.replyList.init();

				vh.likedGrid = (LikedPersonGrid) view
						.findViewById(R.id.persons);
				vh.likedGrid.setOnTouchListener(likedPersonListener);
				vh.likedGrid.setPersonClickListener(likeListener);
				vh.likedGrid.init();

				vh.avatarView = (ImageView) view.findViewById(R.id.line);

				if (vh.optionBar == null) {
					return;
				}

				// The read-count view and its text come from the option bar, and both must be
				// present for the read line below to be updated.
				vh.bodyView = vh.optionBar.getReadView();

				if (vh.bodyView != null) {
					vh.bodyView.setVisibility(View.VISIBLE);
				}

				vh.timeView = vh.optionBar.getReadText();

				view.setTag(vh);
			}

			// states -12, -13 and -14 leave the option bar without a click listener
			if (state == -13
					|| state == -12
					|| state == -14) {
				vh.optionBar.setClickListener(null);
			} else {
				vh.optionBar.setClickListener(clickListener);
			}

			if (showOptions) {
				vh.optionBar.getLikeView().setVisibility(View.VISIBLE);
			} else {
				vh.optionBar.getLikeView().setVisibility(View.GONE);
			}

			// The like, reply and share buttons are tagged with the message id, which is how the
			// shared click listener identifies the message.
			vh.optionBar.getLikeView().setTag(msgId);
			vh.optionBar.getReplyView().setTag(msgId);
			vh.optionBar.getShareView().setTag(msgId);

			// A message counts as liked when its id is in the provider's liked-id list; a null
			// list means nothing is liked.
			ArrayList<String> likedIds = list.getLikedIds();
			boolean liked = false;

			if (likedIds != null && likedIds.contains(msgId)) {
				liked = true;
			}

			if (liked) {
				vh.optionBar.setLiked(true);
			} else {
				vh.optionBar.setLiked(false);
			}

			// The liked-person grid is emptied on every bind, and nothing in this method refills
			// it.
			vh.likedGrid.clear();

			if (vh.bodyView != null && vh.timeView != null) {
				int readCount = item.getReadCount();

				// A non-positive read count is raised to 1 unless the item is in one of the three
				// no-listener states above; count 0 with state 0 shows 1, while count 0 with state
				// -13 hides the read line.
				if (readCount <= 0) {
					int statusType = item.getState();

					if (-12 != statusType
							&& -14 != statusType
							&& -13 != statusType) {
						readCount = 1;
					}
				}

				if (readCount > 0) {
					vh.bodyView.setVisibility(View.VISIBLE);
					vh.timeView
							.setText(this.context.getString(
									R.string.widget_read_fmt, readCount));
				} else {
					vh.bodyView.setVisibility(View.GONE);
					vh.timeView.setText("");
				}
			}

			vh.optionBar.setLikeCount(Integer.valueOf(item.getPraiseCount()));
			vh.optionBar.setCommentCount(Integer.valueOf(item.getCommentCount()));
			vh.optionBar.setShareCount(Integer.valueOf(item.getShareCount()));
		}
	}

	private static void hideTag(ItemHolder holder) {
		if (holder.tagStub != null) {
			holder.tagStub.setVisibility(View.GONE);
		}
	}

	private static void hideContent(ItemHolder holder) {
		if (holder.contentStub != null) {
			holder.contentStub.setVisibility(View.GONE);
		}
	}

	private static void hidePosition(ItemHolder holder) {
		if (holder.positionStub != null) {
			holder.positionStub.setVisibility(View.GONE);
		}
	}

	private static void hideFlower(ItemHolder holder) {
		if (holder.flowerStub != null) {
			holder.flowerStub.setVisibility(View.GONE);
		}
	}

	private static void hideEncourage(ItemHolder holder) {
		if (holder.encourageStub != null) {
			holder.encourageStub.setVisibility(View.GONE);
		}
	}

	private static void hideMedia(ItemHolder holder) {
		if (holder.mediaStub != null) {
			holder.mediaStub.setVisibility(View.GONE);
		}
	}

	private static void hideUrl(ItemHolder holder) {
		if (holder.urlStub != null) {
			holder.urlStub.setVisibility(View.GONE);
		}
	}

	private static void hideFile(ItemHolder holder) {
		if (holder.fileStub != null) {
			holder.fileStub.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports each row as not enabled to the base adapter; the interactive parts of a card carry
	 * their own click listeners.
	 */
	@Override
	protected final boolean isItemEnabled(int position) {
		return false;
	}

	@Override
	public final int getCount() {
		// Zero rows until setItems supplies a list.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		// A null item, or one with both ids empty, is a date header row; anything with a message
		// id or a user id is a card.
		FootItem item = items.get(position);
		String msgId = item == null ? "" : item.getMsgId();
		String userId = item == null ? "" : item.getUserId();

		return StringUtils.isEmpty(msgId) && StringUtils.isEmpty(userId) ? TYPE_GROUP
				: TYPE_MAX;
	}

	@Override
	public final int getViewTypeCount() {
		return TYPE_MAX + 1;
	}

	/**
	 * Inflates the layout for the row type when there is no recycled view and caches its child
	 * views in a holder on the view tag; the framework passes back only views of the same type, so
	 * the tag cast in each branch matches.
	 */
	@Override
	public final View getItemView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_GROUP: {
			GroupHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.foot_group_item, parent,
						false);
				vh = new GroupHolder(this);
				vh.anchorView = (ImageView) convertView
						.findViewById(R.id.grow_anchor);
				vh.dateView = (TextView) convertView
						.findViewById(R.id.grow_date);
				vh.monthView = (TextView) convertView
						.findViewById(R.id.grow_month);
				vh.weekView = (TextView) convertView
						.findViewById(R.id.grow_week);

				convertView.setTag(vh);
			} else {
				vh = (GroupHolder) convertView.getTag();
			}

			FootItem item = (FootItem) getItem(position);
			// The header shows the day, month and weekday of the item's time in the device's
			// default time zone.
			long date = item.getTime();

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);

			Resources res = context.getResources();

			int day = cal.get(Calendar.DATE);
			int month = cal.get(Calendar.MONTH);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0
			// to 6 into weekNames.
			int week = cal.get(Calendar.DAY_OF_WEEK) - 1;

			vh.anchorView.setOnClickListener(null);
			vh.anchorView.setImageResource(R.drawable.icon_foot_date);

			vh.weekView.setText(weekNames[week]);
			vh.weekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
					.getDimensionPixelSize(R.dimen.ts_18));

			// Single-digit days get two leading spaces, so day 7 is shown as two spaces then 7,
			// while 17 is shown as is.
			if (day < 10) {
				vh.dateView.setText("  " + day);
			} else {
				vh.dateView.setText(String.valueOf(day));
			}

			// Calendar.MONTH is zero-based, so one is added and January prints 1.
			vh.monthView.setText(context.getString(R.string.month_fmt,
					String.valueOf(month + 1)));
			break;
		}
		case TYPE_MAX: {
			ItemHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.foot_list_item, parent,
						false);

				// Each optional section is a ViewStub looked up once here; bindItem inflates each
				// one on first use and keeps the result on the holder.
				vh = new ItemHolder(this);
				vh.tagStub = (ViewStub) convertView.findViewById(R.id.item_tag);
				vh.heightStub = (ViewStub) convertView
						.findViewById(R.id.item_height);
				vh.contentStub = (ViewStub) convertView
						.findViewById(R.id.item_content);
				vh.positionStub = (ViewStub) convertView
						.findViewById(R.id.item_position_view);
				vh.flowerStub = (ViewStub) convertView
						.findViewById(R.id.item_flower);
				vh.encourageStub = (ViewStub) convertView
						.findViewById(R.id.item_encourage);
				vh.mediaStub = (ViewStub) convertView
						.findViewById(R.id.item_media);
				vh.praiseStub = (ViewStub) convertView
						.findViewById(R.id.item_praise);
				// The send-failure marker is a plain view, not a stub, so bindItem toggles it
				// directly.
				vh.sendFailView = (View) convertView.findViewById(R.id.send_fail_view);
				vh.urlStub = (ViewStub) convertView.findViewById(R.id.item_url);
				vh.fileStub = (ViewStub) convertView
						.findViewById(R.id.item_file);
				vh.userInfoStub = (ViewStub) convertView
						.findViewById(R.id.item_user_info);

				convertView.setTag(vh);
			} else {
				vh = (ItemHolder) convertView.getTag();
			}

			FootItem item = (FootItem) getItem(position);

			bindItem(vh, item);
			break;
		}
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Stores the given list by reference, without copying it and without any change notification
	 * here, so later edits to that list are read directly by getCount and getItem.
	 */
	public final void setItems(ArrayList<FootItem> items) {
		this.items = items;
	}
}
