/*
 * Lets the user pick one relation of a related person. The person arrives as text in the
 * person_info argument. onDataReady parses it, marks the person's id as selected and fills the
 * list with the person's relations. Choosing a row finishes with the relation's id and name as the
 * result, and no add option is offered.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.ui.fragment.ChoiceListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class SelectOrgFragment extends ChoiceListFragment<RelationInfo> {

    public static SelectOrgFragment newInstance(String personInfo) {
        Bundle args = new Bundle();
        args.putString("person_info", personInfo);
        SelectOrgFragment fragment = new SelectOrgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getItemKey(Object item) {
        RelationInfo relationInfo = (RelationInfo) item;
        return relationInfo.getId();
    }

    @Override
    protected void onTextSelected(int position, String itemKey) {
        // The row position counts list header views, so they are subtracted before indexing the
        // items; for example, with one header, row 3 maps to item 2.
        position -= getListView().getHeaderViewsCount();
        RelationInfo item = (RelationInfo) getItems().get(position);
        String id = item.getId();
        String text = item.getName();
        // A relation without a name returns an empty selected_text rather than null.
        if (text == null) {
            text = "";
        }

        Intent intent = new Intent();
        intent.putExtra("selected_id", id);
        intent.putExtra("selected_text", text);
        finishWithResult(intent);
    }

    @Override
    protected boolean isShowAdd() {
        return false;
    }

    @Override
    public String getItemText(Object item) {
        RelationInfo relationInfo = (RelationInfo) item;
        return relationInfo.getName();
    }

    @Override
    protected void onDataReady() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("person_info")) {
            String personInfoText = args.getString("person_info");
            // Nothing is loaded when the argument is missing or empty, or when parsing yields
            // null.
            if (!StringUtils.isEmpty(personInfoText)) {
                RelatedPerson person = RelatedPerson.parseRelatedPerson(personInfoText);
                if (person != null) {
                    // The selected id is the person's own id, and it is set before the items are
                    // loaded.
                    setSelectedId(String.valueOf(person.getId()));

                    List<RelationInfo> relationInfos = person.getRelations();
                    setItems(relationInfos);
                }
            }
        }
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.new_contact_select_org_warn);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.new_contact_org_self_title);
    }

}
