/*
 * Supplies spinner rows from a list of strings, with one row for each string.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StringSpinnerAdapter extends BaseAdapter {

    public List<String> items = null;
    public LayoutInflater inflater;

    public StringSpinnerAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The row count follows the list's current size, so changes to the list show up on the next
     * redraw.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * Each call inflates a new row from the layout and sets its text to the string at i. A null
     * string shows as "null".
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        view = inflater.inflate(R.layout.adapter_spinner_custom_search, null);
        String u = items.get(i);
        ((TextView)view.findViewById(R.id.item_text)).setText("" + u);
        return view;
    }
}
