/*
 * Collects link and file attachments in two lists, shows each in its own list view and writes them
 * back into the outgoing message's media. The layout is built once in loadView, which reads the
 * link target and the two row titles from the widget properties and may prefill one file and one
 * link from the screen arguments. Files come from a file chooser (request 3021) and links from a
 * behavior started with href (request 3059), both returned through onActivityResult. A link whose
 * info is not cached is requested asynchronously and added in onResponse. onMessage loads existing
 * media, delete buttons remove entries, and onTaskDone merges both lists into the message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.ContactCache;
import cn.rallatra.mforce.logic.UrlInfo;
import cn.rallatra.mforce.logic.UrlRequest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.utils.LoadingAdapter;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.base.grid.FileMediaSelectorListView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user attach links and files; they are kept as "url" and "file"
 * media of the message.
 */
public class HrefFileSelector extends Widget implements View.OnClickListener,
		ResponseListener {

	/**
	 * Link target read from the properties in loadView; the link row is shown only when both it
	 * and the link title are non-empty.
	 */
	private String href;
	/**
	 * Both media lists stay null until their first entry; every reader checks for null first.
	 */
	private ArrayList<AppMessage.Media> urlMedia;
	private ArrayList<AppMessage.Media> fileMedia;
	/**
	 * Obtained lazily through getMediaService; fields should not read it directly.
	 */
	private ContactCache mediaService;
	/**
	 * Created only when the screen arguments carry extra_url; its RequestCallback routes the
	 * link-info answer back to this widget.
	 */
	private LoadingHelper uploadHelper;
	private TextView hrefTitleView;
	private TextView fileTitleView;
	private FileMediaSelectorListView fileList;
	private FileMediaSelectorListView urlList;
	/**
	 * Shown when at least one media list has entries; assigned at the end of loadView.
	 */
	private View listPadding;

	private ContactCache getMediaService() {
		if (mediaService == null) {
			mediaService = ContactCache.getInstance(getWidgetContext()
					.getContext());
		}
		return mediaService;
	}

	@Override
	public void onClick(View v) {
		WidgetContext context = getWidgetContext();
		// Click listeners are set in loadView on the two rows; the delete view is expected to
		// carry its Media in its tag.
		switch(v.getId()){
		case R.id.widget_child_container_1: {
			Intent intent = FileChooser.createIntent(context.getContext());
			ActionRouter.startActivityForResult(context, intent,
					3021);
			break;
		}
		case R.id.widget_child_container: {
			ActionRouter.startBehaviorForResult(context, context.getAppId(), null, href, null,
					3059);
			break;
		}
		
		case R.id.delete:{
			Object tag = v.getTag();
			if (tag != null) {
				AppMessage.Media data = (AppMessage.Media) tag;
				String type = data.getType();
				if ("file".equals(type)) {
					if (fileMedia != null) {
						// Removal uses Media equality; the list view is refreshed from the same
						// list but stays visible even when the list becomes empty.
						fileMedia.remove(data);
						fileList.setMedias(getWidgetContext(), fileMedia);
					}
				} else if ("url".equals(type)) {
					if (urlMedia != null) {
						urlMedia.remove(data);
						urlList.setMedias(getWidgetContext(), urlMedia);
					}
				}
				 updateListPadding();
			}
			break;
		}
		}

	}

	@Override
	protected final void onMessage(WidgetDataHolder data) {
		super.onMessage(data);
		List<Media> medias = data.getMsgData().getMedias();
		// An empty or missing media list clears both lists and hides their views instead of
		// leaving earlier entries on screen.
		if (medias == null || medias.isEmpty()) {
			if (fileMedia != null) {
				fileMedia.clear();
				fileList.setVisibility(View.GONE);
			}
			if (urlMedia != null) {
				urlMedia.clear();
				urlList.setVisibility(View.GONE);
			}
			updateListPadding();
		} else {
			// Each file or url entry is appended to its list, which is created on first use; media
			// of any other type is ignored here.
			for (Media media : medias) {
				if ("file".equals(media.getType())) {
					if (fileMedia == null) {
						fileMedia = new ArrayList<AppMessage.Media>();
					}
					fileMedia.add(media);
				}
				if ("url".equals(media.getType())) {
					if (urlMedia == null) {
						urlMedia = new ArrayList<AppMessage.Media>();
					}
					urlMedia.add(media);
				}
			}
			if (fileMedia != null && !fileMedia.isEmpty()) {
				fileList.setVisibility(View.VISIBLE);
				fileList.setMedias(getWidgetContext(), fileMedia);
			}
			if (urlMedia != null && !urlMedia.isEmpty()) {
				urlList.setVisibility(View.VISIBLE);
				urlList.setMedias(getWidgetContext(), urlMedia);
			}

			updateListPadding();
		}

	}

	@Override
	protected final boolean onTaskDone(WidgetDataHolder data,
			boolean checkForm) {

		MqttMessage msgData = data.getMsgData();
		List<Media> tmpMedias = msgData.getMedias();
		// Rebuilds the message's media from scratch. Types this widget does not own are kept
		// first, then links, then files. For example, [image, url A] with urlMedia [B] and
		// fileMedia [F] becomes [image, B, F], so A is dropped unless it is still held. The method
		// always returns true, whatever checkForm is.
		tmpMedias = (tmpMedias == null ? new ArrayList<Media>() : tmpMedias);
		List<Media> medias = new ArrayList<Media>();

		// keep every media that this widget does not manage
		for (Media media : tmpMedias) {
			if (!"url".equals(media.getType())
					&& !"file".equals(media.getType())) {
				medias.add(media);
			}
		}

		if (urlMedia != null && !urlMedia.isEmpty()) {
			medias.addAll(urlMedia);
		}

		if (fileMedia != null && !fileMedia.isEmpty()) {
			medias.addAll(fileMedia);
		}
		msgData.setMedias(medias);

		return true;

	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A non-OK result, or one without data, goes to the superclass.
		if (Activity.RESULT_OK != resultCode || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 3059: {
			String url = null;
			if (data.hasExtra("extra_url")) {
				url = data.getStringExtra("extra_url");
			}

			if (!StringUtils.isEmpty(url)) {

				 if (!url.startsWith("http://") && !url.startsWith("https://")) {
		                url = "http://" + url;
		            }

				ContactCache instance = getMediaService();
				getWidgetContext();

				String id = UserInfo.getInstance().getUserId();
				
				// Fetched synchronously here, unlike loadView, which first checks the cache and
				// may request the info asynchronously.
				UrlInfo urlInfo = instance
						.getUrlInfo(url, id);

				AppMessage.Media media = new AppMessage.Media();
				media.setFileName(urlInfo.getTitle());
				media.setDescrible(urlInfo.getDescription());
				media.setUrl(url);
				media.setFileUri(urlInfo.getIconUri());
				media.setType("url");
				media.setStatus("1");
				
				if (urlMedia == null) {
					urlMedia = new ArrayList<AppMessage.Media>();
				}
				urlMedia.add(media);

				if (urlList.getVisibility() == View.GONE) {
					urlList.setVisibility(View.VISIBLE);
				}
				urlList.setMedias(getWidgetContext(), urlMedia);

				updateListPadding();
			}
			break;
		}
		case 3021: {
			String path = data.getStringExtra("file_path");
			// An empty path returns early after the warning, so nothing is added and the
			// superclass is not called.
			if (StringUtils.isEmpty(path)) {
				Logger.warn("VCHrefFileSelector", "path is null");
				return;
			}

			AppMessage.Media media = new AppMessage.Media();
			File file = new File(path);
			media.setType("file");
			media.setFileUri(path);
			media.setFileName(file.getName());
			// For a path that does not exist, File.length() returns 0 and no exception is raised.
			media.setSize(file.length());
			media.setStatus("1");
			if (fileMedia == null) {
				fileMedia = new ArrayList<AppMessage.Media>();
			}
			fileMedia.add(media);

			if (fileList.getVisibility() == View.GONE) {
				fileList.setVisibility(View.VISIBLE);
			}
			fileList.setMedias(getWidgetContext(), fileMedia);

			updateListPadding();
			break;
		}
		default:
			break;
		}

	}

	@Override
	public final void onResponse(Response rsp) {
		ResponseHeader header = rsp.getHeader();
		if (header == null) {
			return;
		}

		// Only responses of type 4352 are handled; their params carry the UrlRequest made in
		// loadView.
		switch (header.getType()) {
		// link information requested in onCreateView has arrived
		case 4352: {
			UrlRequest info = (UrlRequest) header.getParams();
			if (info == null) {
				return;
			}
			// The request's URL and user id are used to read the info now held by the media
			// service, building the same url Media as onActivityResult.
			UrlInfo urlInfo = getMediaService().getUrlInfo(
					info.getUrl(), info.getUserId());

			AppMessage.Media media = new AppMessage.Media();
			media.setFileName(urlInfo.getTitle());
			media.setDescrible(urlInfo.getDescription());
			media.setUrl(info.getUrl());
			media.setFileUri(urlInfo.getIconUri());
			media.setType("url");
			media.setStatus("1");
			if (urlMedia == null) {
				urlMedia = new ArrayList<AppMessage.Media>();
			}
			urlMedia.add(media);

			if (urlList.getVisibility() == View.GONE) {
				urlList.setVisibility(View.VISIBLE);
			}
			urlList.setMedias(getWidgetContext(), urlMedia);

			updateListPadding();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * listPadding is set only in loadView, so this must not run before the view has been created.
	 */
	private void updateListPadding() {
		if ((urlMedia != null && !urlMedia.isEmpty())
				|| (fileMedia != null && !fileMedia.isEmpty())) {
			listPadding.setVisibility(View.VISIBLE);
		} else {
			listPadding.setVisibility(View.GONE);
		}
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		// Everything below runs once per widget; later calls return the existing view unchanged.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_href_file_selector,
					parent, false);

			convertView.findViewById(R.id.widget_child_container)
					.setOnClickListener(this);
			convertView.findViewById(R.id.widget_child_container_1)
					.setOnClickListener(this);
			hrefTitleView = (TextView) convertView
					.findViewById(R.id.widget_form_item_key);
			fileTitleView = (TextView) convertView
					.findViewById(R.id.widget_form_item_key_1);

			urlList = (FileMediaSelectorListView) convertView
					.findViewById(R.id.widget_list);
			fileList = (FileMediaSelectorListView) convertView
					.findViewById(R.id.widget_list_1);
			urlList.setMediaListener(this);
			fileList.setMediaListener(this);

			String hrefTitle = null;
			String fileTitle = null;

			PropertyBag attrs = getProperty();
			href = ActionRouter.getHref(attrs);
			if (attrs.has("hrefTitle")) {
				hrefTitle = attrs.getString("hrefTitle");
			}
			if (attrs.has("fileTitle")) {
				fileTitle = attrs.getString("fileTitle");
			}

			// The link row needs both href and hrefTitle, while the file row needs only fileTitle.
			if (StringUtils.isEmpty(href) || StringUtils.isEmpty(hrefTitle)) {
				convertView.findViewById(R.id.widget_child_container)
						.setVisibility(View.GONE);
			} else {
				hrefTitleView.setText(hrefTitle);
				convertView.findViewById(R.id.widget_child_container)
						.setVisibility(View.VISIBLE);
			}

			if (StringUtils.isEmpty(fileTitle)) {
				convertView.findViewById(R.id.widget_child_container_1)
						.setVisibility(View.GONE);
			} else {
				fileTitleView.setText(fileTitle);
				convertView.findViewById(R.id.widget_child_container_1)
						.setVisibility(View.VISIBLE);
			}

			final WidgetContext context = getWidgetContext();

			Bundle args = context.getArgs();
			if (args != null) {
				// A prefilled file_path is added as file media the same way as a chooser result in
				// onActivityResult.
				if (args.containsKey("file_path")) {
					String path = args.getString("file_path");
					AppMessage.Media media = new AppMessage.Media();
					File file = new File(path);
					media.setType("file");
					media.setFileUri(path);
					media.setFileName(file.getName());
					media.setSize(file.length());
					media.setStatus("1");
					if (fileMedia == null) {
						fileMedia = new ArrayList<AppMessage.Media>();
					}
					fileMedia.add(media);

					if (fileList.getVisibility() == View.GONE) {
						fileList.setVisibility(View.VISIBLE);
					}
					fileList.setMedias(getWidgetContext(), fileMedia);

				}
				if (args.containsKey("extra_url")) {
					String url = args.getString("extra_url");
					// The helper is created and started whenever extra_url is present, before the
					// URL is checked for emptiness or a cached entry.
					uploadHelper = new LoadingHelper(context, this);
					uploadHelper.start();
					LoadingAdapter adapter = new LoadingAdapter(
							context.getContext());
					uploadHelper.setAdapter(adapter);

					if (!StringUtils.isEmpty(url)) {

						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						ContactCache instance = getMediaService();

						String id = UserInfo.getInstance().getUserId();
						
						UrlInfo urlInfo = instance
								.getCachedUrlInfo(url, id);
						if (urlInfo != null) {
							AppMessage.Media media = new AppMessage.Media();
							media.setFileName(urlInfo.getTitle());
							media.setDescrible(urlInfo.getDescription());
							media.setUrl(url);
							media.setFileUri(urlInfo.getIconUri());
							media.setType("url");
							media.setStatus("1");

							if (urlMedia == null) {
								urlMedia = new ArrayList<AppMessage.Media>();
							}
							urlMedia.add(media);

							if (urlList.getVisibility() == View.GONE) {
								urlList.setVisibility(View.VISIBLE);
							}
							urlList.setMedias(getWidgetContext(),
									urlMedia);

						} else {
							// not cached yet: request it, the answer arrives in onEvent
							id = UserInfo.getInstance().getUserId();
							instance.requestUrlInfo(url, id, true,
									new RequestCallback(uploadHelper));
							// The loading view cannot be dismissed while the link info is being
							// fetched.
							uploadHelper.getLoadingView().setCancelable(false);
						}

					}
				}
			}
			listPadding = convertView.findViewById(R.id.widget_list_padding);
			updateListPadding();
		}
		return convertView;
	}

	

}
