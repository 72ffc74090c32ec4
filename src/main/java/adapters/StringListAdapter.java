package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.velverel.randomvideo.livevideochat.R;

import elratec.PrefsHelper;

import java.util.List;

/**
 * Lists the ages of UserAgeActivity. The row at the position stored under "age" is drawn as
 * selected, so a click that stores a new position and refreshes the list moves the highlight.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row keeps the last background it was given, so the background is set on every
        // call, not only for the selected row.
        View row = super.getView(position, convertView, parent);
        // With nothing stored under "age", the default 0 marks the first row as selected.
        boolean selected = position == PrefsHelper.getInt(getContext(), "age", 0);
        row.setBackgroundResource(selected ? R.drawable.select_room_bg_select : R.drawable.select_room_bg);
        return row;
    }
}
