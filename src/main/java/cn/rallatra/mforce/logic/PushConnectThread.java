/*
 * Runs the owner's push connect on its own thread, started by startPushConnection.
 */
package cn.rallatra.mforce.logic;

final class PushConnectThread extends Thread {
    final LoginProcess owner;

    PushConnectThread(LoginProcess loginProcess) {
        this.owner = loginProcess;
    }

    @Override
    public final void run() {
        this.owner.establishPushConnection2();
    }
}
