// Replacement for badabing.lib's MoreAppsAdapter: the more-apps rows, each the default icon with
// the app's title and description in the colours that are set.
package badabing.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import badabing.lib.model.MoreAppsModel;

import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter {
    private final Context context;
    private final int defaultIcon;
    private ArrayList<MoreAppsModel> list;
    private int colorTitle;
    private int colorDescription;

    public MoreAppsAdapter(Context context, ArrayList<MoreAppsModel> list, int defaultIcon) {
        this.context = context;
        this.list = list;
        this.defaultIcon = defaultIcon;
    }

    public void setColorTitle(int color) {
        colorTitle = color;
    }

    public void setColorDescription(int color) {
        colorDescription = color;
    }

    public void updateList(ArrayList<MoreAppsModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MoreAppsModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(defaultIcon);
        row.addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(getItem(position).getTitle(), colorTitle));
        texts.addView(text(getItem(position).getDescription(), colorDescription));
        row.addView(texts);
        return row;
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        return view;
    }
}
