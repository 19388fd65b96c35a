package cn.rallatra.mforce.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.model.StageTable;
import cn.rallatra.mforce.logic.store.StageInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Edits the name of a sales stage of the user's form (the SalesStage table; the form is the
 * user's role code). "json_string" is the stage as {"id", "name", "phase"}, null for a new stage,
 * which goes after the form's stages. OK stores it and returns it as "json_string"; the table's
 * observers (SalesStageList) show the change.
 */
public class StageFragment extends EditorFragment {

    /** The stage numbered "stage", which gives the title. */
    public static StageFragment newInstance(int stage, String jsonString) {
        StageFragment fragment = newInstance((String) null, jsonString);
        fragment.getArguments().putInt("stage", stage);
        return fragment;
    }

    public static StageFragment newInstance(String title, String jsonString) {
        JsonObject stage = parse(jsonString);
        Bundle args = new Bundle();
        fillArguments(args, title, text(stage, "name"),
                R.string.stage_name_empty, null, null, 1, 32, true);
        args.putString("json_string", jsonString);
        StageFragment fragment = new StageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static JsonObject parse(String jsonString) {
        return StringUtils.isEmpty(jsonString) ? new JsonObject()
                : new JsonParser().parse(jsonString).getAsJsonObject();
    }

    private static String text(JsonObject stage, String key) {
        return stage.has(key) && !stage.get(key).isJsonNull() ? stage.get(key).getAsString() : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args.getString("title") == null) {
            ViewUtils.setTitle(view, getString(R.string.widget_sales_stage_title, args.getInt("stage")));
        }
    }

    @Override
    protected void onSave() {
        String name = getInputText().toString().trim();
        if (name.length() == 0) {
            showEmptyTextToast();
            return;
        }
        Context context = getActivity();
        String userId = UserInfo.getInstance().getUserId();
        JsonObject stage = parse(getArguments().getString("json_string"));
        ContentValues values = new ContentValues();
        values.put("name", name);
        String stageId = text(stage, "id");
        if (stageId != null) {
            context.getContentResolver().update(StageTable.CONTENT_URI, values, "stageId=? AND userId=?",
                    new String[]{stageId, userId});
        } else {
            String formCode = UserRole.getRoleCode(context, userId);
            ArrayList<StageInfo> stages = StageInfo.queryAll(context, userId, formCode != null ? formCode : "");
            stage.addProperty("id", MessageUris.generateId());
            stage.addProperty("phase", "1");
            values.put("stageId", stage.get("id").getAsString());
            values.put("phase", "1");
            values.put("formCode", formCode);
            values.put("sort", stages != null ? stages.size() + 1 : 1);
            values.put("status", "1");
            values.put("userId", userId);
            context.getContentResolver().insert(StageTable.CONTENT_URI, values);
        }
        stage.addProperty("name", name);
        finishWithResult(new Intent().putExtra("json_string", stage.toString()));
    }
}
