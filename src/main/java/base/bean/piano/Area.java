/*
 * Tree node for area pickers. Each area has an id, a name that the picker shows, and a list of
 * child areas for the next picker level.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域（可有下级区域）
 */
public class Area implements IPickerViewData {

    private int areaId;
    private String areaname;
    private String areamemo;
    /**
     * Starts empty, not null, so walking the children needs no null check unless setChlidren puts
     * in null. The getter returns this same list, not a copy.
     */
    private List<Area> chlidren = new ArrayList<>();

    public Area() {
    }

    public Area(int areaId, String areaname) {
        this.areaId = areaId;
        this.areaname = areaname;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getAreamemo() {
        return areamemo;
    }

    public void setAreamemo(String areamemo) {
        this.areamemo = areamemo;
    }

    public List<Area> getChlidren() {
        return chlidren;
    }

    public void setChlidren(List<Area> chlidren) {
        this.chlidren = chlidren;
    }

    @Override
    public String getPickerViewText() {
        return areaname;
    }
}
