/*
 * A ranking tab's id and display name, both set by the constructor.
 */
package com.cynezo.yuekan.ranking.bean;

public class RankTab {
    public int id;
    public String name;

    public RankTab(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
