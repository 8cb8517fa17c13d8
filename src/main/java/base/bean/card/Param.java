/*
 * Mutable id/name pair used as a picker entry. The picker shows getPickerViewText, which returns
 * name, and the id stays with the selected item.
 */
package base.bean.card;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 宿舍选择项（区域/楼寓/楼层/房间）
 */
public class Param implements IPickerViewData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
