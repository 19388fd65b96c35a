/*
 * Listens to the pull list's loads and reports back to the owning PullListWidget. Each load result
 * is ignored unless the widget context is valid, the owner may load, and it is not already
 * loading. A position-0 result whose msg_data extra holds messages sets suppressLoad and asks the
 * timeout handler to clear it 2 s later. A position-0 result without messages refreshes the UI,
 * resets the load state and marks the footer as the end. Other positions only refresh the UI.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ProgressListener;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

final class LoadResultCallback implements ProgressListener, ListCallback, ResultListener {

        final PullListWidget owner;

        LoadResultCallback(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onLoaded(ListLoader loader, String columnName) {
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onLoadResult(ListLoader loader, String columnName, String soapResponse) {
            if (ActionRouter.isInvalid(owner.getWidgetContext())) {
                return;
            }

            if (!owner.canLoad()) {
                return;
            }
            // A response that arrives while a load is running is dropped.
            if (owner.loading) {
                return;
            }

            // An empty or unparsable response changes nothing; only a parsed message whose list is
            // null or empty shows the empty view.
            if (!StringUtils.isEmpty(soapResponse)) {
                MqttMessage className = MqttMessage.parse(soapResponse);
                if (className != null) {
                    List<MqttMessage> data = className.getMfAndroidContentMessageList();
                    if (data == null || data.isEmpty()) {
                        owner.showEmpty();
                    }
                }
            }
        }

        @Override
        public final void onBegin(boolean loadingList) {
            // More is loaded only while the context is valid and the owner allows it.
            if (!ActionRouter.isInvalid(owner.getWidgetContext()) && owner.canLoadMore()) {
                owner.loadMore();
            }
        }

        @Override
        public final void onResult(ListLoader loader, int position, String cursorWindow, Intent roiResponse) {
            if (ActionRouter.isInvalid(owner.getWidgetContext())) {
                return;
            }

            // A refused result still refreshes the UI when the owner can refresh.
            if (!owner.canLoad()) {
                if (owner.canRefresh()) {
                    owner.updateUi();
                }
                return;
            }
            if (owner.loading) {
                if (owner.canRefresh()) {
                    owner.updateUi();
                }
                return;
            }

            // Only position 0 inspects the response; any other position just refreshes the UI.
            if (position == 0) {
                final String jsonResp = roiResponse.getStringExtra("msg_data");
                if (jsonResp != null && jsonResp.length() > 0) {
                    final MqttMessage mqttMsg = MqttMessage.parse(jsonResp);
                    if (mqttMsg != null) {
                        final List<MqttMessage> msgs = mqttMsg.getMfAndroidContentMessageList();
                        if (msgs != null && !msgs.isEmpty()) {
                            // suppressLoad stays true until RefreshTimeoutHandler clears it; when
                            // no handler exists yet, nothing here schedules that.
                            owner.suppressLoad = true;
                            if (owner.timeoutHandler != null) {
                                // Posts an empty message after 2000 ms; the handler ignores its
                                // what value and clears the flag.
                                owner.timeoutHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                            return;
                        }
                    }
                }
                // With no messages, the footer reads no-more and stops taking clicks.
                owner.updateUi();
                owner.resetLoadState();
                owner.onNoMoreData();
                // Lists without a footer skip the footer update.
                if (owner.footerView != null) {
                    owner.footerView.setText(R.string.widget_pull_list_no_more);
                    owner.footerView.setClickable(false);
                }
            } else {
                owner.updateUi();
            }
        }
    }
