/*
 * Plain pair of an app list and an integer count, set together by the two-argument constructor and
 * read back through getters.
 */
package com.velbeno.store.bean;

import java.util.List;

public class AppPage {

    List<AppInfo> apps;
    int count;
    
    public AppPage() {
        
    }
    
    public AppPage(List<AppInfo> apps, int count) {
        this.apps = apps;
        this.count = count;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public int getCount() {
        return count;
    }
}
