/*
 * Button that opens an options dialog to approve or reject the current order message. The dialog
 * is built on the first click and cached. Its items depend on status, which onMessage copies from
 * the app config, so a change of status drops the cached dialog and the next click rebuilds it
 * with the matching items. Options 0 and 1 start the OrderApproval screen with approve true or
 * false, and every selection closes the dialog. Statuses "5" and "6" hide the button.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.OrderApproval;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class OrderApprovalWidget extends ActionWidget implements DialogActionListener {
    private Button button;
    private String status;
	private Dialog dialog;
	private OptionsDialog optionsDialog;

	/**
	 * Synchronized so that two calls can't both find dialog null and build two dialogs.
	 */
	private synchronized void showOptionsDialog() {
		if (dialog == null) {
			WidgetContext widgetContext = getWidgetContext();
			OptionsDialog tempDialog = ActionRouter.createOptionsDialog(widgetContext, this, false);
			// If ActionRouter can't create a dialog, nothing is cached and the next click tries
			// again.
			if (tempDialog == null) {
				return;
			}

			optionsDialog = tempDialog;
			
			Resources res = widgetContext.getContext().getResources();

			tempDialog.setTitle(res.getString(R.string.widget_options_dialog_title));
			String[] items = null;
			// Status "4" selects the in-operation items; any other value, including null before
			// the first message, selects the default items.
			if("4".equals(status)){
				items = res.getStringArray(R.array.widget_order_in_operation);
			}else{
				items = res.getStringArray(R.array.widget_order_operation);
			}
			tempDialog.setItems(items);
			DialogPresenter.prepare(tempDialog);

			dialog = optionsDialog.create();
			dialog.setCanceledOnTouchOutside(true); // 点击对话框外部时关闭对话框
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
    
    @Override
    protected final void attachView(View view) {
        button = (Button) view;
        bindButton(button, getProperty());
        button.setOnClickListener(this);
    }
    
    @Override
    public final boolean onOptionSelected(OptionsDialog sender, int options) {
        WidgetContext context = getWidgetContext();
        switch(options){
        case 0:
            //同意
            getWidgetContext().getContext().startActivity(OrderApproval.createIntent(context.getContext(), context.getAppId(), context.getMsgId(), status, true));
           break;
        case 1:
            //拒绝
            getWidgetContext().getContext().startActivity(OrderApproval.createIntent(context.getContext(), context.getAppId(), context.getMsgId(), status, false));
            break;
        case 2:
            //取消
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            break;
        }
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        // An option outside 0 to 2 only closes the dialog, and every option returns false.
        return false;
    }
	
	@Override
	protected final void release() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		if (optionsDialog != null) {
			optionsDialog.release();
			optionsDialog = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		showOptionsDialog();
	}

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        String temp = getWidgetContext().getAppConfig().getStatus();
        // Comparing before status is overwritten is what lets a status change drop a dialog built
        // with the old items.
        if(!StringUtils.isEqual(temp, status)){
        	if (dialog != null) {
    			if (dialog.isShowing()) {
    				dialog.dismiss();
    			}
    			dialog = null;
    		}

    		if (optionsDialog != null) {
    			optionsDialog.release();
    			optionsDialog = null;
    		}
        }
    	status = temp;
    	if("5".equals(status)||"6".equals(status)){
    		button.setVisibility(View.GONE);
    	}else{
    		button.setVisibility(View.VISIBLE);
    	}
    }


    
}
