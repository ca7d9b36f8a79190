// Stand-in for the KeepLive library's KeepLiveService: the kept-alive work, told onWorking when
// it starts and onStop when it stops.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
