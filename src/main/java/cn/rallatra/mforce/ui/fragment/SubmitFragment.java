package cn.rallatra.mforce.ui.fragment;

/**
 * Edits the text that is submitted at once with the data "single_submit_data" for the product:
 * OK returns them together (see DescriptionFragment).
 */
public class SubmitFragment extends DescriptionFragment {

    public static SubmitFragment newInstance(String title, String text, int emptyTextToastResId,
            String emptyTextToast, String hintText, int lines, int maxByteLength, boolean byteLength,
            String submitData, String productId, String productDesc) {
        return fill(new SubmitFragment(), title, text, emptyTextToastResId, emptyTextToast, hintText, lines,
                maxByteLength, byteLength, productDesc, productId, submitData);
    }
}
