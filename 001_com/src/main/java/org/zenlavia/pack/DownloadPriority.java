/*
 * Three download priority levels, ordered from LOW to HIGH.
 */
package org.zenlavia.pack;

 public enum  DownloadPriority {
        LOW,NORMAL,HIGH
}
