package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

/**
 * A field for a web address and a button that opens it.
 */
public class UrlWidget extends Widget implements View.OnClickListener {

    private EditText input;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_url, container, false);
            input = (EditText) view.findViewById(R.id.widget_input_text);
            String hint = ActionRouter.getHint(getProperty());
            input.setHint(hint != null ? hint : "");
            view.findViewById(R.id.widget_url_open).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        String url = input.getText().toString().trim();
        if (StringUtils.isEmpty(url)) {
            ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        openUrl(url);
    }

    /**
     * Opens the address in a browser.
     */
    protected void openUrl(String url) {
        ActionRouter.startActivity(getWidgetContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
