package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.StageFragment;
import cn.ixdevan.sxyf.R;

/**
 * Adds a sales stage, or renames one ("stage_id", "stage_name"), of the user's form under the
 * title given (SalesStageList's "Stage N"); closes with RESULT_OK once it is stored.
 */
public class EditSalesStage extends MFBaseFragmentActivity {

    public static Intent newStageIntent(Context context, String appId, String title, String behaviorId) {
        return new Intent(context, EditSalesStage.class).putExtra("app_id", appId)
                .putExtra("title", title).putExtra("behavior_id", behaviorId);
    }

    public static Intent editStageIntent(Context context, String appId, String title, String stageId,
            String stageName, String behaviorId) {
        return newStageIntent(context, appId, title, behaviorId).putExtra("stage_id", stageId)
                .putExtra("stage_name", stageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String json = null;
            if (intent.getStringExtra("stage_id") != null) {
                JsonObject stage = new JsonObject();
                stage.addProperty("id", intent.getStringExtra("stage_id"));
                stage.addProperty("name", intent.getStringExtra("stage_name"));
                json = stage.toString();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, StageFragment.newInstance(intent.getStringExtra("title"), json))
                    .commit();
        }
    }
}
