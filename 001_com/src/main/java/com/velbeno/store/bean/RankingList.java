/*
 * Contract for a ranking: a head URL plus its list of ranking items.
 */
package com.velbeno.store.bean;

import java.util.List;

public interface RankingList {

    String getRankingHeadUrl();

    List<? extends RankingItem> getRankingItemList();

}
