/*
 * A rank type's id and name, filled field by field in RankingFragment.show.
 */
package com.cynezo.yuekan.ranking.bean;

public class RankType {
    public int id;
    public String name;
}
