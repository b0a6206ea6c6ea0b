/*
 * Appends News items one at a time and redraws after each one, so rows stay in arrival order. Each
 * row is inflated from news_row once and reused through a ViewHolder kept in the view's tag. Each
 * bind sets the title and message and reformats the created_at date.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.model.News;
import com.privatix.sophy.app.util.STimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists news items in the order they are added, each with its title, message and date.
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<News> newsList;

    public NewsAdapter(Context context) {
        this.context = context;
        newsList = new ArrayList<>();
    }

    public void addItem(News news) {
        // Each add triggers its own redraw, so adding n items notifies the list n times.
        newsList.add(news);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false gives the row the list's layout params without
            // attaching it; the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.news_row, parent, false);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            // The holder is stored as the tag, so reused rows skip the three findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = getItem(position);
        holder.titleTextView.setText(news.title);
        holder.messageTextView.setText(news.message);
        holder.dateTextView.setText(getDisplayDate(news.created_at));
        return convertView;
    }

    /**
     * The server's "2024-12-31T10:00:00" is shown as "31 December 2024" in the app language; a
     * date that does not parse is shown as sent.
     */
    private String getDisplayDate(String date) {
        try {
            // Parses with the default format and formats with the program-date format; only
            // ParseException is caught.
            return STimeUtils.getProgramCreateDateFormat().format(STimeUtils.getDefaultDateFormat().parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView titleTextView;
        private TextView messageTextView;
        private TextView dateTextView;
    }
}
