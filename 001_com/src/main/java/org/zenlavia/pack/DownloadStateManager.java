/*
 * Process-wide registry of plugin download states, searched by download url.
 */
package org.zenlavia.pack;

import com.zenlavia.packersdk.data.PlugDownloadState;

import java.util.HashSet;
import java.util.Set;

public class DownloadStateManager {

    private static volatile DownloadStateManager instance;

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the single
     * instance is published.
     */
    public static DownloadStateManager getInstance() {
        if (instance == null) {
            synchronized (DownloadStateManager.class) {
                if (instance == null) {
                    instance = new DownloadStateManager();
                }
            }
        }
        return instance;
    }

    private Set<PlugDownloadState> states = new HashSet<PlugDownloadState>();

    public void addState(PlugDownloadState state) {
        states.add(state);
    }

    /**
     * Linear scan that returns the first state whose url equals the argument; a null url or no
     * match yields null, and if several states share a url the HashSet iteration order decides
     * which one is returned.
     */
    public PlugDownloadState findByUrl(String downloadUrl){
        if (downloadUrl == null) {
            return null;
        }
        for (PlugDownloadState state : states) {
            if (downloadUrl.equals(state.getUrl())) {
                return state;
            }
        }
        return null;
    }

}
