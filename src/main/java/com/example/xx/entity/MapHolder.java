/*
 * Wraps a single String-to-String map in a Serializable holder; serializing it succeeds only when
 * that map is serializable too.
 */
package com.example.xx.entity;

import java.io.Serializable;
import java.util.Map;

public class MapHolder implements Serializable {
    private Map<String,String> map;

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
