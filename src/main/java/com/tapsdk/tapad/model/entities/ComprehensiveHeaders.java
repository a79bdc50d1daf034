package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;

/** Request headers of the monitor URLs. */
public class ComprehensiveHeaders {
    public ArrayList<DynamicHeader> installStartMonitorHeaders;
    public ArrayList<DynamicHeader> installedMonitorHeaders;
}
