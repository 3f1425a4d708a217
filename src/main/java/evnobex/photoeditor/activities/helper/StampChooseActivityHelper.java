package evnobex.photoeditor.activities.helper;

import evnobex.photoeditor.R;
import evnobex.photoeditor.activities.StampChooseActivity;
import evnobex.photoeditor.custom.ImageViewNameMap;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fills StampChooseActivity: one tab per stamp set (each folder under assets/stamps, then the
 * colours of R.array.stamp_colors) and, for the tapped tab, rows of up to five stamps. Each view
 * is named after what it shows: a set, an asset path, or a colour starting with "#".
 */
public class StampChooseActivityHelper {
    static final String STAMP_FOLDER = "stamps";
    static final String COLOR_SET = "colors";
    static final int[] ROW_IDS = {R.id.stamp_view_row1, R.id.stamp_view_row2, R.id.stamp_view_row3,
            R.id.stamp_view_row4, R.id.stamp_view_row5};

    private StampChooseActivity mActivity;

    public StampChooseActivityHelper(StampChooseActivity activity) {
        mActivity = activity;
    }

    /**
     * Puts one tab per set into the tab row, each showing the set's first stamp.
     */
    public void inflateView() {
        LinearLayout tabs = mActivity.getStampTab();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        String[] sets = getSets();
        for (String set : sets) {
            ImageViewNameMap tab = (ImageViewNameMap) inflater.inflate(R.layout.stamp_tab_item, tabs, false);
            tab.setName(set);
            showName(tab, getNames(set)[0]);
            tab.setOnClickListener(mActivity);
            tabs.addView(tab);
        }
    }

    /**
     * Adds the tapped set's stamps to the list in rows of up to five; the last row keeps only the
     * places it fills.
     */
    public void switchStampTab(View view) {
        mActivity.showprogressbar();
        LinearLayout list = mActivity.getStampList();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        String[] names = getNames(((ImageViewNameMap) view).getName());
        LinearLayout row = null;
        for (int i = 0; i < names.length; i++) {
            if (i % ROW_IDS.length == 0) {
                row = (LinearLayout) inflater.inflate(R.layout.stamp_row, list, false);
                list.addView(row);
            }
            ImageViewNameMap stamp = row.findViewById(ROW_IDS[i % ROW_IDS.length]);
            stamp.setName(names[i]);
            showName(stamp, names[i]);
            stamp.setOnClickListener(mActivity);
        }
        if (names.length % ROW_IDS.length != 0) {
            for (int i = names.length % ROW_IDS.length; i < ROW_IDS.length; i++) {
                row.removeView(row.findViewById(ROW_IDS[i]));
            }
        }
        mActivity.hideprogressbar();
    }

    public static int convertNameToColor(String name) {
        return Color.parseColor(name);
    }

    private String[] getSets() {
        // Android lists the folders ("shapes"), Robolectric the files under them
        // ("shapes/shape1.png"): the first part of each name is the set.
        ArrayList<String> sets = new ArrayList<>();
        for (String name : list(STAMP_FOLDER)) {
            String set = STAMP_FOLDER + "/" + name.split("/")[0];
            if (!sets.contains(set)) {
                sets.add(set);
            }
        }
        sets.add(COLOR_SET);
        return sets.toArray(new String[0]);
    }

    private String[] getNames(String set) {
        if (set.equals(COLOR_SET)) {
            return mActivity.getResources().getStringArray(R.array.stamp_colors);
        }
        String[] files = list(set);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = set + "/" + files[i];
        }
        return names;
    }

    private String[] list(String folder) {
        try {
            return mActivity.getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    private void showName(ImageViewNameMap view, String name) {
        if (name.startsWith("#")) {
            view.setImageDrawable(new ColorDrawable(convertNameToColor(name)));
        } else {
            try {
                InputStream istr = mActivity.getAssets().open(name);
                view.setImageBitmap(BitmapFactory.decodeStream(istr));
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
