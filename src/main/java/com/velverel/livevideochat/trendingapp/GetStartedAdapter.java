/*
 * Shows a JSONArray of app entries as rows built in code, each with a 64 dp icon above a centered
 * name. setItems swaps the array and redraws every row. Binding reads "name", "icon" and "url"
 * with optString, so a missing key gives an empty string. Glide loads the icon, and a tap starts
 * an ACTION_VIEW intent for that row's url.
 */
package com.velverel.livevideochat.trendingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The grid of trending apps from the server's "Trending_Apps" array: each entry's icon and name;
 * a tap opens its url.
 */
public class GetStartedAdapter extends RecyclerView.Adapter<GetStartedAdapter.ViewHolder> {

    private final Context context;
    private JSONArray items;

    public GetStartedAdapter(Context context) {
        this.context = context;
    }

    /**
     * notifyDataSetChanged rebinds all rows, since the old and new arrays are not compared.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 64 dp to pixels; at density 2.0 the icon is 128 by 128 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        layout.addView(name);
        return new ViewHolder(layout, icon, name);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // optJSONObject gives null for a non-object entry, and the row is then left unbound, so a
        // recycled view keeps whatever it showed before.
        JSONObject item = items.optJSONObject(position);
        if (item == null) {
            return;
        }
        holder.name.setText(item.optString("name"));
        Glide.with(context).load(item.optString("icon")).into(holder.icon);
        // The url is captured per bind, so a recycled row's listener always opens the url of the
        // item it shows now.
        final String url = item.optString("url");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setItems is called the array is null, and the list shows no rows.
        return items == null ? 0 : items.length();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
