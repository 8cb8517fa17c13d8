// Stand-in for the unserved CitySelect (com.cretin.tools.cityselect): only the members this app calls.
package com.cretin.tools.cityselect.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cretin.tools.cityselect.callback.OnCitySelectListener;
import com.cretin.tools.cityselect.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A search box with a cancel button, the current city and the list of all cities; typing filters
 * the list by name. Choosing a city or cancelling is reported to the OnCitySelectListener.
 */
public class CitySelectView extends LinearLayout {
    private final EditText search;
    private final TextView current;
    private final ListView list;
    private final List<CityModel> allCities = new ArrayList<>();
    private final List<CityModel> shown = new ArrayList<>();
    private OnCitySelectListener listener;

    public CitySelectView(Context context) {
        this(context, null);
    }

    public CitySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        search = new EditText(context);
        search.setSingleLine();
        bar.addView(search, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(pad, pad / 2, 0, pad / 2);
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.onSelectCancel();
        });
        bar.addView(cancel);
        addView(bar);
        current = new TextView(context);
        current.setPadding(pad, pad / 2, pad, pad / 2);
        current.setVisibility(GONE);
        addView(current);
        list = new ListView(context);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setOnItemClickListener((parent, view, position, id) -> select(shown.get(position)));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
    }

    private void select(CityModel city) {
        if (listener != null) listener.onCitySelect(city);
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    public void setSearchTips(String tips) {
        search.setHint(tips);
    }

    /** Shows all cities and the current city (may be null); the app has no hot cities to show. */
    public void bindData(List<CityModel> all, List<CityModel> hotCities, final CityModel currentCity) {
        // hotCities is ignored in this stub, while CitySelect shows hot cities above the full
        // list. The cities are listed in the given order, with no letter grouping or side index.
        allCities.clear();
        if (all != null) allCities.addAll(all);
        current.setVisibility(currentCity == null ? GONE : VISIBLE);
        if (currentCity != null) {
            current.setText("当前定位：" + currentCity.getCityName());
            current.setOnClickListener(v -> select(currentCity));
        }
        filter(search.getText().toString().trim());
    }

    private void filter(String text) {
        shown.clear();
        List<String> names = new ArrayList<>();
        for (CityModel city : allCities) {
            if (text.isEmpty() || (city.getCityName() != null && city.getCityName().contains(text))) {
                shown.add(city);
                names.add(city.getCityName());
            }
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
