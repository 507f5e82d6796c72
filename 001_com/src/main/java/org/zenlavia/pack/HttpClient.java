package org.zenlavia.pack;

public interface HttpClient {
    void post(String url, PostParams params, HttpCallback callback) throws Exception;
}
