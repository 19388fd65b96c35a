package cn.rallatra.mforce.ui.fragment;

/**
 * SubmitFragment for a product's own text (hint, toast and limits as createSubmitProductIntent sets
 * them).
 */
public class ProductSubmitFragment extends SubmitFragment {

    public static ProductSubmitFragment newInstance(String title, String text, String hintText, String emptyTextToast,
            int maxByteLength, int lines, String productId, String submitData, String productDesc) {
        return fill(new ProductSubmitFragment(), title, text, 0, emptyTextToast, hintText, lines, maxByteLength, true,
                productDesc, productId, submitData);
    }
}
