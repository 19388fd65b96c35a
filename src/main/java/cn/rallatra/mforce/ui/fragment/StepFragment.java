package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * One step of the account set-up: a title bar whose right button goes to the next step
 * (onNextStep). In mode 0 the step edits a contact: its name, and its avatar picked from the
 * preset options (createAvatarOptions) or kept as it is.
 */
public abstract class StepFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText nameInput;
    private ContactIcon avatarView;
    private ArrayList<AvatarOption> avatarOptions;
    private String selectedAvatar;

    /** The title, 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    /** 0 edits the contact's name and avatar; any other mode shows the step alone. */
    protected int getMode() {
        return 1;
    }

    /** The avatars offered in mode 0; null for none. */
    protected ArrayList<AvatarOption> createAvatarOptions() {
        return null;
    }

    /** The contact edited in mode 0. */
    protected String getContactId() {
        return null;
    }

    /** The name the input starts with. */
    protected String getDisplayName() {
        return null;
    }

    /** The avatar the contact has now; kept unless another is picked. */
    protected String getAvatarUrl() {
        return null;
    }

    /** The right button was tapped: save what the step edits and go on. */
    protected abstract void onNextStep();

    /** The name typed, trimmed. */
    protected final String getInputName() {
        return nameInput != null ? nameInput.getText().toString().trim() : null;
    }

    /** The key of the picked avatar, or the contact's avatar when none was picked. */
    protected final String getSelectedAvatar() {
        return selectedAvatar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.step_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getTitleResId() != 0) {
            ViewUtils.setTitle(view, getTitleResId());
        }
        ViewUtils.setTitleButtons(view, this);
        View editor = view.findViewById(R.id.step_editor);
        if (getMode() != 0) {
            editor.setVisibility(View.GONE);
            return;
        }
        nameInput = (EditText) view.findViewById(R.id.name_input);
        avatarView = (ContactIcon) view.findViewById(R.id.icon);
        GridView grid = (GridView) view.findViewById(R.id.avatar_grid);
        grid.setOnItemClickListener(this);
        avatarOptions = createAvatarOptions();
        if (avatarOptions != null) {
            grid.setAdapter(new ArrayAdapter<AvatarOption>(getActivity(), 0, avatarOptions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView image = convertView != null ? (ImageView) convertView
                            : (ImageView) LayoutInflater.from(getContext()).inflate(
                                    R.layout.step_avatar_item, parent, false);
                    image.setImageResource(getItem(position).getDrawableRes());
                    return image;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (nameInput != null) {
            String name = getDisplayName();
            nameInput.setText(name != null ? name : "");
            selectedAvatar = getAvatarUrl();
            avatarView.setContact(0, getContactId(), selectedAvatar);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AvatarOption option = avatarOptions.get(position);
        selectedAvatar = option.getKey();
        avatarView.setImageResource(option.getDrawableRes());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_btn:
                onNextStep();
                break;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
