// Stand-in for the unserved Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/** One wheel of items, or two linked wheels (the second lists the children of the item chosen in the first). */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        wheels.removeAllViews();
        wheel1 = addWheel(null);
        setItems(wheel1, texts(options1Items));
        wheel1.setValue(Math.max(0, Math.min(options.option1, options1Items.size() - 1)));
        wheel2 = null;
        if (options2Items != null) {
            wheel2 = addWheel(null);
            fillSecond();
        }
        NumberPicker.OnValueChangeListener changed = (picker, oldVal, newVal) -> {
            if (picker == wheel1 && wheel2 != null) fillSecond();
            if (options.optionsSelectChangeListener != null) {
                options.optionsSelectChangeListener.onOptionsSelectChanged(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0);
            }
        };
        wheel1.setOnValueChangedListener(changed);
        if (wheel2 != null) wheel2.setOnValueChangedListener(changed);
    }

    private void fillSecond() {
        int first = wheel1.getValue();
        setItems(wheel2, texts(first < options2Items.size() ? options2Items.get(first) : null));
        wheel2.setValue(0);
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    protected void returnData(View submit) {
        if (options.optionsSelectListener != null && options1Items != null && !options1Items.isEmpty()) {
            // At most two wheels exist and the third position is always reported as 0.
            // Android-PickerView supports a third linked wheel.
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, submit);
        }
    }
}
