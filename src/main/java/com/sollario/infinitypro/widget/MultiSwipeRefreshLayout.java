package com.sollario.infinitypro.widget;

public class MultiSwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
}
