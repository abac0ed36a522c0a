/*
 * Stand-in for xUtils 2's HttpRequest (see HttpUtils): the request methods BaseTask uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
