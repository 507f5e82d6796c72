/*
 * Static holder for both uuid file paths and the loaded uuid, all null at first.
 */
package org.zenlavia.pack;

public class UuidStore {
    public static String externalUuidPath=null;
    public static String internalUuidPath=null;
    public static String uuid=null;
}
