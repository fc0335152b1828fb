package com.zenreria.codecompiler.trendyexpressrunner.Runner;

// The rider's past orders: the order page's list, read from History/<uid>.
public class HistoryFragment extends OrderFragment {

    public HistoryFragment() {
        branch = "History";
    }
}
