/*
 * Removes a fixed set of widget navigation keys from a Bundle in place and leaves all other keys;
 * args must not be null.
 */
package cn.rallatra.mforce.widget.core;

import android.os.Bundle;

public final class BundleCleaner {
    public static final void clearWidgetArgs(final Bundle args) {
        args.remove("app_msg_behavior_id_decide");
        args.remove("app_behavior_data");
        args.remove("app_behavior_id_from");
        args.remove("external_app_id");
        args.remove("observe_app_behavior_id_changing");
        args.remove("switch_to_app_index_if_add_successful");
        args.remove("to_app_index");
    }
}
