package org.zenlavia.pack;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class DownloadConfig2 {
}
