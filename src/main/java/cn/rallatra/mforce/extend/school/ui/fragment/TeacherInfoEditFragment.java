/*
 * Edits a related person's profile, avatar and roles, and can delete the relation. The avatar
 * editor reports back through onIconSaving, onIconEdited and onIconSaveFailed, which drive a
 * progress dialog and the shown icon. On submit, the stored record is reloaded and only changed
 * fields, a new avatar path and synced relation and teaching lists go to updatePerson. A delete
 * goes through a confirm dialog and DeleteClickListener. Both replies arrive in onResponse, which
 * finishes the save, returns del_success, or shows the error.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.logic.model.TeachInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.ui.view.IconEditListener;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TeacherInfoEditFragment extends BaseInfoEditFragment
		implements IconEditListener {
	
	/**
	 * Path of a newly saved avatar; it is sent on submit only when non-empty.
	 */
	private String iconPath;
	private ContactIcon contactIcon;
	private EditIconView iconView;
	private Button deleteButton;
	private AlertDialog deleteDialog;
	/**
	 * Stored record loaded on submit, used as the baseline for the changed-field comparison.
	 */
	private RelatedPerson teacherInfo;
	
	@Override 
	public final void onIconSaving() {
		// Shows the saving dialog. Either onIconEdited or onIconSaveFailed later dismisses it.
		showProgress(this.getString(R.string.user_info_saving_avatar));
	}

	@Override
	protected final void initViews(View parent) {
		super.initViews(parent);
		this.deleteButton = (Button) parent.findViewById(R.id.btn_delete);
		this.iconView = (EditIconView) parent.findViewById(R.id.user_icon);
		this.iconView.setVisibility(View.VISIBLE);
		this.contactIcon = (ContactIcon) parent.findViewById(R.id.icon);
		this.iconView.setup(UserInfo.getInstance().getUserId(), this, this);
		ViewUtils.getLeftButton(parent).setVisibility(View.GONE);
		
		// The right title button submits, reaching onClick as title_right_btn.
		ViewUtils.setRightButton(parent, this, R.drawable.ic_ok);
	}
	
	@Override
	public final void onIconEdited(EditIconView view, String path) {
		// An empty path counts as a failed avatar save and takes the same path as onIconSaveFailed.
		if (StringUtils.isEmpty(path)) {
			onIconSaveFailed();
		} else if (isAdded()) {
			iconPath = path;
			dismissProgress();
			RelatedPerson rp = (RelatedPerson) getData();
			if (rp != null) {
				
				this.contactIcon.setContact(
						Integer.parseInt(rp.getType()), rp.getUid(), this.iconPath);
			}
		}
	}
	
	@Override
	public final void onIconFileChanged(String value) {	
	}
	
	@Override
	protected final String getTitleText() {
		return getString(R.string.edit_teacher_title);
	}
	
	@Override
	public final void onResponse(Response result) {
		super.onResponse(result);
		if (isAdded()) {
			// The progress dialog is dismissed for every reply type before the switch.
			dismissProgress();
			switch (result.getHeader().getType()) {
			// 更新保存信息
			case 0x302:
				// Only status 2 with result code 1 counts as saved; anything else falls through to
				// showError.
				if (result.getStatus() == 2) {
					BaseResp baseResp = (BaseResp)result.getData();
					if (baseResp != null && baseResp.getResultCode() == 1) {
						this.onSaveSucceeded();
						break;
					}
				}
				ErrorHandler.showError(getActivity(), result);
				break;
			case 0x30B:
				if (result.getStatus() == 2) { 
					BaseResp baseResp = (BaseResp)result.getData();
					// On success the screen finishes and returns del_success true; otherwise it
					// shows the error and stays open.
					if (baseResp != null && baseResp.getResultCode() == 1) {
						Intent data = new Intent();
						data.putExtra("del_success", true);
						finishWithResult(data);
					} else {
						ErrorHandler.showError(getActivity(), result);
					}
				} else {   
					ErrorHandler.showError(getActivity(), result);
				}
				break;
			}
		}
	}
	
	@Override
	protected final String getSubmitText() {
		return getString(R.string.submit);
	}
	
	@Override
	protected final void bindData() {
		super.bindData();
		RelatedPerson rp = (RelatedPerson) getData();
		if (rp != null) {
			// The delete button is shown only when the person is not the signed-in user.
			if (!StringUtils.isEqual(rp.getUid(), UserInfo.getInstance().getUserId())) {
				this.deleteButton.setVisibility(View.VISIBLE);
				this.deleteButton.setOnClickListener(this);
			}
			this.contactIcon.setContact(
					Integer.parseInt(rp.getType()), rp.getUid(), rp.getAvatar());
		}
	}

	@Override
	public final void onIconSaveFailed() {
		if (isAdded()) {
			showToast(R.string.user_info_save_avatar_failed);
			dismissProgress();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		switch(requestCode) {
		// requests handled by the icon editor
		case 4097:
		case 4098:
		case 4099:
			this.iconView.onResult(requestCode, resultCode, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_right_btn:
			if (validateInput()) {
				AnswerCache db = new AnswerCache(this.getActivity());
				RelatedPerson rp = (RelatedPerson) getData();
				String uId = rp.getUid();
				ArrayList<Integer> roleTypes = new ArrayList<Integer>();
				roleTypes.add(11);
				roleTypes.add(2);
				// Role types 11 and 2 are passed to queryPerson; if no stored record is found, the
				// edited object is sent whole.
				teacherInfo = AnswerCache.queryPerson(this.getActivity(), uId, UserInfo.getInstance().getUserId(), roleTypes);
				if (teacherInfo != null) {
					// The outgoing object holds the uid plus only the fields that differ from the
					// stored copy.
					RelatedPerson sTeacherInfo = new RelatedPerson();
					sTeacherInfo.setUid(rp.getUid());
					if (!StringUtils.isEqual(teacherInfo.getName(), rp.getName()))
						sTeacherInfo.setName(rp.getName());
					if (!StringUtils.isEqual(teacherInfo.getMobile(), rp.getMobile()))
						sTeacherInfo.setMobile(rp.getMobile());
					if (!StringUtils.isEqual(teacherInfo.getEmail(), rp.getEmail()))
						sTeacherInfo.setEmail(rp.getEmail());
					if (teacherInfo.getBirthday().longValue() != rp.getBirthday().longValue())
						sTeacherInfo.setBirthday(rp.getBirthday().longValue());
					if (!StringUtils.isEqual(teacherInfo.getSignature(), rp.getSignature())) {
						sTeacherInfo.setSignature(rp.getSignature());
					}
					if (!StringUtils.isEmpty(this.iconPath))
						sTeacherInfo.setAvatar(iconPath);
					// Copies go to the sync so removing matched entries leaves the edited and
					// stored objects' own lists intact.
					List<RelationInfo> sRoles = new ArrayList<RelationInfo>();
					if (rp.getRelations() != null && !rp.getRelations().isEmpty()) {
						sRoles.addAll(rp.getRelations());
					}
					
					List<RelationInfo> dRoles = new ArrayList<RelationInfo>();
					if (teacherInfo.getRelations() != null && !teacherInfo.getRelations().isEmpty()) {
						dRoles.addAll(teacherInfo.getRelations());
					}
					syncContactItems(sTeacherInfo, sRoles, dRoles);
					List<TeachInfo> subjects = rp.getTeachInfos();
					List<TeachInfo> dsubjects = teacherInfo.getTeachInfos();
					// Edited subjects are merged by name and stored ones by id, so each becomes
					// one entry with comma-joined values before syncing.
					List<TeachInfo> mergedSubjects = mergeValues(subjects, false);
					List<TeachInfo> dmergedSubjects = mergeValues(dsubjects, true);
					syncMemberItems(sTeacherInfo, mergedSubjects, dmergedSubjects);
					rp = sTeacherInfo;
				}
				// The progress dialog opens only if the request was accepted; onResponse dismisses
				// it.
				boolean result = db.updatePerson(rp, new RequestCallback(this));
				if (result)
					showProgress(getString(R.string.submitting_data));
			}
			break;
		case R.id.btn_delete:
			RelatedPerson rpe = (RelatedPerson) getData();
			String uId = rpe.getUid();
			String userId = UserInfo.getInstance().getUserId();
			// The relation's org id is what DeleteClickListener receives as its token.
			String token = Contact.getOrgIdById(this.getActivity(), uId, userId);
			// Built once and reused; the message and buttons are set again on each tap so the
			// positive button carries the current uid.
			if (deleteDialog == null) {
				this.deleteDialog = ViewUtils.createAlertDialog(getActivity());
				deleteDialog.setCanceledOnTouchOutside(false);
			}
			deleteDialog.setMessage(
					getString(R.string.person_info_editor_confirm_delete));
			deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), (DialogInterface.OnClickListener)null);
			deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
					getString(R.string.ok), new DeleteClickListener(this, uId, token));
			deleteDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Keeps the dialog from outliving the view; clearing the field lets the next view build a
		// new one.
		if (this.deleteDialog != null) {
			this.deleteDialog.dismiss();
			this.deleteDialog = null;
		}
	}
	
	public static TeacherInfoEditFragment newInstance(Intent intent) {
		Bundle bundle = createArguments(intent);
		TeacherInfoEditFragment fragment = new TeacherInfoEditFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Groups by id when useValue is true, else by name, and keeps the first item of each group,
	 * overwriting its value with all members' values joined by commas. Math:G1 then Math:G2 gives
	 * one Math item valued G1,G2. A null value counts as empty, so an empty first value followed
	 * by G2 gives ,G2. Null or empty input returns null.
	 */
	private static ArrayList<TeachInfo> mergeValues(List<TeachInfo> items, boolean useValue) {
		ArrayList<TeachInfo> values = null;
		if (items != null && !items.isEmpty()) {
			HashMap<String, TeachInfo> map = new HashMap<String, TeachInfo>();
			for (TeachInfo subject : items) {
				String key = useValue ? subject.getId() : subject.getName();
				TeachInfo original = map.get(key);
				String origValue = original != null ? original.getValue() : null;
				String cur = subject.getValue();
				if (cur == null) 
					cur = "";
				String value = cur;
				if (StringUtils.isEmpty(origValue)) {  
					if (original != null) 
						value = String.format(",%s", cur);
				} else {
					value = StringUtils.concat(origValue, ",", cur);
				}
				if (original == null)
					original = subject;
				original.setValue(value);
				map.put(key, original);
					
				if (values == null)
					values = new ArrayList<TeachInfo>();
				// Each kept item is listed once, in order of first appearance.
				if (!values.contains(original))
					values.add(original);
			}
			map.clear();
		}
		
		return values;
	}
	
	/**
	 * Remove duplication and clear deleted items.
	 */
	private static void syncContactItems(RelatedPerson dst,
			List<RelationInfo> src, List<RelationInfo> dstBackup) {
		String newIndictor = "d";
		
		// Matching runs only when both lists have entries. Stored entries with status 0 or d are
		// dropped, and a stored entry equal to an edited one by name, value and org id is removed
		// from both lists as unchanged. With stored [A,B] and edited [A,C], both lose A.
		if (dstBackup != null && !dstBackup.isEmpty()
				&& src != null && !src.isEmpty()) {
			Iterator<RelationInfo> it = dstBackup.iterator();
			
			while (it.hasNext()) {
				RelationInfo roleInfo = it.next();
				String roleName = roleInfo.getStatus();
				if ("0".equals(roleName)
						|| newIndictor.equals(roleName)) {
					it.remove();
				} else {
					String name = roleInfo.getName();
					String value = roleInfo.getValue();
					String orgId = roleInfo.getOrgId();
					
					boolean find = false;
					for (RelationInfo item : src) {
						if (StringUtils.isEqual(item.getName(), name)
								&& StringUtils.isEqual(item.getValue(), value)
								&& StringUtils.isEqual(item.getOrgId(), orgId)) {
							// The break right after ends the for-each before its iterator is used
							// again; without it the next step would throw
							// ConcurrentModificationException.
							src.remove(item);
							find = true;
							break;
						}
					}
					if (find)
						it.remove();
				}
			}
		}
		
		// Each stored entry still left is marked d and inserted at index 0, so the example gives
		// [B(d), C]; several leftovers land in reverse order. With an empty edited list no
		// filtering ran, so every stored entry, status 0 included, is marked d.
		if (dstBackup != null && !dstBackup.isEmpty()) {
			if (src == null)
				src = new ArrayList<RelationInfo>();

			// Put the old items to the start of list
			for (RelationInfo other : dstBackup) {
				other.setStatus(newIndictor);
				src.add(0, other);
			}
		}
		
		// The list set on dst stays null when src was null and nothing was stored.
		dst.setRelations(src);
	}
	
	/**
	 * Remove duplication and clear deleted items.
	 * 
	 * @param dst
	 *            The target TeacherInfo object
	 * @param src
	 *            The data need to save
	 * @param dstBackup
	 *            The original TeacherInfo object
	 */
	private static void syncMemberItems(
			RelatedPerson dst, List<TeachInfo> src,
			List<TeachInfo> dstBackup) {
		String newIndictor = "d";

		// Works like syncContactItems, but a stored subject is unchanged when name, nick name and
		// value all match; after merging, value is the comma-joined list.
		if (dstBackup != null && !dstBackup.isEmpty()
				&& src != null && !src.isEmpty()) {
			Iterator<TeachInfo> it = dstBackup.iterator();
			while (it.hasNext()) {
				TeachInfo subject = it.next();
				String subjectId = subject.getStatus();
				if ("0".equals(subjectId)
						|| newIndictor.equals(subjectId)) {
					it.remove();
				} else {
					String name = subject.getName();
					String nickName = subject.getNickName();
					String value = subject.getValue();
					
					boolean find = false;
					for (TeachInfo item : src) {
						if (StringUtils.isEqual(item.getName(), name)
								&& StringUtils.isEqual(item.getNickName(), nickName)
								&& StringUtils.isEqual(item.getValue(), value)) {
							src.remove(item);
							find = true;
							break;
						}
					}
					if (find) {
						it.remove();
					}
				}
			}
		}

		if (dstBackup != null && !dstBackup.isEmpty()) {
			if (src == null)
				src = new ArrayList<TeachInfo>();
			// Put the old items to the start of list
			for (TeachInfo other : dstBackup) {
				// Leftover stored subjects are marked d and moved to the front, as in
				// syncContactItems.
				other.setStatus(newIndictor);
				src.add(0, other);
			}
		}

		// src is null here when the edited subjects merged to null and nothing was stored.
		dst.setTeachInfos(src);
	}
	
}
