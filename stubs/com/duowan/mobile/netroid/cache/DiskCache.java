// Stand-in for Netroid's DiskCache: the type of the response cache a queue may be given; downloads write their own files and use none.
package com.duowan.mobile.netroid.cache;

public class DiskCache {
}
