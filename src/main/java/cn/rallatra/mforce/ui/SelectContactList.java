/*
 * Builds launch intents for a contact and organization picker and turns them back into a fragment.
 * Each static factory stacks extras such as choice mode, flags, type, filter and selected ids, and
 * title. onCreate calls the overridable showContentFragment, which uses createFragment to pick one
 * ContactSelectFragment subclass through a fixed order of tests on those extras, then copies three
 * optional extras into its arguments. finishWithSelection returns ids under KEY_SELECTED_IDS_OUT.
 * Subclasses swap the fragment by overriding showContentFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectClassStudentFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SubmitToOrgFragment;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BaseListFragment4;
import cn.rallatra.mforce.ui.fragment.ContactPickerFragment;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment;
import cn.rallatra.mforce.ui.fragment.CourseContactFragment;
import cn.rallatra.mforce.ui.fragment.GroupContactFragment;
import cn.rallatra.mforce.ui.fragment.ManagerSubmitFragment;
import cn.rallatra.mforce.ui.fragment.MemberSubmitFragment;
import cn.rallatra.mforce.ui.fragment.OrgContactFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationContactFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationSelectFragment;
import cn.rallatra.mforce.ui.fragment.SharedContactFragment;
import cn.rallatra.mforce.ui.fragment.SystemManagerSelectFragment;
import cn.ixdevan.sxyf.R;

public class SelectContactList extends MFBaseFragmentActivity
{
	/**
	 * createFragment reads a missing choice mode as 1; the factories here write only 1 or 2.
	 */
	public static final String KEY_CHOSE_MODE = "choice_mode";
    public static final String KEY_SELECT_TYPE = "select_type";
    public static final String KEY_CAN_SELECT_ALL = "can_select_all";
    /**
     * KEY_SELECTED_IDS_IN goes in with the launch intent; KEY_SELECTED_IDS_OUT is the key of the
     * result intents built near the end of the class.
     */
    public static final String KEY_SELECTED_IDS_IN = "selected_ids_in";
    public static final String KEY_SELECTED_IDS_OUT = "selected_ids_out";
    public static final String KEY_FILTER_IDS = "filter_ids";
    /**
     * createFragment tests KEY_TYPE first: 1 to 7 and 9 each map to their own fragment, 8 matters
     * only inside the flags-2 organization branch, and 0 (absent) falls through to the other
     * tests.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXCLUDE_MY_SELF = "exclude_my_self";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IN_GROUPS = "in_groups";
    public static final String KEY_SUBMIT = "submit";
    public static final String KEY_COUNT = "count";
    /**
     * An int passed on to the fragments; createFragment compares it only with exactly 32 and
     * exactly 2, so 32 | 1 = 33 does not take the shared-contact branch.
     */
    public static final String KEY_FLAGS = "get_flags";
    public static final String KEY_ORGANIZATION_ID = "organization_id";
    public static final String KEY_QUERY_SUB_ORGANIZATION = "query_sub_organization";
    public static final String KEY_CAN_SELECT_COMPANY = "can_select_company";
    public static final String KEY_FROM_MANAGER_LIST = "from_manager_list";
    public static final String KEY_FROM_AREA_INFO = "from_area_info";
    public static final String KEY_PARENT_AREA_ID = "parent_area_id";
    public static final String KEY_COURSE_NAME = "course_name";
    public static final String KEY_CONCACT_ID = "contact_id";
    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_PARENT_CONTACT_ID = "parent_contact_id";
    public static final String KEY_TO_ORG_ID = "to_org_id";
    public static final String KEY_SUPPORT_SERVER = "support_server";
    public static final String KEY_EXCLUDE_UNASSIGNED_ORG = "exclude_unassigned_org";
    public static final String KEY_SHOW_INDEX = "showIndex";

	public static Intent newPickerIntent(Context context)
	{
		// Base intent plus flags 1; with no type, area or manager extra, createFragment builds the
		// plain ContactSelectFragment.
		return newBasePickerIntent(context).putExtra(KEY_FLAGS, 1);
	}

	public static Intent newSingleChoiceNoIndexIntent(Context context, String title)
	{
		// Built from scratch rather than through newBasePickerIntent; because the KEY_SHOW_INDEX
		// extra is present, its false value is copied into the fragment arguments.
		return new Intent(context, SelectContactList.class).putExtra(KEY_CHOSE_MODE, 1)
				.putExtra(KEY_TITLE, title).putExtra(KEY_SHOW_INDEX, false)
				.putExtra(KEY_FLAGS, 386);
	}

	/**
	 * Turns a picker intent into the one used for building an interim group.
	 */
	private static Intent applyInterimGroupExtras(Context context, Intent intent)
	{
		// Changes the passed intent in place and returns it. It overwrites KEY_CAN_SELECT_ALL and
		// KEY_FLAGS, so it must run after the builder that set them; on top of
		// newSelectedPickerIntent, can-select-all goes from true to false. The flags value depends
		// on AnswerCache.supportsOrganizations.
		int flags = AnswerCache.supportsOrganizations(context) ? 2049 : 1;
		intent.putExtra(KEY_CAN_SELECT_ALL, false);
		intent.putExtra(KEY_SELECT_TYPE, "person_and_group_inter");
		intent.putExtra(KEY_TITLE, context.getString(R.string.interim_group_title));
		return intent.putExtra(KEY_FLAGS, flags);
	}

	public static Intent newTypedPickerIntent(Context context,
			String[] filterIds, String parentId)
	{
		// Type 6 routes to SubmitToOrgFragment, which receives parentId through KEY_TO_ORG_ID;
		// selected ids are stored as an explicit null.
		return new Intent(context, SelectContactList.class).putExtra(KEY_FLAGS,
				1).putExtra(KEY_CHOSE_MODE,
				2).putExtra(
				KEY_SELECTED_IDS_IN, (String[]) null).putExtra(KEY_FILTER_IDS,
				filterIds).putExtra(KEY_TYPE, 6).putExtra(KEY_TO_ORG_ID,
				parentId);
	}

	public static Intent newAreaCountedPickerIntent(Context context,
			String[] excludedIds,String requestType, String parentAreaId, int maxCount)
	{
		// Same as newAreaPickerIntent plus KEY_COUNT, which ManagerSubmitFragment receives as its
		// count; without it, createFragment passes 0.
		return newAreaPickerIntent(context,excludedIds, requestType, parentAreaId).putExtra(KEY_COUNT, maxCount);
	}

	public static Intent newAreaPickerIntent(Context context,
			String[] excludedIds,String requestType, String parentAreaId)
	{
		// The literal "filter_ids" equals KEY_FILTER_IDS. No type or flags are set, so type 0 and
		// flags 0 reach the KEY_FROM_AREA_INFO test and ManagerSubmitFragment.
		return new Intent(context, SelectContactList.class).putExtra(
				KEY_CHOSE_MODE, 2).putExtra(
						"filter_ids", excludedIds).putExtra(KEY_REQUEST_TYPE,
						requestType).putExtra(KEY_PARENT_AREA_ID, parentAreaId)
						.putExtra(KEY_FROM_AREA_INFO, true);
	}

	public static Intent newCountedPickerIntent(Context context,
			String[] filterIds, int maxCount)
	{
		// Type 7 routes to SystemManagerSelectFragment, which receives maxCount.
		return new Intent(context, SelectContactList.class).putExtra(KEY_FLAGS,
				1).putExtra(KEY_CHOSE_MODE,
				2)
				.putExtra(KEY_FILTER_IDS, filterIds).putExtra(KEY_COUNT, maxCount)
				.putExtra(
				KEY_TYPE, 7);
	}

	public static Intent newOrgCountedPickerIntent(Context context,
			String[] filterIds, String orgId, int maxCount)
	{
		// KEY_FROM_MANAGER_LIST selects BaseListFragment4; flags are not set and read as 0.
		// KEY_SUPPORT_SERVER is false here, whereas createFragment defaults it to true when
		// absent.
		return new Intent(context, SelectContactList.class).putExtra(
				KEY_CHOSE_MODE, 2).putExtra(
				KEY_FILTER_IDS, filterIds).putExtra(KEY_COUNT, maxCount).putExtra(
				KEY_ORGANIZATION_ID, orgId)
				.putExtra(KEY_FROM_MANAGER_LIST, true)
				.putExtra(KEY_SUPPORT_SERVER, false);
	}


	public static Intent newGroupPickerIntent(Context context)
	{
		// Flags of exactly 32 lead to SharedContactFragment, provided no type, area or manager
		// extra matches first.
		return newBasePickerIntent(context).putExtra(KEY_FLAGS, 32);
	}

	public static Intent newSingleChoiceIntent(Context context, String title)
    {
        Intent intent = new Intent(context, SelectContactList.class)
                .putExtra(SelectContactList.KEY_CHOSE_MODE, 1)
                .putExtra(SelectContactList.KEY_TITLE, title)
                .putExtra(KEY_FLAGS, 450);
        // Only the SCHOOL build sets type 1, which routes to ContactPickerFragment; other builds
        // keep type 0 and, with flags 450, get the plain ContactSelectFragment with this title.
        if(AppConfig.version == Versions.SCHOOL)
        {
            intent.putExtra(SelectContactList.KEY_TYPE, 1);
        }
        return intent;
    }

    /** Picks the one contact a chat message is forwarded to. */
    public static Intent createForwardIntent(Context context)
    {
        return newSingleChoiceIntent(context, context.getString(R.string.chat_action_forward_msg));
    }

    public static Intent newOrgPickerIntent(Context context,
    		String parentContactId,
    		String to_org_id,
    		int flags,
    		String[] filterIds,
    		String title)
    {
        // Type 5 routes to MemberSubmitFragment, which takes the organization id, parent contact
        // id and title; the flags argument passes through unchanged.
        return new Intent(context, SelectContactList.class)
        		.putExtra(KEY_CHOSE_MODE, 2)
                .putExtra(KEY_FLAGS, flags).putExtra(KEY_TO_ORG_ID, to_org_id)
                .putExtra(KEY_PARENT_CONTACT_ID, parentContactId)
                .putExtra(KEY_TYPE, 5).putExtra(KEY_FILTER_IDS, filterIds)
                .putExtra(KEY_TITLE, title);
    }

    public static Intent newOrgPickerIntentDefault(Context context,
    		String parentContactId,
    		String to_org_id,
    		String title)
    {
        // Fixed flags 2048 and no filter ids.
        return newOrgPickerIntent(context, parentContactId, to_org_id,
        		2048, null, title);
    }

    public static Intent newClassStudentPickerIntent(Context context,
    		String parentContactId,
    		String title,
    		String[] filterIds)
    {
        // Type 9 routes to SelectClassStudentFragment, which receives only the parent contact id,
        // title and filter ids; the choice mode 2 written here is not passed to it.
        return new Intent(context, SelectContactList.class)
                .putExtra(KEY_CHOSE_MODE, 2)
                .putExtra(KEY_PARENT_CONTACT_ID, parentContactId)
                .putExtra(KEY_TYPE, 9).putExtra(KEY_FILTER_IDS, filterIds)
                .putExtra(KEY_TITLE, title);
    }

    public static Intent newSubOrgPickerIntent(Context context,
                                            String to_org_id,
                                            String[] filterIds)
    {
        // Flags 2 from newSelectionIntent plus type 8 lead to OrganizationContactFragment, which
        // receives only flags, filter ids and KEY_TO_ORG_ID; the organization id "0" is written
        // but not read on that path.
        return newSelectionIntent(context, false, "0", false,
                null, filterIds, null, false)
                .putExtra(KEY_TO_ORG_ID, to_org_id)
                .putExtra(KEY_TYPE, 8);
    }

    public static Intent newMultiPickerIntent(Context context,
                                              String organizationId,
                                              String[] selectedIds,
                                              String title)
    {
        // Sub-organization querying is on and there are no filter ids; the flags-2 branch yields
        // OrganizationSelectFragment.
        return newSelectionIntent(context, false, organizationId, true,
                selectedIds, null, title, false);
    }
    
    public static Intent newMultiPickerWithExcludeIntent(Context context,
            String organizationId,
            String[] selectedIds,
            String[] filterIds,
            String title)
	    {
	        return newSelectionIntent(context, false, organizationId, true,
	                selectedIds, filterIds, title, false);
	    }

    /**
     * Sets flags 2, so createFragment takes the organization branch unless KEY_IN_GROUPS is true,
     * and it carries every value OrganizationSelectFragment reads. The public overload below only
     * reorders the parameters: query_sub_organization is fourth here and last there, next to other
     * booleans, so a swapped argument still compiles.
     */
    private static Intent newSelectionIntent(Context context, boolean submit,
                                            String organizationId,
                                            boolean query_sub_organization,
                                            String[] selectedIds, String[] filterIds,
                                            String title,
                                            boolean can_select_company)
    {
        Intent intent = newBasePickerIntent(context)
                .putExtra(KEY_FLAGS, 2)
                .putExtra(KEY_SUBMIT, submit)
                .putExtra(KEY_ORGANIZATION_ID, organizationId)
                .putExtra(KEY_QUERY_SUB_ORGANIZATION, query_sub_organization)
                .putExtra(KEY_SELECTED_IDS_IN, selectedIds)
                .putExtra(KEY_FILTER_IDS, filterIds)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_CAN_SELECT_COMPANY, can_select_company);
        return intent;
    }

    public static Intent newSelectionIntent(Context context, boolean submit,
                                            String organizationId,
                                            String[] selectedIds, String[] filterIds,
                                            String title,
                                            boolean can_select_company,
                                            boolean query_sub_organization)
    {
        return newSelectionIntent(context, submit, organizationId, query_sub_organization,
                selectedIds, filterIds, title, can_select_company);
    }

	private static Intent newBasePickerIntent(Context context)
	{
		// Sets only choice mode 1; each caller adds its own flags or type.
		return new Intent(context, SelectContactList.class).putExtra(
				KEY_CHOSE_MODE, 1);
	}

	public static Intent newFilteredPickerIntent(Context context,
			String[] filterIds)
	{
		// Flags 1 from newPickerIntent, plus the filter ids.
		return newPickerIntent(context).putExtra(KEY_FILTER_IDS, filterIds);
	}

	public static Intent newGroupListIntent(Context context)
	{
		// Flags 2 with KEY_IN_GROUPS true skips the organization branch, so this intent gets the
		// plain ContactSelectFragment.
		return newBasePickerIntent(context)
				.putExtra(KEY_FLAGS, 2)
				.putExtra(KEY_IN_GROUPS, true);
	}

	public static Intent newNoSelfPickerIntent(Context context,
			String[] selectedIds, String[] filterIds)
	{
		return applyInterimGroupExtras(context,
				newPickerExcludingSelf(context, selectedIds, filterIds, false));
	}

    public static Intent newSelfPickerIntent(Context context,
                                             String[] selectedIds, String[] filterIds)
    {
    	return applyInterimGroupExtras(context,
    			newPickerExcludingSelf(context, selectedIds, filterIds, true));
    }

    private static Intent newPickerExcludingSelf(Context context,
                                             String[] selectedIds,
                                             String[] filterIds,
                                             boolean exclude)
	{
		// Always writes KEY_EXCLUDE_MY_SELF, so createFragment's default of true never applies to
		// these intents.
		return newSelectedPickerIntent(context, selectedIds, filterIds)
                .putExtra(KEY_EXCLUDE_MY_SELF, exclude);
	}
    public static Intent newOrgPickerIntent(Context context, String[] selectedIds, String title,
                                            boolean can_select_company, boolean query_sub_organization)
    {
        // Organization id "0" and no filter ids.
        return newSelectionIntent(context, false,
                "0", selectedIds, null, title,
                can_select_company,
                query_sub_organization);
    }

    public static Intent newOrgPickerWithIdsIntent(Context context, String[] selectedIds,
                                            String[] filterIds, String title)
    {
        return newSelectionIntent(context, false,
                "0", false, selectedIds, filterIds,
                title, false);
    }

	public static Intent newSelectedPickerIntent(Context context,
			String[] selectedIds, String[] filterIds)
	{
		// Choice mode 2 with can-select-all true and no flags; callers that need flags set
		// KEY_FLAGS afterwards.
		return new Intent(context, SelectContactList.class).putExtra(KEY_CAN_SELECT_ALL, true)
                .putExtra(KEY_CHOSE_MODE, 2)
				.putExtra(KEY_SELECTED_IDS_IN, selectedIds).putExtra(KEY_FILTER_IDS, filterIds);
	}

	public static Intent newSharedPickerIntent(Context context,
			String[] filterIds, boolean is_all_share)
	{
		// Starts with flags 1; when is_all_share is set, 0x10000 is OR-ed in, giving 65537. The
		// flags are then neither 32 nor 2, so both cases build the plain ContactSelectFragment.
		Intent intent = newFilteredPickerIntent(context, filterIds);
		if (is_all_share)
			intent.putExtra(KEY_FLAGS, intent.getIntExtra(KEY_FLAGS, 0)
					| 0x10000);
		return intent;
	}

	public static Intent newCoursePickerIntent(Context context, String[] selectedIds,
			String[] filterIds, String courseName, String contactId)
	{
		// Overwrites the flags of the self-excluding picker; type 4 sends the course name and
		// contact id to CourseContactFragment.
		int contactSelectFlags = AnswerCache.supportsOrganizations(context) ? 3585 : 1537;
		return newPickerExcludingSelf(context, selectedIds, filterIds, true)
				.putExtra(KEY_FLAGS, contactSelectFlags)
				.putExtra(KEY_COURSE_NAME, courseName)
				.putExtra(KEY_CONCACT_ID, contactId)
				.putExtra(KEY_TYPE, 4);
	}
    
    public static Intent newSupportServerIntent(Context context,
            String[] excludedIds, String orgId, int maxCount)
    {
        // Reuses the manager-list intent but sets flags 1 and turns KEY_SUPPORT_SERVER back on; a
        // later putExtra replaces the earlier value under the same key.
        return newOrgCountedPickerIntent(context, excludedIds, orgId, maxCount)
        		.putExtra(KEY_FLAGS, 1)
                .putExtra(KEY_SUPPORT_SERVER, true);
    }
    
    public static Intent newTypedPickerIntentById(Context context)
	{
        // Type 3 routes to GroupContactFragment.
        return newBasePickerIntent(context).putExtra(KEY_TYPE, 3);
	}

    public static Intent newTypeTwoPickerIntent(Context context)
    {
        int contactSelectFlags;
        if (AnswerCache.supportsOrganizations(context))
            contactSelectFlags = 3779;
        else
            contactSelectFlags = 1731;

        // Type 2 routes to OrgContactFragment; the flags value depends on
        // AnswerCache.supportsOrganizations.
        return new Intent(context, SelectContactList.class).putExtra(KEY_CHOSE_MODE,
                1).putExtra(KEY_TYPE, 2)
                .putExtra(KEY_FLAGS, contactSelectFlags);
    }

    public static Intent markUnassignedExcluded(Intent intent)
    {
        // Read only inside createFragment's flags-2 branch and passed to
        // OrganizationSelectFragment; on other paths it has no effect.
        return intent.putExtra(KEY_EXCLUDE_UNASSIGNED_ORG, true);
    }

    protected void showContentFragment()
    {
        setContentView(R.layout.content_frame);
        // Checks the container rather than savedInstanceState, so after recreation the restored
        // fragment is found and kept; only an empty container gets a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment(getIntent())).commit();
        }
    }

    public static Intent newPersonAndGroupIntent(Context context, String[] filterIds)
    {
        return newBasePickerIntent(context)
                .putExtra(KEY_FLAGS, 68609)
                .putExtra(KEY_SELECT_TYPE, "person_and_group")
                .putExtra(KEY_FILTER_IDS, filterIds);
    }

    public static Intent newSelectAllIntent(Context context, String[] selectedIds, String[] filterIds)
    {
        int contactSelectFlags;
        if (AnswerCache.supportsOrganizations(context))
            contactSelectFlags = 3843;
        else
            contactSelectFlags = 1795;

        // 0x10000 is OR-ed into the chosen flags, for example 1795 | 0x10000 = 67331 and 3843 |
        // 0x10000 = 69379.
        return newSelectedPickerIntent(context, selectedIds, filterIds)
                .putExtra(KEY_FLAGS, contactSelectFlags | 0x10000);
    }

    public final void finishWithSelection(String selectedIds)
    {
        // The result carries one string under KEY_SELECTED_IDS_OUT, and the activity finishes
        // right after setting it.
        setResult(RESULT_OK, newResultIntent(selectedIds));
        finish();
    }


    public static Intent newResultIntent(String selectedIds)
    {
        return new Intent().putExtra(KEY_SELECTED_IDS_OUT, selectedIds);
    }

    public static Intent newResultIntentForIds(String[] selectedIds)
    {
        // Uses the same key as newResultIntent but stores a String array, so the receiver must
        // read it with getStringArrayExtra.
        return new Intent().putExtra(KEY_SELECTED_IDS_OUT, selectedIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A virtual call, so a subclass's override of showContentFragment decides which fragment
        // appears.
        showContentFragment();
    }

    public static ContactSelectFragment createFragment(Intent intent)
    {
        // Defaults are choice mode 1, flags 0, count 0 and type 0; missing arrays are null.
        final int choiceMode = intent.getIntExtra(KEY_CHOSE_MODE, 1);
        final String[] selectedIds = intent.getStringArrayExtra(KEY_SELECTED_IDS_IN);
        final int flags = intent.getIntExtra(KEY_FLAGS, 0);
        final String[] filterIds = intent.getStringArrayExtra(KEY_FILTER_IDS);
        final boolean isManagerList = intent.getBooleanExtra(KEY_FROM_MANAGER_LIST, false);
        final boolean isFromAreaInfo = intent.getBooleanExtra(KEY_FROM_AREA_INFO, false);
        final int maxCount = intent.getIntExtra(KEY_COUNT, 0);
        final int type = intent.getIntExtra(KEY_TYPE, 0);

        ContactSelectFragment fragment;
        // The tests run in this order and the first match wins: type, then area info, then manager
        // list, then flags 32, then the flags-2 organization branch, and last the plain picker. An
        // intent carrying both type 7 and KEY_FROM_MANAGER_LIST therefore gets
        // SystemManagerSelectFragment.
        if (4 == type)
        {
            fragment = CourseContactFragment.newInstance(choiceMode, selectedIds, flags, filterIds,
                    intent.getStringExtra(KEY_COURSE_NAME), intent.getStringExtra(KEY_CONCACT_ID));
        }
        else if (3 == type)
        {
            fragment = GroupContactFragment.newInstance(choiceMode, selectedIds, flags, filterIds);
        }
        else if (1 == type)
        {
            final String title = intent.getStringExtra(KEY_TITLE);
            fragment = ContactPickerFragment.newInstance(choiceMode, selectedIds, flags, filterIds, title,
                    intent.getStringExtra(KEY_ORGANIZATION_ID));
        }
        else if (2 == type)
        {
            fragment = OrgContactFragment.newInstance(choiceMode, selectedIds, flags, filterIds);
        }
        else if (5 == type)
        {
            fragment = MemberSubmitFragment.newInstance(choiceMode, selectedIds, flags,
            		filterIds, intent.getStringExtra(KEY_TO_ORG_ID), intent.getStringExtra(KEY_PARENT_CONTACT_ID),
                    intent.getStringExtra(KEY_TITLE));
        }
        else if (6==type)
        {
        	final String id = intent.getStringExtra(KEY_TO_ORG_ID);
        	fragment = SubmitToOrgFragment.newInstance(choiceMode, selectedIds, flags, filterIds, id);
        }
        else if (7==type)
        {
        	fragment = SystemManagerSelectFragment.newInstance(choiceMode, selectedIds, flags, filterIds, maxCount);
        }
        else if (9==type)
        {
        	fragment = SelectClassStudentFragment.newInstance(intent.getStringExtra(KEY_PARENT_CONTACT_ID),
        			intent.getStringExtra(KEY_TITLE),
        			filterIds);
        }
        else if(isFromAreaInfo)
        {
            fragment = ManagerSubmitFragment.newInstance(choiceMode, selectedIds, flags, filterIds,
                    maxCount, intent.getStringExtra(KEY_REQUEST_TYPE), intent.getStringExtra(KEY_PARENT_AREA_ID));
        }
        else if (isManagerList)
        { 
        	fragment = BaseListFragment4.newInstance(choiceMode, selectedIds, flags, filterIds,
                    intent.getStringExtra(KEY_ORGANIZATION_ID), maxCount,
                    intent.getBooleanExtra(KEY_SUPPORT_SERVER, true));
        } 
        else if (32 == flags)
        {
            fragment = SharedContactFragment.newInstance(choiceMode, selectedIds, flags, filterIds);
        }
        else
        {
        	// The KEY_IN_GROUPS check keeps flags-2 intents from newGroupListIntent out of this
        	// branch.
        	if (2 == flags &&
                    !intent.getBooleanExtra(KEY_IN_GROUPS, false))
        	{
        		final boolean isSubmit = intent.getBooleanExtra(KEY_SUBMIT, false);
            	final String orgId = intent.getStringExtra(KEY_ORGANIZATION_ID);
            	final boolean queryOrgId = intent.getBooleanExtra(KEY_QUERY_SUB_ORGANIZATION, false);
            	final String title = intent.getStringExtra(KEY_TITLE);
            	final boolean canSelectCompany = intent.getBooleanExtra(KEY_CAN_SELECT_COMPANY, false);
                final boolean excludeUnassignedOrg = intent.getBooleanExtra(KEY_EXCLUDE_UNASSIGNED_ORG, false);
                // Type 8 reaches this point only because no earlier type test matches it.
                if (type == 8)
                {
                    final String id = intent.getStringExtra(KEY_TO_ORG_ID);
                    fragment = OrganizationContactFragment.newInstance(flags, filterIds, id);
                }
                else
                {
                    fragment  = OrganizationSelectFragment.newInstance(choiceMode,
                            selectedIds, flags, filterIds, isSubmit,
                            orgId, queryOrgId, title, canSelectCompany, excludeUnassignedOrg);
                }
        	}
        	else
        	{
                fragment = ContactSelectFragment.newInstance(
            			choiceMode, selectedIds, flags, filterIds,
            			intent.getBooleanExtra(KEY_EXCLUDE_MY_SELF, true));
        		String title = intent.getStringExtra(KEY_TITLE);
    			// A null title is never passed to withTitle.
    			if (title != null)
    			{
    			    ContactSelectFragment.withTitle(fragment, title);
    			}
        	}
        }
        // Writes into the fragment's own argument Bundle after it is built, so these values travel
        // with the fragment when it is recreated.
        Bundle bundle = fragment.getArguments();
        // Each value is copied only when the intent has the extra; otherwise whatever newInstance
        // put in the arguments stays as it was.
        if (intent.hasExtra(KEY_CAN_SELECT_ALL))
        {
            bundle.putBoolean(KEY_CAN_SELECT_ALL, intent.getBooleanExtra(KEY_CAN_SELECT_ALL, false));
        }
        if (intent.hasExtra(KEY_SELECT_TYPE))
        {
            bundle.putString(KEY_SELECT_TYPE, intent.getStringExtra(KEY_SELECT_TYPE));
        }
        if (intent.hasExtra(KEY_SHOW_INDEX))
        {
            bundle.putBoolean(KEY_SHOW_INDEX, intent.getBooleanExtra(KEY_SHOW_INDEX, true));
        }
        return fragment;
    }
}
