/*
 * Shows log lines in a vertical RecyclerView whose inline adapter reads straight from the lines
 * list. Each log call posts its work to the view's UI thread. There it appends a prefixed line,
 * reports the insertion and scrolls to the new last row, so the list only changes on the thread
 * that draws it.
 */
package com.velverel.uikit.logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of log lines, one TextView each, newest last. The log methods may be called from any
 * thread.
 */
public class LoggerRecyclerView extends RecyclerView {
    /**
     * Changed only inside post, so adds and adapter reads stay on the same thread.
     */
    private final List<String> lines = new ArrayList<>();

    public LoggerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The empty body is needed because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(lines.get(position));
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        });
    }

    public void logInfo(String message) {
        log("I", message);
    }

    public void logDebug(String message) {
        log("D", message);
    }

    public void logError(String message) {
        log("E", message);
    }

    /**
     * For example, logError("x") adds "E: x"; notifyItemInserted at size - 1 points at the row
     * just added.
     */
    private void log(String level, String message) {
        post(() -> {
            lines.add(level + ": " + message);
            getAdapter().notifyItemInserted(lines.size() - 1);
            scrollToPosition(lines.size() - 1);
        });
    }
}
