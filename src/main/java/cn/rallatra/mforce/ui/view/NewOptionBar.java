/*
 * An OptionsBar variant for a share, like and reply strip, with a count label for each and a like
 * icon. setOptionsView, run by the base class when inflation ends, looks up all these children
 * inside the options panel, and the setters then fill them in. The three count setters share one
 * rule: a missing or non-positive count hides the label, and values up to 999 show as they are.
 * Values from 1000 to 9999 are shown in thousands through widget_k_fmt, and values of 10000 and
 * above in ten-thousands through widget_w_fmt.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class NewOptionBar extends OptionsBar {

    private View shareView;

    private View likeView;

    private View replyView;

    private TextView shareCountView;

    private TextView commentCountView;

    private TextView likeCountView;

    private ImageView likeIcon;

    /**
     * Kept for the getString calls that format the counts.
     */
    private Context context;

    public NewOptionBar(Context context) {
        super(context);
        this.context = context;
    }

    public NewOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NewOptionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final View getShareView() {
        return shareView;
    }

    /**
     * One listener serves all three areas and tells them apart by the clicked View. Areas missing
     * from the layout are skipped. Call this after inflation, since the views stay null until
     * setOptionsView runs.
     */
    public final void setClickListener(View.OnClickListener listener) {
        if (shareView != null) {
            shareView.setOnClickListener(listener);
        }
        if (likeView != null) {
            likeView.setOnClickListener(listener);
        }
        if (replyView != null) {
            replyView.setOnClickListener(listener);
        }
    }

    @Override
    public final void setOptionsView(final View view) {
        super.setOptionsView(view);
        shareView = view.findViewById(R.id.share_view);
        likeView = view.findViewById(R.id.like_view);
        replyView = view.findViewById(R.id.reply_view);
        shareCountView = (TextView) view.findViewById(R.id.share_count);
        likeCountView = (TextView) view.findViewById(R.id.like_count);
        commentCountView = (TextView) view.findViewById(R.id.comment_count);
        likeIcon = (ImageView) view.findViewById(R.id.like);
    }

    public final View getLikeView() {
        return likeView;
    }

    public final View getReplyView() {
        return replyView;
    }

    /**
     * Does nothing when the layout has no like_count label.
     */
    public final void setLikeCount(Integer count) {
        if (likeCountView != null) {
            if (count != null && count > 0) {
                likeCountView.setVisibility(View.VISIBLE);

                // Integer division drops the remainder: 2500 gives 2 for widget_k_fmt, and 123456
                // gives 12 for widget_w_fmt.
                if (count > 999 && count < 10000) {
                    likeCountView.setText(context.getString(R.string.widget_k_fmt,
                            (int) (count / 1000)));
                } else if (count > 9999) {
                    likeCountView.setText(context.getString(R.string.widget_w_fmt,
                            (int) (count / 10000)));
                }else{
                    likeCountView.setText(String.valueOf(count));
                }
            } else {
                likeCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same scaling rule as setLikeCount to the share label.
     */
    public final void setShareCount(Integer count) {
        if (shareCountView != null) {
            if (count != null && count > 0) {
                shareCountView.setVisibility(View.VISIBLE);
                if (count > 999 && count < 10000) {
                    shareCountView.setText(context.getString(R.string.widget_k_fmt, (int) (count / 1000)));
                } else if (count > 9999) {
                    shareCountView.setText(context.getString(R.string.widget_w_fmt, (int) (count / 10000)));
                }else{
                    shareCountView.setText(String.valueOf(count));
                }
            } else {
                shareCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same scaling rule as setLikeCount to the comment label.
     */
    public final void setCommentCount(Integer count) {
        if (commentCountView != null) {
            if (count != null && count > 0) {
                commentCountView.setVisibility(View.VISIBLE);

                if (count > 999 && count < 10000) {
                    commentCountView.setText(context.getString(R.string.widget_k_fmt, (int) (count / 1000)));
                } else if (count > 9999) {
                    commentCountView.setText(context.getString(R.string.widget_w_fmt, (int) (count / 10000)));
                }else{
                    commentCountView.setText(String.valueOf(count));
                }
            } else {
                commentCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The selected state lets the icon's drawable show its liked look. Unlike the count setters
     * there is no null check, so the layout must contain a like view before this is called.
     */
    public final void setLiked(boolean liked) {
        likeIcon.setSelected(liked);
    }
}
