// Stand-in for the Baidu location SDK's options, which no registry serves.
package com.baidu.location;

public class LocationClientOption {

    /** Without it a reading carries no address. */
    public boolean isNeedAddress;
    public boolean isNeedNewVersionRgc;
}
