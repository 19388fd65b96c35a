package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.ui.view.IconEditListener;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The logged-in user's own details as the session keeps them (ContactInfo2): his picture, name,
 * school and position. A tap on the picture changes it (EditIconView: the upload, then his
 * contact's avatar, AnswerCache.saveAvatar); Edit opens his own page (PersonInfoEditor), whose
 * editor changes his name and properties.
 */
public class UserInfo extends MFBaseFragmentActivity implements IconEditListener, ActionClickListener {

    private EditIconView editIcon;

    private String avatar;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfo.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        ViewUtils.setTitle(this, R.string.user_info_title);
        ViewUtils.setLeftButton(getWindow().getDecorView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String userId = cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId();
        ViewUtils.setRightButton(getWindow().getDecorView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PersonInfoEditor.createIntent(UserInfo.this, userId));
            }
        }).setText(R.string.edit);
        editIcon = (EditIconView) findViewById(R.id.edit_icon);
        editIcon.setup("avatar_" + userId, this, null);
    }

    /** His details as now stored: an edit of his page (a new name) shows when he comes back. */
    @Override
    protected void onResume() {
        super.onResume();
        String userId = cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId();
        ContactInfo2 info = ContactInfo2.find(this, userId);
        if (info != null) {
            ((ContactIcon) findViewById(R.id.icon)).setContact(-1, userId, info.getAvatar());
            ((TextView) findViewById(R.id.name)).setText(info.getContactName());
            ((TextView) findViewById(R.id.company_name)).setText(info.getCompanyName());
            ((TextView) findViewById(R.id.position_name)).setText(info.getPositionName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!editIcon.onResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        editIcon.reset();
        super.onDestroy();
    }

    /** The picture is uploaded: it becomes the user's avatar on the server, then here. */
    @Override
    public void onIconEdited(EditIconView view, String url) {
        avatar = url;
        String userId = cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId();
        if (!new AnswerCache(this).saveAvatar(userId, url, ((TextView) findViewById(R.id.name)).getText().toString(),
                null, null, null, new RequestCallback(this))) {
            onIconSaveFailed();
        }
    }

    @Override
    public void onResponse(Response response) {
        if (response.getResultCode() == 1) {
            ((ContactIcon) findViewById(R.id.icon)).setContact(-1,
                    cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId(), avatar);
        } else {
            onIconSaveFailed();
        }
    }

    @Override
    public void onIconSaving() {
    }

    @Override
    public void onIconFileChanged(String path) {
    }

    @Override
    public void onIconSaveFailed() {
        ViewUtils.makeText(this, R.string.action_failed, 0).show();
    }
}
