/*
 * Banner with two optional links, review and follow, added to the BannerBaseWidget layout. On
 * first load, each link is shown and clickable only when the property bag has both its title and
 * its behavior id; otherwise it is hidden and has no listener. onClick first passes the click to
 * the base class. It then starts the review behavior or opens an app intent titled with the
 * follower text.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class OfficialAccountBannerWidget extends BannerBaseWidget {
    private View reviewLayout,followerLayout;
	private TextView reviewText,followerText;
	private String reviewBehaviorId,followerBehaviorId;
    
    @Override
	protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {
        // Recycled views are returned as they are; the behavior ids read below stay in the fields
        // for onClick to use.
        if (contentView == null) {
        	contentView = super.loadView(contentView, inflater, container);
        	//公司评论
        	reviewLayout = contentView.findViewById(R.id.review_layout);
        	reviewText = (TextView) contentView.findViewById(R.id.review);
        	//关注企业
        	followerLayout = contentView.findViewById(R.id.follower_layout);
        	followerText = (TextView) contentView.findViewById(R.id.follower);
        	PropertyBag bag = getProperty();
        	String reviewTitle = bag.has("reviewTitle")?bag.getString("reviewTitle"):null;
        	if (bag.has("reviewBehaviorId")) {
        		reviewBehaviorId = bag.getString("reviewBehaviorId");
        	}
        	
        	String followerTitle = bag.has("followerTitle")?bag.getString("followerTitle"):null;
        	if (bag.has("followerBehaviorId")) {
        		followerBehaviorId = bag.getString("followerBehaviorId");
        	}
            
            // Example: a review title with no reviewBehaviorId hides the review link, because
            // onClick needs both values to start the behavior.
            if(StringUtils.isEmpty(reviewTitle)||StringUtils.isEmpty(reviewBehaviorId)){
            	reviewLayout.setVisibility(View.GONE);
            	reviewLayout.setOnClickListener(null);
            }else{
            	reviewLayout.setVisibility(View.VISIBLE);
            	reviewText.setText((reviewTitle!=null?reviewTitle:""));
            	reviewLayout.setOnClickListener(this);
            }
            
            if(StringUtils.isEmpty(followerBehaviorId)||StringUtils.isEmpty(followerTitle)){
            	followerLayout.setVisibility(View.GONE);
            	followerLayout.setOnClickListener(null);
            }else{
            	followerLayout.setVisibility(View.VISIBLE);
            	followerText.setText((followerTitle!=null?followerTitle:""));
            	followerLayout.setOnClickListener(this);
            }
        }

        return contentView;
    }
	    
	@Override
	protected final int getLayoutId() {
		return R.layout.offical_account_banner;
	}

	  @Override
	    public void onClick(View v) {
	        super.onClick(v);

	        WidgetContext context = getWidgetContext();

	        switch (v.getId()) {

	        case R.id.review_layout:
	        	//意见评价
	        	String appId = context.getAppId();
	            // The null message id and null args start the behavior without message-specific
	            // data.
	            ActionRouter.startBehavior(context, appId, null, reviewBehaviorId, null);
	            break;
	        case R.id.follower_layout:
	        	//关注企业
	        	context.getContext().startActivity(Navigator.createAppIntent(context.getContext(), followerText.getText().toString(), context.getAppId(), followerBehaviorId));
	            break;
	        }
	    }


}
