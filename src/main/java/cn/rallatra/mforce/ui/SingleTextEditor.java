/*
 * Packs the settings for a single-field text editing screen into Intent extras, and turns those
 * extras back into a matching editor fragment when the screen opens. The static factories write a
 * common set of keys: title, text, empty-text toast, line count and byte limit. Each factory also
 * adds either a numeric "type" code or a boolean flag. The static createFragment(Intent) reads the
 * same keys with defaults and picks a fragment class from them. The activity's own
 * createFragment() passes its launch Intent through that dispatcher, and onCreate picks the soft
 * keyboard mode from the "lines" extra. Key strings must match exactly between the writers and the
 * reader.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import cn.rallatra.mforce.extend.school.ui.fragment.EditableTextFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.PositionEditFragment;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.DescriptionFragment;
import cn.rallatra.mforce.ui.fragment.EditorFragment;
import cn.rallatra.mforce.ui.fragment.HintedTextFragment;
import cn.rallatra.mforce.ui.fragment.NameEditorFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationTypeFragment;
import cn.rallatra.mforce.ui.fragment.ProductEditorFragment;
import cn.rallatra.mforce.ui.fragment.ProductSubmitFragment;
import cn.rallatra.mforce.ui.fragment.SingleLineFragment;
import cn.rallatra.mforce.ui.fragment.SubmitFragment;
import cn.ixdevan.sxyf.R;

public class SingleTextEditor extends MFOnlyFragmentActivity {

	/**
	 * Sets no type, flag, line count or limit, so createFragment falls through to
	 * EditorFragment.newDefaultInstance with 1 line and a 32-byte limit.
	 */
	public static Intent createTextIntent(Context context, String title,
			String text) {
		Intent intent = new Intent(context, SingleTextEditor.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("empty_text_toast_res_id", 0);
		return intent;
	}

	/**
	 * Shared by the class-name, position, short-name and full-name factories, which then add their
	 * own type code or flag.
	 */
	private static Intent createTextIntentWithLimits(Context context,
			String title, String text, int empty_toast_res_id, int lines, int limit) {
		Intent intent = new Intent(context, SingleTextEditor.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("empty_text_toast_res_id", empty_toast_res_id);
		intent.putExtra("lines", lines);
		intent.putExtra("max_byte_length", limit);
		return intent;
	}
	
	
	/**
	 * Stores the empty-text message as a string under "empty_text_toast" and leaves the
	 * resource-id key unset, so the reader gets its default of 0 there.
	 */
	public static Intent createTextIntentWithEmptyToast(Context context, String title,
			String text, String empty_toast) {
		Intent intent = new Intent(context, SingleTextEditor.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("empty_text_toast", empty_toast);
		return intent;
	}

	public static Intent createTextIntentWithToastAndLimits(Context context,
			String title, String text, String empty_toast, int lines, int limit) {
		Intent intent = new Intent(context, SingleTextEditor.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("empty_text_toast", empty_toast);
		intent.putExtra("lines", lines);
		intent.putExtra("max_byte_length", limit);
		return intent;
	}

	/**
	 * With no type set, this reaches the default EditorFragment, which receives the hint, 3 lines
	 * and 200 bytes; the 3 lines also make onCreate choose ADJUST_RESIZE.
	 */
	public static Intent createHintedTextIntent(Context context, String title,
			String text, String hints, String empty_toast) {
		Intent intent = new Intent(context, SingleTextEditor.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("hint_text", hints);
		intent.putExtra("empty_text_toast", empty_toast);
		intent.putExtra("lines", 3);
		intent.putExtra("max_byte_length", 200);
		return intent;
	}
	
	/**
	 * Type 4 selects SingleLineFragment; "lines" is not written, so that fragment gets the
	 * reader's default of 1.
	 */
	public static Intent createHintedTypedIntent(Context context, String title,
			String text, String empty_toast, String hints, int length) {
		return createTextIntentWithEmptyToast(context, title, text, empty_toast).
		putExtra("type", 4)
		.putExtra("max_byte_length", length).putExtra("hint_text", hints);
	}
	
	/**
	 * The (String) cast on null picks the String overload of putExtra, which a bare null would not
	 * resolve to; type 10 selects OrganizationFragment.
	 */
	public static Intent createOrganizationIntent(Context context, String organizationId,
			String title,
			String text, String empty_toast, int length, int lines, String inputType, String property_id, String meta_type) {
		return createTextIntentWithEmptyToast(context, title, text, empty_toast).
		putExtra("type", 10)
		.putExtra("max_byte_length", length).putExtra("hint_text", (String)null)
		.putExtra("organization_id", organizationId).putExtra("lines", lines).putExtra("input_type", inputType)
		.putExtra("property_id", property_id).putExtra("meta_type", meta_type);
	}
	

	/**
	 * The base factory writes type 4, and the later putExtra of type 6 replaces it under the same
	 * key, so createFragment sees 6; "single_submit" then picks ProductSubmitFragment over
	 * ProductEditorFragment.
	 */
	public static Intent createSubmitProductIntent(Context context, String title, String text, String empty_toast, String hints, String submit_data, String product_id, String product_type, boolean submit) {
		
		return createHintedTypedIntent(context, title, text, empty_toast, hints, 200).
				putExtra("lines", 3).putExtra("single_submit", submit)
				.putExtra("single_submit_data", submit_data)
				.putExtra("product_id", product_id)
				.putExtra("type", 6)
				.putExtra("desc", product_type);
	}
	
	/**
	 * Type 5 selects SubmitFragment when submit is true and DescriptionFragment otherwise; the
	 * product type travels under the "desc" key.
	 */
	public static Intent createSubmitDataIntent(Context context, String title,
			String text, String empty_toast, String hints, boolean submit, String submit_data, String product_id, String product_type) {
		
		return createTextIntentWithEmptyToast(context, title, text, empty_toast).
				putExtra("lines", 3).putExtra("max_byte_length", 200).putExtra("hint_text", hints).putExtra("single_submit", submit).putExtra("single_submit_data", submit_data).
				putExtra("product_id", product_id).putExtra("type", 5).putExtra("desc", product_type);
	}
	
	
	/**
	 * Numeric type codes are checked first. The class_name and class_position flags are consulted
	 * only when the type is none of 1, 2, 3, 4, 5, 6, 8 or 10, so a flag set together with one of
	 * those codes is ignored.
	 */
	public static EditorFragment createFragment(Intent intent) {

		int type = intent.getIntExtra("type", 0);

		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");

		int empty_toast_res_id = intent.getIntExtra(
				"empty_text_toast_res_id", 0);
		String empty_toast = intent.getStringExtra("empty_text_toast");
		String hint_text = intent.getStringExtra("hint_text");
		int lines = intent.getIntExtra("lines", 1);

		// Falls back to 32 when no limit was written, as with createTextIntent.
		int max_byte_length = intent.getIntExtra("max_byte_length", 32);
		boolean short_name = intent.getBooleanExtra("short_name", false);
		boolean full_name = intent.getBooleanExtra("full_name", false);
		boolean class_name = intent.getBooleanExtra("class_name", false);
		boolean class_position = intent.getBooleanExtra("class_position", false);
		
		// Defaults to true; only createHintedByteIntent and createNoByteLengthIntent write false.
		boolean byte_length = intent.getBooleanExtra("byte_length", true);
		boolean single_submit = intent.getBooleanExtra("single_submit", false);
		
		
		EditorFragment fragment;

		if (type == 1) {
			fragment = NumberInputFragment.newInstance(title, text,
					empty_toast_res_id,
					empty_toast, hint_text, lines, max_byte_length, byte_length);
		} else if (type == 2) {
			fragment = NameEditorFragment.newInstance(title, text,
					empty_toast_res_id,
					empty_toast, lines, max_byte_length, short_name, full_name, byte_length);
		} else if (type == 3) {
			fragment = HintedTextFragment.newInstance(title, text,
					empty_toast, hint_text, max_byte_length, byte_length);
		} else if (type == 4) {
			fragment = SingleLineFragment.newInstance(title, text, hint_text, empty_toast, max_byte_length, lines);
		} else if (type == 5) {
			// Only types 5 and 6 read "desc", "single_submit_data" and "product_id"; for every
			// other type these keys are ignored.
			String product_desc = intent.getStringExtra("desc");
			if (single_submit) {
				String submit_data = intent.getStringExtra("single_submit_data");
				String product_id = intent.getStringExtra("product_id");
				fragment = SubmitFragment.newInstance(title, text,
						empty_toast_res_id,
						empty_toast, hint_text, lines, max_byte_length, byte_length, submit_data, product_id, product_desc);
			} else {
			fragment = DescriptionFragment.newInstance(title, text,
					empty_toast_res_id,
					empty_toast, hint_text, product_desc, lines, max_byte_length, byte_length);
			}
		} else if (type == 6) {
			String product_desc = intent.getStringExtra("desc");
			if (single_submit) {
				String submit_data = intent.getStringExtra("single_submit_data");
				String product_id = intent.getStringExtra("product_id");
				fragment = ProductSubmitFragment.newInstance(title, text, hint_text, empty_toast, max_byte_length, lines, product_id, submit_data, product_desc);
			} else {
			fragment = ProductEditorFragment.newInstance(title, text, hint_text, empty_toast, product_desc, max_byte_length, lines);
			}
		} else if (type == 10) {
			String organization_id = intent.getStringExtra("organization_id");
			String input_type = intent.getStringExtra("input_type");
			String meta_type = intent.getStringExtra("meta_type");
			String property_id = intent.getStringExtra("property_id");
			fragment = OrganizationFragment.newInstance(organization_id, title, text, empty_toast_res_id,
					empty_toast, hint_text, lines, max_byte_length, byte_length, input_type, meta_type, property_id);
		} else if (type == 8) {
			String parent_id = intent.getStringExtra("organization_id");
			fragment = OrganizationTypeFragment.newInstance(parent_id, title, text, empty_toast_res_id,
					empty_toast, hint_text, lines, max_byte_length, byte_length);
		} else if (class_name) {
			boolean check_server = intent.getBooleanExtra("support_server", false);
			String json_string = intent.getStringExtra("json_string");
			fragment = EditableTextFragment
					.newInstance(
							title,
							text,
							empty_toast_res_id,
							empty_toast, lines, max_byte_length, check_server, json_string);
		} else if (class_position) {
			boolean check_server = intent.getBooleanExtra("support_server",
					false);
			String json_string = intent.getStringExtra("json_string");
			fragment = PositionEditFragment
					.newPositionInstance(
							title,
							text,
							empty_toast_res_id,
							empty_toast, lines, max_byte_length, check_server, json_string);
		} else {
			// Covers type 0 (no type written) and any unrecognised code.
			fragment = EditorFragment.newDefaultInstance(title, text,
					empty_toast_res_id,
					empty_toast, hint_text, lines, max_byte_length, byte_length);
		}

		return fragment;
	}

	public static Intent createClassNameIntent(Context context, String title,
			String text) {
		// Line count 0 is stored here; since 0 is not above 1, onCreate chooses ADJUST_PAN for
		// this screen.
		Intent intent = createTextIntentWithLimits(context, title, text,
				R.string.class_editor_empty_err, 0, 64);
		intent.putExtra("class_name", true);
		return intent;
	}

	public static Intent createClassNameServerIntent(Context context,
			String title, String text, String json_string) {
		// Uses a 16-byte limit, tighter than the 64 of the non-server variant, and passes the JSON
		// string through to EditableTextFragment.
		Intent intent = createTextIntentWithLimits(context, title, text,
				R.string.class_editor_empty_err, 0, 16);
		intent.putExtra("class_name", true);
		intent.putExtra("support_server", true);
		intent.putExtra("json_string", json_string);
		return intent;
	}

	public static Intent createShortNameIntent(Context context, String title,
			String text) {
		// Type 2 with short_name selects NameEditorFragment with 1 line and a 12-byte limit.
		Intent intent = createTextIntentWithLimits(context, title, text,
				R.string.company_info_err_empty_short_name, 1, 12);
		intent.putExtra("type", 2);
		intent.putExtra("short_name", true);
		return intent;
	}

	public static Intent createClassPositionServerIntent(Context context,
			String title, String text, String json_string) {
		Intent intent = createTextIntentWithLimits(context, title, text,
				R.string.class_editor_position_empty_err, 0, 30);
		intent.putExtra("class_position", true);
		intent.putExtra("support_server", true);
		intent.putExtra("json_string", json_string);
		return intent;
	}

	public static Intent createFullNameIntent(Context context, String title,
			String text) {
		// Resource id 0 means no empty-text resource is passed; the limit is 400 bytes.
		Intent intent = createTextIntentWithLimits(context, title, text,
				0, 1, 400);
		intent.putExtra("type", 2);
		intent.putExtra("full_name", true);
		return intent;
	}
	
	public static Intent createHintedByteIntent(Context context, String title,
			String empty_err, String hint_text) {
		// Text is null, so the field starts empty; type 3 selects HintedTextFragment, and
		// byte_length false is forwarded to it.
		Intent intent = createTextIntentWithToastAndLimits(context, title, (String) null,
				empty_err, 1, 10);
		intent.putExtra("type", 3);
		intent.putExtra("hint_text", hint_text);
		intent.putExtra("byte_length", false);
		return intent;
	}
	
	public static Intent createNoByteLengthIntent(Context context, String title,
			String text) {
		// Type 1 selects NumberInputFragment with no empty-text message and byte_length false.
		Intent intent = createTextIntentWithToastAndLimits(context, title, text,
				(String) null, 1, 32);
		intent.putExtra("type", 1);
		intent.putExtra("byte_length", false);
		return intent;
	}

	/**
	 * Declared final so every launch builds its fragment through the static dispatcher, which
	 * reads from the activity's launch Intent.
	 */
	@Override
	protected final Fragment createFragment() {
		Intent intent = getIntent();
		return createFragment(intent);
	}
	
	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		Intent intent = getIntent();
		// Uses the same default of 1 as createFragment. More than one line gives ADJUST_RESIZE:
		// for example createHintedTextIntent stores 3 and gets ADJUST_RESIZE, while
		// createClassNameIntent stores 0 and gets ADJUST_PAN.
		int lines = intent.getIntExtra("lines", 1);
		if (lines > 1) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}
	
}
