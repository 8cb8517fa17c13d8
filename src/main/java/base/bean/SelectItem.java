/*
 * Immutable name/value pair for picker lists. getPickerViewText returns the name, so the picker
 * shows name while callers read value from the chosen item.
 */
package base.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 选择框中的一项：显示名称 + 取值
 */
public class SelectItem implements IPickerViewData {

    private String name;
    private String value;

    public SelectItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
