package cn.rallatra.mforce.ui.fragment;

/**
 * Edits a product's text, returned with the product's "desc" (see DescriptionFragment).
 */
public class ProductEditorFragment extends DescriptionFragment {

    public static ProductEditorFragment newInstance(String title, String text, String hintText, String emptyTextToast,
            String productDesc, int maxByteLength, int lines) {
        return fill(new ProductEditorFragment(), title, text, 0, emptyTextToast, hintText, lines, maxByteLength, true,
                productDesc, null, null);
    }
}
