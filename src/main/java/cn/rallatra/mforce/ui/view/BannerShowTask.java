package cn.rallatra.mforce.ui.view;

/**
 * Posted by the banner's update receiver: shows the newest banner on the banner's UI thread.
 */
final class BannerShowTask implements Runnable {

    final BannerUpdateReceiver receiver;

    BannerShowTask(BannerUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.banner.show();
    }
}
