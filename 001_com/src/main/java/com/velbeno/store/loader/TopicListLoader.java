/*
 * Keeps a parsed topic list and returns its videos from getTopics.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.TopicListBean;

import java.util.List;

public class TopicListLoader extends BaseJsonLoader<TopicListBean> {
    private TopicListBean topicList;

    public List<TopicListBean.VideoInfo> getTopics() {
        // There is no null check: calling this before a successful load throws
        // NullPointerException.
        return topicList.getVideos();
    }

    public TopicListLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(TopicListBean bean) throws Exception {
        topicList = bean;
        return true;
    }

}
