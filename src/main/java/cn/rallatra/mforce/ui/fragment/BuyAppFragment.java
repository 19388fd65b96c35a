/*
 * Lets a user choose apps during account setup. A response of type 2560 stores the app types, all
 * apps and suggested apps. Ids of apps typed "base" go into baseCodes, and ids typed "suggest" go
 * into selectedCodes. buildList merges the suggested apps into the list and moves every chosen app
 * into a leading "selected" section, taking it out of its type section. Results from the detail
 * screen toggle ids in selectedCodes and rebuild the sections. The next button subscribes the
 * selected apps (response 2561), then submits (response 14), then on success replaces this
 * fragment with SchoolSetupFragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AppDataService;
import cn.rallatra.mforce.logic.AppListSync;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.rallatra.mforce.extend.school.report.AppListResp;
import cn.rallatra.mforce.extend.school.report.SchoolAppGroup;
import cn.rallatra.mforce.extend.school.report.SubscribeInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.AppInfoDetail;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BuyAppFragment extends BaseSectionFragment
		implements OnClickListener, OnItemClickListener {

	private List<SchoolAppGroup> groups;
	private List<AppInfo> baseApps;
	private List<AppInfo> suggestApps;
	/**
	 * baseCodes and selectedCodes are never reassigned here; the same list objects are handed to
	 * AppSectionedAdapter in createListAdapter.
	 */
	private ArrayList<String> baseCodes = new ArrayList<String>();
	private ArrayList<String> selectedCodes = new ArrayList<String>();
	private View emptyView;
	/**
	 * Account id read from the arguments when no account is logged in; getUserId falls back to it.
	 */
	private String initAccount;
    private View reloadView;

	public static BuyAppFragment newInstance(Bundle args) {
		BuyAppFragment fragment = new BuyAppFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * For each code in order, the first app with an equal id is appended, and codes with no match
	 * are skipped. matches is created lazily, so a null input stays null when nothing matches.
	 * Example: codes [a, c] with apps [a, b, c] gives [a, c].
	 */
	private static ArrayList<AppInfo> findMatchingApps(
			ArrayList<String> codes, List<AppInfo> apps,
			ArrayList<AppInfo> matches) {
		if (codes != null && !codes.isEmpty()) {
			for (String code : codes) {
				for (AppInfo app : apps) {
					if (StringUtils.isEqual(app.getId(), code)) {
						if (matches == null) {
							matches = new ArrayList<AppInfo>();
						}
						matches.add(app);
						break;
					}
				}
			}
		}
		return matches;
	}

	/**
	 * Sorts codes in place with AppSortComparator, giving it each listed app's sort value as a
	 * string and the icon of the group whose id equals the app's type id. Both maps are cleared
	 * afterwards.
	 */
	private static void sortCodes(
			ArrayList<String> codes, List<SchoolAppGroup> groups,
			List<AppInfo> apps) {
		HashMap<String, String> appsSort = new HashMap<String, String>();
		HashMap<String, String> appsIcon = new HashMap<String, String>();
		for (AppInfo app : apps) {
			String appId = app.getId();
			if (codes.contains(appId)) {
				appsSort.put(appId, String.valueOf(app.getSort()));
				String typeId = app.getTypeId();
				if (groups != null && !StringUtils.isEmpty(typeId)) {
					for (SchoolAppGroup group : groups) {
						if (typeId.equals(group.getId())) {
							appsIcon.put(appId, group.getIcon());
						}
					}
				}
			}
		}
		Collections.sort(codes, new AppSortComparator(appsSort,
				appsIcon));
		appsSort.clear();
		appsIcon.clear();
	}

	/**
	 * Each id is added at most once, so calling this on overlapping lists does not create
	 * duplicates.
	 */
	private void collectCodes(List<AppInfo> apps) {
		if (apps != null && !apps.isEmpty()) {
			for (AppInfo app : apps) {
				String type = app.getType();
				if ("base".equals(type)) {
					String code = app.getId();
					if (!baseCodes.contains(code)) {
						baseCodes.add(code);
					}
				} else if ("suggest".equals(type)) {
					String code = app.getId();
					if (!selectedCodes.contains(code)) {
						selectedCodes.add(code);
					}
				}
			}
		}
	}

    /**
     * The ViewStub is inflated only on first show and its view kept. onDestroyView nulls
     * reloadView, so a recreated view inflates its own stub.
     */
    private void setReloadVisible(boolean visible) {
        if (!visible) {
            if (reloadView != null) {
                reloadView.setVisibility(View.GONE);
            }
        } else {
            if (reloadView == null) {
                View contentView = getView();
                ViewStub viewStub = (ViewStub) contentView
                        .findViewById(R.id.reload);
                reloadView = viewStub.inflate();
                if (reloadView != null) {
                    reloadView.setOnClickListener(this);
                }
            }
            if (reloadView != null) {
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Sets each header's count to its item count, or 0 for null items; headers must be
	 * SchoolAppGroup instances.
	 */
	private static ArrayList<SectionGroup> updateCounts(
			ArrayList<SectionGroup> sections) {
		if (sections != null && !sections.isEmpty()) {
			for (SectionGroup group : sections) {
				SchoolAppGroup header = (SchoolAppGroup) group.getHeader();
				List<AppInfo> items = group.getItems();
				header.setCount(items != null ? items.size() : 0);
			}
		}
		return sections;
	}

	// Removes already chosen apps from their sections and drops sections left empty
	private ArrayList<SectionGroup> filterInstalled(
			ArrayList<SectionGroup> sections) {
		// With nothing chosen, only the counts are refreshed; empty sections are kept in this
		// case.
		if ((baseCodes == null || baseCodes.isEmpty())
				&& (selectedCodes == null || selectedCodes.isEmpty())) {
			sections = updateCounts(sections);
		} else {
			for (Iterator<SectionGroup> it = sections
					.iterator(); it.hasNext();) {
				SectionGroup section = it.next();
				List<AppInfo> apps = section.getItems();
				// When something is chosen, sections with no items are dropped.
				if (apps == null || apps.isEmpty()) {
					it.remove();
				} else {
					boolean found = false;
					for (AppInfo app : apps) {
						String code = app.getId();
						boolean fixed = (baseCodes != null && baseCodes
								.contains(code))
								|| (selectedCodes != null && selectedCodes
										.contains(code));
						if (fixed) {
							found = true;
							break;
						}
					}
					if (found) {
						ArrayList<AppInfo> newApps = null;
						for (AppInfo app : apps) {
							String code = app.getId();
							// Apps whose ids are in either code list are left out of the rebuilt
							// item list.
							boolean fixed = baseCodes != null && (baseCodes
									.contains(code)
									|| (selectedCodes != null && selectedCodes
											.contains(code)));
							if (fixed) {
								continue;
							}
							if (newApps == null) {
								newApps = new ArrayList<AppInfo>();
							}
							newApps.add(app);
						}
						// A section whose apps were all chosen is removed; otherwise its items are
						// replaced, which requires the section to be a Section.
						if (newApps == null || newApps.isEmpty()) {
							it.remove();
						} else {
							((Section) section).setItems(newApps);
						}
					}
				}
			}
			sections = updateCounts(sections);
		}
		return sections;
	}

	@Override
	protected final ArrayList<SectionGroup> buildList(
			List<SchoolAppGroup> headers, List<AppInfo> subs) {
		// Suggested apps missing from subs (matched by id) are appended. An ArrayList subs is
		// changed in place, so the caller's list grows; any other list is copied first. Example:
		// subs [a, b] with suggest [b, c] becomes [a, b, c].
		if (suggestApps != null && !suggestApps.isEmpty()) {
            List<AppInfo> merged = subs;
			for (AppInfo app : suggestApps) {
				String id = app.getId();
				boolean exist = false;
				if (merged != null && !merged.isEmpty()) {
					for (AppInfo item : merged) {
						if (StringUtils.isEqual(item.getId(), id)) {
							exist = true;
							break;
						}
					}
				}
				if (!exist) {
					if (merged instanceof ArrayList<?>) {
						@SuppressWarnings("unchecked")
						ArrayList<AppInfo> list = (ArrayList<AppInfo>) merged;
						list.add(app);
					} else {
						ArrayList<AppInfo> list;
						if (merged == null) {
							list = new ArrayList<AppInfo>();
						} else {
							list = new ArrayList<AppInfo>(merged);
						}
						list.add(app);
						merged = list;
					}
				}
			}
			subs = merged;
		}
		ArrayList<SectionGroup> result = null;
		ArrayList<SectionGroup> sections = super.buildList(headers, subs);
		// Returns null when the base class builds no sections.
		if (sections != null && !sections.isEmpty()) {
			boolean hasMatches = (baseCodes != null && !baseCodes.isEmpty())
					|| (selectedCodes != null && !selectedCodes.isEmpty());
			if (!hasMatches) {
				result = filterInstalled(sections);
			} else {
				// matches lists the base apps first, then the selected ones, each in the order of
				// its code list.
				ArrayList<AppInfo> matches = null;
				if (baseCodes != null && !baseCodes.isEmpty()) {
					matches = findMatchingApps(baseCodes,
							subs, matches);
				}
				if (selectedCodes != null && !selectedCodes.isEmpty()) {
					matches = findMatchingApps(
							selectedCodes, subs, matches);
				}
				result = filterInstalled(sections);
				if (matches != null && !matches.isEmpty()) {
					// The synthetic header uses id "-1", and the selected section is inserted at
					// index 0 so it is listed first.
					SchoolAppGroup group = new SchoolAppGroup();
					group.setId("-1");
					group.setName(getString(
							R.string.account_init_buy_app_section_selected
					));
					Section section = new Section();
					section.setHeader(group);
					section.setItems(matches);
					group.setCount(matches.size());
					result.add(0, section);
				}
			}
		}
		return result;
	}

	@Override
	protected final void bindItems(SectionProvider provider) {
		super.bindItems(provider);
		List<? extends SectionGroup> sections;
		// The empty view is looked up on first need and shown only when there are no sections.
		boolean emptyApps = provider == null
				|| (sections = provider.getSections()) == null
				|| sections.isEmpty();
		if (!emptyApps) {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			if (emptyView == null) {
				emptyView = getView().findViewById(R.id.empty_item);
			}
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void loadData() {
		AppDataService service = new AppDataService(getActivity());
		// Progress is shown only when the request was actually issued.
		if (service.requestApps(new RequestCallback(this))) {
			showProgress(getString(R.string.loading_data));
		}
	}

	@Override
	public final void onResponse(Response response) {
		super.onResponse(response);
		// The base class sees every response; the rest is skipped once the fragment is detached.
		if (!isAdded()) {
			return;
		}
		switch (response.getHeader().getType()) {
		case 14:
			// Success means status 2 and result code 1; every other outcome falls through to
			// showSubmitFailed.
			if (response.getStatus() == 2) {
				BaseResp resp = (BaseResp) response.getData();
				if (resp != null && resp.getResultCode() == 1) {
					dismissProgress();
					if (UserInfo.getInstance().getAccount() != null) {
						getActivity();
						AppListSync.refresh();
					}
					// Moves to the next setup step.
					ViewUtils.replaceFragment(getFragmentManager(),
							SchoolSetupFragment.newInstance());
					break;
				}
			}
			showSubmitFailed();
			break;
		case 2560: {
			AppListResp resp = (AppListResp) response
					.getData();
			if (resp != null && resp.getResultCode() == 1) {
				getListView().setVisibility(View.VISIBLE);
				setReloadVisible(false);
				List<SchoolAppGroup> groups = resp.getAppTypes();
				List<AppInfo> allApps = resp.getApps();
				List<AppInfo> appsSuggest = resp
						.getInstalledApps();
				this.groups = groups;
				this.baseApps = allApps;
				this.suggestApps = appsSuggest;
				// Suggested apps are collected before all apps; both calls deduplicate, and any
				// app typed "suggest" in allApps also lands in selectedCodes.
				collectCodes(appsSuggest);
				collectCodes(allApps);
				// The combined list exists only so sortCodes can look up every app. It is cleared
				// afterwards when it is a new list, and allApps itself is left untouched.
				List<AppInfo> processedApps;
				if (appsSuggest == null || appsSuggest.isEmpty()) {
					processedApps = allApps;
				} else {
					processedApps = new ArrayList<AppInfo>();
					if (allApps != null && !allApps.isEmpty()) {
						processedApps.addAll(allApps);
					}
					processedApps.addAll(appsSuggest);
				}
				if (baseCodes != null && !baseCodes.isEmpty()) {
					if (processedApps != null && !processedApps.isEmpty()) {
						sortCodes(baseCodes, groups,
								processedApps);
					}
				}
				if (processedApps != null) {
					if (processedApps != allApps) {
						processedApps.clear();
					}
				}
			} else {
                setReloadVisible(true);
            }
			// bindResponse runs for both success and failure, and the progress is dismissed
			// afterwards.
			bindResponse(response);
			dismissProgress();
			break;
		}
		case 2561:
			if (response.getStatus() == 2) {
				BaseResp resp = (BaseResp) response.getData();
				if (resp != null && resp.getResultCode() == 1) {
					// A successful subscription leads straight into the final submit request.
					submitSelection();
					break;
				}
			}
			showSubmitFailed();
			break;
		default:
			break;
		}
	}

	@Override
	protected final SectionLabeler createAppsAdapter() {
		return new AppSelectAdapter();
	}

	@Override
	protected final ItemFormatter createHeaderAdapter() {
		return new AppItemFormatter(getActivity());
	}

	@Override
	protected final SectionedListAdapter createListAdapter() {
		return new AppSectionedAdapter(getActivity(),
				baseCodes, selectedCodes);
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		// The saved selection is restored before super.onActivityCreated runs.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("selected_apps")) {
				selectedCodes
						.addAll(savedInstanceState
								.getStringArrayList("selected_apps"));
			}
		}
		// With no logged-in account, the account id from the arguments is kept for getUserId, and
		// the account is saved.
		if (UserInfo.getInstance().getAccount() == null) {
			Bundle args = getArguments();
			initAccount = AccountInitialization.getAccountId(args);
			if (initAccount != null) {
				String account = AccountInitialization
						.getAccount(args);
				UserRole.saveAccount(getActivity(), account);
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 0:
			// The id comes back with the four-character prefix that onItemClick adds. Example:
			// "APP_12" becomes "12".
			String appId = data.getStringExtra("parent_id").substring(4);
			boolean installed = data.getBooleanExtra("installed", false);
			if (installed) {
				if (!selectedCodes.contains(appId)) {
					selectedCodes.add(appId);
				}
			} else {
				selectedCodes.remove(appId);
			}
			// The sections are rebuilt from the stored groups and apps so that the move into or
			// out of the selected section is reflected.
			ArrayList<SectionGroup> sections = buildList(groups, baseApps);
			if (installed && sections != null && !sections.isEmpty()) {
				// position counts one row per section header plus one per item before the match.
				// Example: section one holds items a and b, and the target is the first item of
				// section two. Header 1, a 2, b 3, then the second header gives 4, where the
				// search stops; this is the row index of the target.
				int position = 0;
				boolean found = false;
				for (SectionGroup section : sections) {
					position++;
					List<AppInfo> items = section.getItems();
					if (items != null && !items.isEmpty()) {
						for (AppInfo app : items) {
							if (StringUtils.isEqual(appId,
									app.getId())) {
								found = true;
								break;
							}
							position++;
						}
						if (found) {
							break;
						}
					}
				}
				setSections(sections);
				if (found) {
					ListView list = getListView();
					int first = list.getFirstVisiblePosition();
					int last = list.getLastVisiblePosition();
					// The list scrolls only when the row is outside the visible range.
					if (position < first || position > last) {
						list.setSelection(position);
					}
				}
			} else {
				setSections(sections);
			}
			break;
		default:
			break;
		}
	}

	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_right_btn:
			// With nothing selected, the subscription step is skipped and the selection is
			// submitted directly.
			if (selectedCodes == null || selectedCodes.isEmpty()) {
				submitSelection();
			} else {
				String userId = getUserId();
				ArrayList<SubscribeInfo> subscribeApps = new ArrayList<SubscribeInfo>();
				// One subscription record is built per selected id, each with subscribe flag "1"
				// and the current user id.
				for (String code : selectedCodes) {
					SubscribeInfo info = new SubscribeInfo();
					info.setSubscribe("1");
					info.setUserId(userId);
					info.setAppId(code);
					subscribeApps.add(info);
				}
				AppDataService service = new AppDataService(
						getActivity());
				if (service.subscribeApps(subscribeApps,
						userId, new RequestCallback(this))) {
					showProgress(getString(
							R.string.submitting_data
					));
				}
			}
			break;
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
        case R.id.reload_item:
            setReloadVisible(false);
            loadData();
            break;
		}
	}

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.account_init_buy_app, container, false);
	}

	/**
	 * The views are dropped and both code lists are emptied, so the next response rebuilds them.
	 */
	public final void onDestroyView() {
		super.onDestroyView();
		reloadView = null;
		emptyView = null;
		if (baseCodes != null) {
			baseCodes.clear();
		}
		if (selectedCodes != null) {
			selectedCodes.clear();
		}
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		AppInfo info = (AppInfo) parent.getItemAtPosition(position);
		String appId = info.getId();
		String type = info.getType();
		// Base apps open a plain detail screen. Other apps open it for result with request code 0
		// and their current installed state; onActivityResult handles the result.
		if ("base".equals(type)) {
			Intent intent = AppInfoDetail
					.createBaseDetailIntent(getActivity(),
							String.format("APP_%s", appId),
							info.getName());
			startActivity(intent);
		} else {
			boolean installed = selectedCodes != null
					&& selectedCodes.contains(appId);
			Intent intent = AppInfoDetail.createDetailIntent(
					getActivity(), String.format("APP_%s", appId),
					info.getName(), installed);
			startActivityForResult(intent, 0);
		}
	}

	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is saved only when non-empty, under the key onActivityCreated reads.
		if (selectedCodes != null && !selectedCodes.isEmpty()) {
			outState.putStringArrayList("selected_apps", selectedCodes);
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setTitle(view, R.string.account_init_buy_app_title);
		ViewUtils.setRightButton(view, this).setText(
				R.string.account_init_buy_app_action_next);
		ViewUtils.setLeftButton(view, this);
		// The list stays hidden until a successful app list response makes it visible.
		getListView().setVisibility(View.GONE);
		ViewGroup bar = (ViewGroup) view.findViewById(
                R.id.title_bar);
        ViewUtils.adjustTitleBar(getActivity(), bar, 2, 4);
	}

	private void showSubmitFailed() {
		showToast(R.string.action_failed);
		dismissProgress();
	}

	private void submitSelection() {
		UserRole userRole = new UserRole(getActivity());
		if (userRole.submitApps(getUserId(), "3", new RequestCallback(this))) {
			showProgress(getString(R.string.submitting_data));
		} else {
			showSubmitFailed();
		}
	}

    /**
     * Uses the logged-in user's id when an account exists, otherwise the account id taken from the
     * arguments.
     */
    private String getUserId() {
        return UserInfo.getInstance().getAccount() != null ? UserInfo.getInstance()
                .getUserId() : initAccount;
    }

}
