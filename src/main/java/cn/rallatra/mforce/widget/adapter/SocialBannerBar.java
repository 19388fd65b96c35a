/*
 * Banner for a contact's social homepage. It shows the school name, signature, class name and
 * avatar parsed from a SocialResp stored in Setting under the current user and the contact id. On
 * first view creation it renders what is stored right away and asks SocialInfoManager for fresh
 * data. The callback is built on a LoadingHelper that carries this widget as its listener. A 5120
 * response with result code 1 re-renders from Setting. Avatars are scaled to the icon size once
 * loaded. Subclasses can change the background and the default icon.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SocialInfoManager;
import cn.rallatra.mforce.extend.school.report.HomePageInfo;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.ixdevan.sxyf.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SocialBannerBar extends Widget implements ResponseListener, ImageLoadingListener {
    private String contactId;
    private LoadingHelper avatarLoader;

    private ImageView iconView;
    private TextView companyNameView;
    private TextView nameView;
    private ImageView dividerView;

    private TextView signView;

    private SocialInfoManager schoolInfoLoader;

    /**
     * A missing setting, an empty value or an unparsable value each show the default icon. A null
     * homepage leaves every view as it was.
     */
    private void loadBanner() {
        Setting s = Setting.findByUserAndKey(getWidgetContext().getContext(), UserInfo.getInstance().getUserId(), contactId);
        if (s == null) {
            iconView.setImageResource(getDefaultIconRes());
        } else {
            String item = s.getValue();
            if (StringUtils.isEmpty(item)) {
                iconView.setImageResource(getDefaultIconRes());
            } else {
                SocialResp resp = SocialResp.parse(item);
                if (resp == null) {
                    iconView.setImageResource(getDefaultIconRes());
                    return;
                }
                HomePageInfo homePageInfo = resp.getHomePage();

                if(homePageInfo != null)
                {
                	String schoolName = homePageInfo.getSchoolName();
                    companyNameView.setText(schoolName != null ? schoolName : "");
                    
                    String sign = homePageInfo.getSignature();
                    if (StringUtils.isEmpty(sign)) {
                    	signView.setText("");
                    } else {
                    	signView.setText(sign);
                    }

                    String className = homePageInfo.getClassName();
                    // An empty class name hides both the name and its divider; otherwise both are
                    // shown.
                    if (StringUtils.isEmpty(className)) {
                    	nameView.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    } else {
                    	dividerView.setVisibility(View.VISIBLE);
                    	nameView.setVisibility(View.VISIBLE);
                        nameView.setText(className != null ? className : "");
                    }

                    String icon = homePageInfo.getAvatar();
                    if (StringUtils.isEmpty(icon)) {
                        iconView.setImageResource(getDefaultIconRes());
                    } else {
                        // Overridable; this widget is the listener, so onLoadingComplete scales
                        // and sets the bitmap.
                        loadIcon(iconView, icon, this);
                    }

                }
            }
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if(convertView == null) {
        	convertView = inflater.inflate(R.layout.my_social_bannerbar, parent, false);
        	convertView.findViewById(R.id.item).setBackgroundResource(getBannerBackgroundRes());
            iconView = (ImageView) convertView.findViewById(R.id.my_social_icon);
            companyNameView = (TextView) convertView.findViewById(R.id.company_name);
            dividerView = (ImageView) convertView.findViewById(R.id.line);
            nameView = (TextView) convertView.findViewById(R.id.name);
            signView = (TextView) convertView.findViewById(R.id.sign_view);

            // contact_id comes from the widget args and keys both the Setting lookup and the
            // fetch.
            contactId = getWidgetContext().getArgs().getString("contact_id");
            
            // Created and started once per view. release stops it and clears the field, so a later
            // loadView builds a new one.
            if (avatarLoader == null) {
                avatarLoader = new LoadingHelper(getWidgetContext(), this);
                avatarLoader.start();
            }

            if (schoolInfoLoader == null) {
                schoolInfoLoader = new SocialInfoManager(getWidgetContext().getContext());
            }
            // The fetch result is not awaited; loadBanner shows the stored data now, and
            // onResponse refreshes it later.
            schoolInfoLoader.saveValue(UserInfo.getInstance().getUserId(), contactId, new RequestCallback(avatarLoader));
            loadBanner();
        }
        
        return convertView;
    }

    protected void loadIcon(ImageView iconView, String uri, ImageLoadingListener listener) {
        ImageUtils2.loadSocialImage(iconView, uri, listener);
    }

    @Override
    public final void onResponse(Response evt) {
        ResponseHeader header = evt.getHeader();
        if(header != null) {
            final int code = header.getType();
            switch(code) {
            // social info response
            case 5120:
                SocialResp data = (SocialResp) evt.getData();
                // Only result code 1 triggers a reload. The banner is re-read from Setting rather
                // than from this response object.
                if (data != null && data.getResultCode() == 1) {
                    loadBanner();
                }
                break;

            default:
                break;
            }
        }
    }

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            Context context = getWidgetContext().getContext();
            final int width = context.getResources().getDimensionPixelOffset(R.dimen.widget_my_social_icon_width);
            final int height = context.getResources().getDimensionPixelOffset(R.dimen.widget_my_social_icon_height);
            // Scales to the width and height in pixels of the banner icon dimensions.
            loadedImage = BitmapUtils.scale(loadedImage, width, height);
        }
        
        if (loadedImage != null) {
            iconView.setImageBitmap(loadedImage);
        } else {
            // A null bitmap falls back to a fixed contact drawable, not to getDefaultIconRes.
            iconView.setImageResource(R.drawable.ic_grow_contact_default);
        }
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view) {
	}
	
	@Override
	protected final void release() {
		super.release();
		
        if (avatarLoader != null) {
            avatarLoader.release();
            avatarLoader = null;
        }
	}

	protected int getBannerBackgroundRes() {
		return R.drawable.my_social_banner;
	}
	
	protected int getDefaultIconRes() {
		return R.drawable.my_social_default_icon;
	}
}
