package org.zenlavia.pack;

import java.util.Map;

/**
 * Body of a POST command: the form parameters to send.
 */
public interface PostParams {
    Map<String, String> getParams() throws Exception;
}
