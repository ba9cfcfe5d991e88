package com.bellarix.UI.event;

import com.bellarix.UI.dao.model.FeedsBean;

import java.util.List;

/**
 * Queries all the feeds posted on success.
 */
public class FeedsListEvent {
    public List<FeedsBean> feedsList;

    /**
     * The list is kept by reference; LocalDatabase posts LoadAll results through this.
     */
    public FeedsListEvent(List<FeedsBean> feedsList) {
        this.feedsList = feedsList;
    }

}
