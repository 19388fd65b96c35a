/*
 * Form for one height and weight pair that returns its result as JSON. A non-empty "height_info"
 * JSON argument prefills both fields and shows the delete button. The OK button checks that at
 * least one field is filled and parses both, then returns GrowthHeightData JSON under
 * "height_info" through finishWithResult. The delete button asks for confirmation in a dialog that
 * is built once, reused, and dismissed in onDestroyView.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.GrowthHeightData;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public final class EditHeightWeightFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built on the first delete tap, reused on later ones, and dismissed and dropped in
     * onDestroyView.
     */
    private AlertDialog confirmDialog;

    private EditText heightInput;
    private EditText weightInput;
    private Button deleteButton;

    /**
     * Sets no arguments, so nothing is prefilled; an editing caller must add "height_info" itself.
     */
    public static EditHeightWeightFragment newInstance() {
        EditHeightWeightFragment fragment = new EditHeightWeightFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_height_weight, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, getString(R.string.growth_weight_title));
        ViewUtils.setLeftButton(view, this);
        ViewUtils.setRightButton(view, this, R.drawable.ic_ok);
        
        heightInput = (EditText) view.findViewById(R.id.growth_height);
        heightInput.addTextChangedListener(new InputTextWatcher());
        
        weightInput = (EditText) view.findViewById(R.id.growth_weight);
        weightInput.addTextChangedListener(new InputTextWatcher());

        Bundle args = getArguments();
        deleteButton = (Button) view.findViewById(R.id.growth_del);
        // Fields are prefilled only when the argument is non-empty and parses; otherwise the
        // inputs stay empty and the delete button is left as the layout has it.
        if (args != null && args.containsKey("height_info")) {
            String heightInfo = args.getString("height_info");
            if (!StringUtils.isEmpty(heightInfo)) {
                GrowthHeightData data = GrowthHeightData.fromJson(heightInfo);
                if (data != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(this);
                    float height = data.getHeight();
                    float weight = data.getWeight();
                    // whole numbers are shown without a fraction
                    int h = 0;
                    // Example: 170.0 gives 17000 % 100 == 0, so h is 170 and the field shows
                    // "170". 170.5 gives remainder 50, so h stays 0 and the field shows "170.5".
                    if (height * 100 % 100 == 0) {
                        h = (int) Math.ceil(height);
                    }
                    int w = 0;
                    if (weight * 100 % 100 == 0) {
                        w = (int) Math.ceil(weight);
                    }
                    // A value of 0 leaves h at 0 and is shown as "0.0".
                    String heightStr = h > 0 ? String.valueOf(h) : String.valueOf(height);
                    String weightStr = w > 0 ? String.valueOf(w) : String.valueOf(weight);
                    heightInput.setText(String.valueOf(heightStr));
                    weightInput.setText(String.valueOf(weightStr));
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_btn:
            String heightValue = heightInput.getText().toString();
            String weightValue = weightInput.getText().toString();
            // At least one field is required; an empty field is left unset in the data.
            if (StringUtils.isEmpty(heightValue) && StringUtils.isEmpty(weightValue)) {
                showToast(getString(R.string.growth_input_height_or_weight));
                return;
            }

            GrowthHeightData heightData = new GrowthHeightData();
            try {
                // Text that cannot be parsed, such as "1.2.3", shows the same toast and keeps the
                // screen open.
                if (!StringUtils.isEmpty(heightValue)) {
                    heightData.setHeight(Float.parseFloat(heightValue));
                }
                if (!StringUtils.isEmpty(weightValue)) {
                    heightData.setWeight(Float.parseFloat(weightValue));
                }
            } catch (NumberFormatException e) {
                showToast(getString(R.string.growth_input_height_or_weight));
                return;
            }

            Intent intent = new Intent();
            // Uses the same key this screen reads its prefill from.
            intent.putExtra("height_info", heightData.toJson());
            finishWithResult(intent);
            InputUtils.hideSoftInput(getActivity(), getView());
            break;
        case R.id.title_left_btn:
            getActivity().onBackPressed();
            InputUtils.hideSoftInput(getActivity(), getView());
            break;
        case R.id.growth_del:
            if (confirmDialog == null) {
                confirmDialog = ViewUtils.createAlertDialog(getActivity());
                confirmDialog.setTitle(getString(R.string.tip));
                confirmDialog.setMessage(getString(R.string.growth_weight_del_message));
                // The confirm button's listener gets this fragment.
                confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm),
                        new DeleteConfirmListener(this));
                confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        (DialogInterface.OnClickListener) null);
                confirmDialog.setOnDismissListener(new DialogDismissListener(this));
            }
            // The isShowing check stops repeated taps from showing the dialog twice.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the view goes would outlive it; the next view builds a new
        // one.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }

            confirmDialog = null;
        }
    }

}
