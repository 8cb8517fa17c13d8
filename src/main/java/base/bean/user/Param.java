/*
 * Generic picker option with two id schemes, a numeric paramId and a text id, plus a flag that
 * marks the default choice. The picker shows paramname, so an item filled only with id and label
 * returns null from getPickerViewText.
 */
package base.bean.user;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 通用选择参数（类型、状态、人员等）
 */
public class Param implements IPickerViewData {

    private boolean isdefault;
    private int paramId;
    private String paramname;
    private String id;
    private String label;

    public Param() {
    }

    /**
     * Builds a numeric option; id and label stay null.
     */
    public Param(boolean isdefault, int paramId, String paramname) {
        this.isdefault = isdefault;
        this.paramId = paramId;
        this.paramname = paramname;
    }

    /**
     * getIsdefault and isIsdefault both return the same flag.
     */
    public boolean getIsdefault() {
        return isdefault;
    }

    public boolean isIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

    public int getParamId() {
        return paramId;
    }

    public void setParamId(int paramId) {
        this.paramId = paramId;
    }

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getPickerViewText() {
        return paramname;
    }
}
