// Stand-in for the ad SDK's ADSize: the size asked for a native express ad (none ever fills here).
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
