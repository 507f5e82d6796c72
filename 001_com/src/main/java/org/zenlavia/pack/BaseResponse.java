package org.zenlavia.pack;

/**
 * Base of the JSON reply structures. It declares no fields or methods.
 */
public class BaseResponse {
}
