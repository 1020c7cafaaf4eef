package com.cynezo.yuekan.ranking.bean;

public class RankType {
    public String name;
}
