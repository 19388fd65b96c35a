package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * View helpers shared by the screens: the title bar (R.id.title_bar with title_left_btn,
 * title_text, title_right_btn and title_right_img_btn), list and preference rows, dialogs, the
 * soft keyboard and the back-press interception of the fragment hosts.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    // ---- back press ----

    /**
     * Gives the fragment shown in R.id.content_frame the first chance at a back press. True when
     * that fragment consumed it; the activity then skips its default back handling.
     */
    public static boolean interceptBackPressed(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof Selectable && fragment.isAdded()
                && ((Selectable) fragment).onBackPressed();
    }

    // ---- fragments ----

    /** Shows the fragment in R.id.content_frame in place of the current one; back returns to it. */
    public static void replaceFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /** Shows the fragment over the current one in R.id.content_frame; back removes it. */
    public static void addFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    // ---- title bar ----

    public static void setTitle(View view, CharSequence title) {
        getTitleText(view).setText(title);
    }

    public static void setTitle(View view, int titleRes) {
        getTitleText(view).setText(titleRes);
    }

    /** Sets the title of the title bar in the activity's content view. */
    public static void setTitle(Activity activity, CharSequence title) {
        setTitle(activity.getWindow().getDecorView(), title);
    }

    public static void setTitle(Activity activity, int titleRes) {
        setTitle(activity.getWindow().getDecorView(), titleRes);
    }

    public static TextView getTitleText(View view) {
        return (TextView) view.findViewById(R.id.title_text);
    }

    public static Button getLeftButton(View view) {
        return (Button) view.findViewById(R.id.title_left_btn);
    }

    public static Button getRightButton(View view) {
        return (Button) view.findViewById(R.id.title_right_btn);
    }

    /** Shows the title bar's left (back) button with the listener and returns it. */
    public static Button setLeftButton(View view, View.OnClickListener listener) {
        Button button = getLeftButton(view);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }

    /** Shows the title bar's right text button with the listener and returns it. */
    public static Button setRightButton(View view, View.OnClickListener listener) {
        Button button = getRightButton(view);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows the title bar's right button with the icon beside its word (Add for ic_add, OK for the
     * others) and returns it; its clicks come as title_right_btn's, as the callers' listeners expect.
     */
    public static View setRightButton(View view, View.OnClickListener listener, int iconRes) {
        Button button = setRightButton(view, listener);
        button.setText(iconRes == R.drawable.ic_add ? R.string.grid_add : R.string.ok);
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return button;
    }

    /** Binds both title buttons to the listener; returns the right one. */
    public static Button setTitleButtons(View view, View.OnClickListener listener) {
        setLeftButton(view, listener);
        return setRightButton(view, listener);
    }

    /** The title bar's container for extra views right of the title. */
    public static ViewGroup getRightContainer(View view) {
        return (ViewGroup) view.findViewById(R.id.title_right_container);
    }

    /** Shows the setup step ("2/4") after the title of the given title bar. */
    public static void adjustTitleBar(Context context, ViewGroup titleBar, int step, int stepCount) {
        TextView title = getTitleText(titleBar);
        title.setText(context.getString(R.string.title_with_step, title.getText(), step, stepCount));
    }

    public static View getBottomBar(View view) {
        return view.findViewById(R.id.bottom_bar);
    }

    public static View findFeeItem(View view) {
        return view.findViewById(R.id.fee_item);
    }

    // ---- backgrounds and rows ----

    /** Sets the background and keeps the view's padding, which a nine-patch would replace. */
    public static void setBackground(View view, int backgroundRes) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(backgroundRes);
        view.setPadding(left, top, right, bottom);
    }

    public static void setBackground(View view, Drawable background) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundDrawable(background);
        view.setPadding(left, top, right, bottom);
    }

    /** Rows of a group draw a divider below them, except the last of count rows. */
    public static void setItemBackground(View view, int position, int count) {
        setBackground(view, position < count - 1 ? R.drawable.bg_pref_item_divider
                : R.drawable.bg_pref_item_divider_none);
    }

    /** Sets the row backgrounds of the visible children after all rows are in place. */
    public static void updateBackgrounds(ViewGroup container) {
        int last = -1;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() != View.GONE) {
                last = i;
            }
        }
        for (int i = 0; i <= last; i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                setBackground(child, i < last ? R.drawable.bg_pref_item_divider
                        : R.drawable.bg_pref_item_divider_none);
            }
        }
    }

    /** Hides a container none of whose children is visible. */
    public static void hideIfEmpty(ViewGroup container) {
        int visibility = View.GONE;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibility = View.VISIBLE;
                break;
            }
        }
        container.setVisibility(visibility);
    }

    public static void setVisibleIfNotEmpty(View view, String value) {
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /** Sets a row's label (R.id.title). */
    public static void setLabel(View row, CharSequence label) {
        ((TextView) row.findViewById(R.id.title)).setText(label);
    }

    /** Sets a row's value (R.id.summary). */
    public static void setSummary(View row, CharSequence value) {
        ((TextView) row.findViewById(R.id.summary)).setText(value);
    }

    /** Returns a reused row to its first state: shown, enabled and without a value. */
    public static void resetItem(View row) {
        row.setVisibility(View.VISIBLE);
        row.setEnabled(true);
        TextView summary = (TextView) row.findViewById(R.id.summary);
        summary.setText("");
        summary.setVisibility(View.VISIBLE);
    }

    /** Makes the links of an item's content text (R.id.content) clickable. */
    public static void initItemView(View item) {
        TextView content = (TextView) item.findViewById(R.id.content);
        if (content != null) {
            content.setMovementMethod(LinkMovementMethod.getInstance());
            fixTextView(content);
        }
    }

    /** Shows an item's content view (R.id.content) only when it, or the given content, has text. */
    public static void setItemContent(View item, CharSequence content) {
        TextView contentView = (TextView) item.findViewById(R.id.content);
        if (contentView != null) {
            contentView.setVisibility(TextUtils.isEmpty(content) && contentView.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Adds the links of the given Linkify mask (0 for none) to the text. */
    public static void setTextMode(TextView view, int linkMask) {
        if (linkMask != 0) {
            Linkify.addLinks(view, linkMask);
        }
    }

    /** Lets a text view with links pass taps on plain text to its list row. */
    public static void fixTextView(TextView view) {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setLongClickable(false);
    }

    /** One line, cut at the end. */
    public static void setTextStyle(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** A short fade that acknowledges an accepted action. */
    public static void showActionFeedback(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    public static void hideProgress(View progress) {
        progress.setVisibility(View.GONE);
    }

    // ---- lists ----

    /** The app's list divider, also below the last row. */
    public static void setListDivider(LayoutInflater inflater, ListView listView) {
        listView.setDivider(listView.getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(listView.getResources().getDimensionPixelSize(R.dimen.divider_height));
        listView.addFooterView(inflater.inflate(R.layout.list_divider_footer, listView, false), null, false);
    }

    /** Keeps the last message in sight when the input gets the focus. */
    public static void bindListToInput(final ListView listView, EditText input) {
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && listView.getCount() > 0) {
                    listView.setSelection(listView.getCount() - 1);
                }
            }
        });
    }

    // ---- soft keyboard ----

    public static void showSoftInput(View input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The input takes the focus, with the keyboard, when the fragment's screen opens. */
    public static void bindSoftInput(Fragment fragment, EditText input) {
        input.requestFocus();
        fragment.getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /** Focuses the input with the cursor after its text, e.g. a restored draft. */
    public static void requestInputFocus(EditText input) {
        input.requestFocus();
        input.setSelection(input.length());
    }

    // ---- dialogs and toasts ----

    public static AlertDialog createAlertDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** An indeterminate "please wait" dialog the user can't cancel. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.please_wait));
        return dialog;
    }

    /** Asks whether to leave after a failure; the listener gets the OK button. */
    public static AlertDialog createExitDialog(Context context, DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = createAlertDialog(context);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(context.getString(R.string.load_failed_exit));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }

    /** Asks whether to save unsaved changes; the listener gets both buttons. */
    public static AlertDialog createUnsavedDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = createAlertDialog(context);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(context.getString(R.string.unsaved_changes_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.save), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.discard), listener);
        return dialog;
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        return Toast.makeText(context, textRes, duration);
    }

    // ---- member grids ----

    /**
     * Shows a member grid that has no members (yet): out of remove mode and visible, so that its
     * add cell, where it has one, stays at hand.
     */
    public static void showEmptyGrid(Context context, MemberGridView grid) {
        grid.setRemoving(false);
        if (grid.getVisibility() != View.VISIBLE) {
            grid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the title bar's right image button (title_right_img_btn) with the icon and returns it;
     * its clicks reach the listener as title_right_btn's (that button, hidden, gets it too), also
     * after a child of the bar takes that button for its own.
     */
    public static android.widget.ImageButton setRightImageButton(View view, final View.OnClickListener listener, int iconRes) {
        final Button button = getRightButton(view);
        button.setOnClickListener(listener);
        android.widget.ImageButton image = (android.widget.ImageButton) view.findViewById(R.id.title_right_img_btn);
        image.setImageResource(iconRes);
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(button);
            }
        });
        return image;
    }
}
