package cn.rallatra.mforce.ui;

/**
 * The products a message records with their counts, whatever its app (see ProductDetailFragment).
 */
public class ProductMessageFragment extends ProductDetailFragment {

    public static ProductMessageFragment newInstance(String msgId) {
        return fill(new ProductMessageFragment(), null, msgId);
    }
}
