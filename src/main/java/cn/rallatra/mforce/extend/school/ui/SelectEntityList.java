/*
 * Hosts one selection screen in a single activity. Static builders pack an Intent with extras, and
 * createFragment reads those extras to pick and configure the fragment that onCreate places in
 * content_frame. Most builders start from newBaseIntent, so "organization_id" and "custom" are
 * shared slots whose meaning depends on the route. Each builder marks its route either with a
 * string select_type or with one boolean flag. The with* helpers add display options to an intent
 * a builder already made and return that same intent, so they can be chained. createFragment is
 * public and static, so the same routing can be applied to any intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.ClassSelectFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.ClassPositionSelectFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectChildFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectClassNameFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectCourseFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectExistingGradeFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectGradeFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectRelationFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectCourseFragment2;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectTeacherFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ChoiceListFragment;
import cn.rallatra.mforce.ui.fragment.PositionSelectFragment;
import cn.rallatra.mforce.ui.fragment.ProductListFragment;
import cn.rallatra.mforce.widget.adapter.SelectItemAdapter;
import cn.ixdevan.sxyf.R;

public class SelectEntityList extends MFBaseFragmentActivity {

    /**
     * createFragment reads the two keys written here back as orgId and flag. Callers put different
     * kinds of ids in them, and the route extra added afterwards decides which fragment parameter
     * each one feeds.
     */
    private static Intent newBaseIntent(Context context, String organizationId, String contactId) {
        Intent i = new Intent(context, SelectEntityList.class)
                .putExtra("organization_id", organizationId)
                .putExtra("custom", contactId);
        return i;
    }

    /**
     * No type or selection flag is set, so createFragment falls through to PositionSelectFragment.
     */
    public static Intent newOrgIntent(Context context, String organizationId, String contactId){
        Intent i = newBaseIntent(context, organizationId, contactId);
        return i;
    }

    /**
     * showChildren is always true on this path. The data string goes under
     * SelectItemAdapter.EXTRA_DATA, which the course_class branch hands to SelectChildFragment as
     * its last argument.
     */
    public static Intent newCourseClassIntent(Context context, String classId, String flags, String title, boolean showSelectAllOption, String data) {
        Intent i = buildCourseClassIntent(context, classId, flags, title, showSelectAllOption, true);
        i.putExtra(SelectItemAdapter.EXTRA_DATA, data);
        return i;
    }
    /**
     * The class id fills organization_id and custom is the empty string. selected_ids_in is not
     * written here. The course_class branch reads that key with getStringArrayListExtra, so a
     * caller wanting preselected items adds an ArrayList of strings afterwards; otherwise null is
     * passed.
     */
    public static Intent buildCourseClassIntent(Context context, String classId, String flags, String title, boolean showSelectAllOption, boolean showChildren) {
        Intent i = newBaseIntent(context, classId, "");
        i.putExtra("text", title);
        i.putExtra("select_input_type", flags);
        i.putExtra("select_type", "course_class");
        i.putExtra("showAll", showSelectAllOption);
        i.putExtra("showChildren", showChildren);
        return i;
    }

    /**
     * The chosen relation goes in the "custom" slot and the organization id is empty. createFragment
     * passes "custom" to SelectRelationFragment, which shows it chosen.
     */
    public static Intent newRelationIntent(Context context, String personId){
        Intent i = newBaseIntent(context, "", personId);
        i.putExtra("select_relation", true);
        return i;
    }
    /**
     * customId lands in organization_id, which the select_class branch hands to
     * ClassSelectFragment. select_input_type is not written, so that fragment receives null for
     * it.
     */
    public static Intent newClassIntent(Context context, String customId, boolean showAll){
        Intent i = newBaseIntent(context, customId, "");
        i.putExtra("select_class", true);
        i.putExtra("display_all", showAll);
        return i;
    }

    /**
     * cid lands in "organization_id" and pid in "custom". Only "custom" reaches
     * ClassPositionSelectFragment.
     */
    public static Intent newClassPositionIntent(Context context, String cid, String pid){
        Intent i = newBaseIntent(context, cid, pid);
        i.putExtra("select_class_position", true);
        i.putExtra("custom", pid);
        return i;
    }

    /**
     * With an empty class_contact_id and no support_server extra, createFragment passes false and
     * "" to SelectGradeFragment. custom is null because no contact is given.
     */
    public static Intent newGradeIntent(Context context, String  organizationId) {
        Intent i = newBaseIntent(context, organizationId, null);
        i.putExtra("select_grade", true);
        i.putExtra("class_contact_id", "");
        return i;
    }

    /**
     * Same route as newGradeIntent, but support_server is true and the grade id goes in
     * class_contact_id, the value SelectGradeFragment receives as its third argument.
     */
    public static Intent newSupportGradeIntent(Context context, String gradeId, String organizationId) {
        Intent i = newBaseIntent(context, organizationId, null);
        i.putExtra("support_server", true);
        i.putExtra("select_grade", true);
        i.putExtra("class_contact_id", gradeId);
        return i;
    }

    /**
     * The organization id is stored under "custom", not "organization_id".
     * SelectCourseFragment2 receives it as the flag.
     */
    public static Intent newTeacherCourseIntent(Context context, String organizationId, boolean showselectAll){
        Intent i = newBaseIntent(context, "", organizationId);
        i.putExtra("select_type", "teacher_course");
        i.putExtra("showAll", showselectAll);
        return i;
    }

    /**
     * selectedIn goes into custom, which SelectCourseFragment receives as its first argument. The
     * title is read back under the plain "title" key, not "text".
     */
    public static Intent newCourseIntent(Context context, String selectedIn, String title){
        Intent i = newBaseIntent(context, "", selectedIn);
        i.putExtra("select_course", true);
        i.putExtra("title", title);
        return i;
    }

    /**
     * The contact id travels under "text", which the course_teacher branch passes on its own to
     * SelectTeacherFragment. Both id slots are empty.
     */
    public static Intent newCourseTeacherIntent(Context context, String contactId) {
        Intent i = newBaseIntent(context, "", "");
        i.putExtra("text", contactId);
        i.putExtra("select_type", "course_teacher");
        return i;
    }
    /**
     * Built without newBaseIntent, so custom is absent. The teacher_grade branch reads only
     * organization_id.
     */
    public static Intent newTeacherGradeIntent(Context context, String organizationId){
        return new Intent(context, SelectEntityList.class)
                .putExtra("organization_id", organizationId)
                .putExtra("select_type", "teacher_grade");
    }

    /**
     * Also built without newBaseIntent, so organization_id is absent and custom is explicitly
     * null. createFragment passes that null to ProductListFragment as its second argument. The
     * remaining extras are read back in the same order they are written here and fill that
     * fragment's later parameters.
     */
    public static Intent newProductIntent(Context context, String product, String title, String flags, String selection, boolean autoSubmit, String pdata, boolean show){
        Intent i = new Intent(context, SelectEntityList.class)
                .putExtra("select_product", true)
                .putExtra("product_id", product)
                .putExtra("custom", (String)null)
                .putExtra("title", title)
                .putExtra("select_input_type", flags)
                .putExtra("json_string", selection)
                .putExtra("single_submit", autoSubmit)
                .putExtra("single_submit_data", pdata)
                .putExtra("custom_value", show);
        return i;
    }
    /**
     * The org value goes in custom and the items array in text_items. The select_text branch gives
     * both to ChoiceListFragment, together with select_title and the select_title_invisible flag.
     */
    public static Intent newTextChoiceIntent(Context context, String title, String org, String[] array){
        Intent i = new Intent(context, SelectEntityList.class)
                .putExtra("select_text", true)
                .putExtra("title", title)
                .putExtra("custom", org)
                .putExtra("text_items", array);
        return i;
    }

    /**
     * checkbox_invisible is read only in the select_text branch, so on every other route this call
     * has no effect.
     */
    public static Intent withCheckboxHidden(Intent i){
        return i.putExtra("checkbox_invisible", true);
    }
    /**
     * show_add is likewise read only in the select_text branch, and only when the key exists. This
     * sets it to an explicit false.
     */
    public static Intent withAddHidden(Intent i){
        return i.putExtra("show_add", false);
    }
    /**
     * select_title_invisible is read into isMix, which reaches only ChoiceListFragment, as its
     * last argument.
     */
    public static Intent withTitleHidden(Intent i){
        return i.putExtra("select_title_invisible", true);
    }

    /**
     * The string select_type is tested first, then the boolean route flags in a fixed order. The
     * first match wins, so an intent carrying several flags opens only the earliest one. An intent
     * with none of them gets PositionSelectFragment.
     */
    public static Fragment createFragment(Intent intent) {
        Fragment fragment = null;
        // All shared extras are read up front. getStringExtra returns null for absent keys, so a
        // route whose builder skipped a slot passes null onward.
        String orgId = intent.getStringExtra("organization_id");
        String flag = intent.getStringExtra("custom");
        String type = intent.getStringExtra("select_type");
        String title = intent.getStringExtra("select_title");
        boolean isMix = intent.getBooleanExtra("select_title_invisible", false);
        // course_class is the one string route that stores into fragment and reaches the final
        // return, rather than returning at once.
        if ("course_class".equals(type)) {
            fragment = SelectChildFragment.newInstance(orgId,
                    intent.getStringExtra("select_input_type"),
                    intent.getStringExtra("text"),
                    intent.getBooleanExtra("showAll", false),
                    intent.getBooleanExtra("showChildren", false),
                    intent.hasExtra("selected_ids_in")? intent.getStringArrayListExtra("selected_ids_in") : null,
                    intent.getStringExtra(SelectItemAdapter.EXTRA_DATA));
        }else if ("teacher_course".equals(type)) {
            return SelectCourseFragment2.newInstance(flag, intent.getBooleanExtra("showAll", false));
        }else if ("course_teacher".equals(type)) {
            return SelectTeacherFragment.newInstance(intent.getStringExtra("text"));
        }else if ("teacher_grade".equals(type)){
            return SelectExistingGradeFragment.newInstance(orgId);
        }else if (intent.getBooleanExtra("select_relation", false)){
            return SelectRelationFragment.newInstance(flag);
        }else if (intent.getBooleanExtra("select_course", false)){
            return SelectCourseFragment.newInstance(flag, intent.getStringExtra("title"));
        }else if (intent.getBooleanExtra("select_class", false)){
            // Defaults to true when the extra is missing, unlike the other boolean reads here,
            // which default to false. newClassIntent always writes it.
            boolean showAll = intent.getBooleanExtra("display_all", true);
            return ClassSelectFragment.newInstance(orgId, intent.getStringExtra("select_input_type"), showAll);
        }else if (intent.getBooleanExtra("select_grade", false)){
            // The grade id stored by newSupportGradeIntent, or "" from newGradeIntent.
            String classContactId = intent.getStringExtra("class_contact_id");
            boolean supportCloud = intent.getBooleanExtra("support_server", false);
            return SelectGradeFragment.newInstance(orgId, supportCloud, classContactId);
        }else if (intent.getBooleanExtra("select_subject", false)){
            // Reads organization_id and custom again instead of using orgId and flag; the values
            // are the same.
            return SelectClassNameFragment.newInstance10(intent.getStringExtra("organization_id"), intent.getStringExtra("custom"));
        }else if (intent.getBooleanExtra("select_product", false)) {
            return ProductListFragment.newInstance(intent.getStringExtra("product_id"),
                    flag,
                    intent.getStringExtra("title"),
                    intent.getStringExtra("select_input_type"),
                    intent.getStringExtra("json_string"),
                    intent.getBooleanExtra("single_submit", false),
                    intent.getStringExtra("single_submit_data"),
                    intent.getBooleanExtra("custom_value", false));
        }else if (intent.getBooleanExtra("select_class_position", false))
            return ClassPositionSelectFragment.newInstance(flag);
        else if (intent.getBooleanExtra("select_text", false)){
            // checkbox_invisible and show_add are not parameters of
            // ChoiceListFragment.newInstance. They are written into the fragment's argument bundle
            // right after creation, before onCreate commits the transaction.
            boolean bInvisible = intent.getBooleanExtra("checkbox_invisible", false);
            // Two titles are passed: the "title" extra set by newTextChoiceIntent, and the
            // select_title value read at the top.
            fragment = ChoiceListFragment.newInstance(intent.getStringExtra("title"), title, intent.getStringArrayExtra("text_items"),
                    flag, isMix);
            Bundle args = fragment.getArguments();
            args.putBoolean("checkbox_invisible", bInvisible);
            // Without show_add on the intent, the key stays absent from the arguments instead of
            // being set to false.
            if (intent.hasExtra("show_add"))
                args.putBoolean("show_add", intent.getBooleanExtra("show_add", false));
        }else {
            // Here orgId and flag are whatever newBaseIntent stored, possibly null.
            fragment = PositionSelectFragment.newInstance(orgId, flag);
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the transaction, because R.id.content_frame is the
        // container the fragment is placed in.
        setContentView(R.layout.content_frame);

        // After recreation the fragment manager restores the fragment committed earlier, so
        // building another one here would stack a duplicate in content_frame.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
