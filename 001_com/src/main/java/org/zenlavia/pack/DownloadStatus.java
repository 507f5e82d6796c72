/*
 * Status values for a download, including a network-state-change case.
 */
package org.zenlavia.pack;

 public enum DownloadStatus {
      INVALID,
      PENDING,// wait
      RUNNING,
      SUCCESSFUL,
      FAILURE,
      DEAL_NET_STATE_CHANCE
}
