package com.garlalin.fetch.parse;

import com.garlalin.fetch.parse.listener.AdTag;

/**
 * Parses one ad response; depth is 0 for the tag itself and one more for each wrapper followed.
 */
public interface ZParser {

    boolean parse(AdTag adTag, int depth) throws Exception;
}
