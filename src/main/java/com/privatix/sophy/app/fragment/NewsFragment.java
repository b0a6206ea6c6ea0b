/*
 * Shows news in a list and shows a no-news text whenever the adapter is empty. NewsApi.getNews
 * receives the adapter itself to fill. A data-set observer reruns updateEmptyNewsText on every
 * adapter change, so items that arrive later hide the text. The direct call after the request sets
 * the correct state before any change notification comes in.
 */
package com.privatix.sophy.app.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.adapter.NewsAdapter;
import com.privatix.sophy.app.loader.NewsApi;

/**
 * Fragment to only show news.
 */

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private NewsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noProgramsTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        noProgramsTextView = view.findViewById(R.id.noProgramsTextView);

        adapter = new NewsAdapter(getActivity().getApplicationContext());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // The empty text follows the adapter: news added later hide it.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateEmptyNewsText();
            }
        });
        NewsApi.getNews(adapter);
        Log.i("anzahl", Integer.toString(adapter.getCount()));
        // Covers the state before any change notification arrives; at this point a count of 0
        // shows the text.
        updateEmptyNewsText();

        return view;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int topRowVerticalPosition =
                view.getChildCount() == 0 ? 0 : view.getChildAt(0).getTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Shows the no-news text when the adapter holds zero items and hides it otherwise.
     */
    public void updateEmptyNewsText() {

        if (adapter.getCount() == 0) {
            noProgramsTextView.setVisibility(View.VISIBLE);
        } else {
            noProgramsTextView.setVisibility(View.GONE);
        }
    }
}
