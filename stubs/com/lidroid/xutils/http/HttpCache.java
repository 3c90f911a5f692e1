// Stand-in for xUtils' HttpCache: the app only creates one; HttpUtils caches nothing.
package com.lidroid.xutils.http;

public class HttpCache {
}
