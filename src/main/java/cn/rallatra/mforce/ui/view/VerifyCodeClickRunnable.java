/*
 * When run, shows the soft keyboard for the input view of the given GetVerifyCodeButton, using the
 * button's context. As a Runnable, it can be posted to run later.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.android.framework.util.InputUtils;

final class VerifyCodeClickRunnable
    implements Runnable
{

    VerifyCodeClickRunnable(GetVerifyCodeButton getverifycodebutton)
    {
        button = getverifycodebutton;
    }

    @Override
    public final void run()
    {
        InputUtils.showSoftInput(button.getContext(), button.inputView);
    }

    final GetVerifyCodeButton button;
}
