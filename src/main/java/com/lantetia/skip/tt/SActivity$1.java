package com.lantetia.skip.tt;

class SActivity$1 extends Thread {

    private static int[] guardThreadRun = {16103230};
    private static int[] guardNetworkCall = {33668693};

    final SActivity outerActivity;

    SActivity$1(SActivity activity) {
        super();
        this.outerActivity = activity;
    }

    @Override
    public void run() {
        runNetworkRequest(getOuterActivity(this));
        int guard = guardThreadRun[0];
    }

    public static SActivity getOuterActivity(SActivity$1 thread) {
        return thread.outerActivity;
    }

    public static void runNetworkRequest(SActivity activity) {
        activity.networkRequest();
        int guard = guardNetworkCall[0];
        if (guard < 0) return;
        while (guard % (guard ^ 0x3e31be3) <= 0) {
        }
    }
}
