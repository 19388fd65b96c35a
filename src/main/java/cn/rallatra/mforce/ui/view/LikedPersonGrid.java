package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The people who liked a post, as one line of names ("A, B, C") under the post's option bar.
 * Each name is tapped on its own and reported to the PersonClickListener with the ContactItem it
 * stands for. Hidden while it has nobody to show.
 */
public class LikedPersonGrid extends TextView {

    private ArrayList<ContactItem> persons;
    private NameProvider nameProvider;
    private PersonClickListener personClickListener;

    public LikedPersonGrid(Context context) {
        super(context);
    }

    public LikedPersonGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the names tappable and starts empty. */
    public final void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        clear();
    }

    public final void setNameProvider(NameProvider nameProvider) {
        this.nameProvider = nameProvider;
    }

    public final void setPersonClickListener(PersonClickListener listener) {
        this.personClickListener = listener;
    }

    /** Shows these people, or hides the grid when there are none. */
    public final void setPersons(ArrayList<ContactItem> persons) {
        this.persons = persons;
        refresh();
    }

    /** Drops the people shown and hides the grid. */
    public final void clear() {
        persons = null;
        refresh();
    }

    /** Shows the current people again, with the names the NameProvider gives now. */
    public final void refresh() {
        if (persons == null || persons.isEmpty()) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        String separator = getContext().getString(R.string.liked_person_separator);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (ContactItem person : persons) {
            if (text.length() > 0) {
                text.append(separator);
            }
            String name = nameProvider != null ? nameProvider.getDisplayName(person) : person.getName();
            int start = text.length();
            text.append(name != null ? name : "");
            text.setSpan(new PersonSpan(person), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setVisibility(View.VISIBLE);
    }

    /** One name: tapping it reports its person. */
    private final class PersonSpan extends ClickableSpan {
        private final ContactItem person;

        PersonSpan(ContactItem person) {
            this.person = person;
        }

        @Override
        public void onClick(View widget) {
            if (personClickListener != null) {
                personClickListener.onPersonClick(person);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(getResources().getColor(R.color.liked_person_name));
        }
    }
}
