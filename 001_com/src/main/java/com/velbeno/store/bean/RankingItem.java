/*
 * Contract for a ranked entry that exposes a name and an image URL.
 */
package com.velbeno.store.bean;

public interface RankingItem {

    String getName();

    String getImageUrl();

}
