/*
 * Describes one selectable room type entry with an id, a value, a name, an order, a type code, a
 * type name and two Boolean flags. It supplies its name to the picker wheel library through
 * getPickerViewText. Every field is a wrapper type, so any field left unset reads back as null.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;

//具体房间类型
public class PianoRoomType implements IPickerViewData {
    /**
     * Boolean rather than boolean, so it can be null; unboxing a null here into a primitive throws
     * NullPointerException.
     */
    private Boolean isdefault;
    private Boolean isvoicedev;
    private Integer paramId;
    private Integer paramValue;
    private String paramname;
    private Integer paramorder;
    private Integer paramtype;
    private String paramtypename;

    public Boolean getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(Boolean isdefault) {
        this.isdefault = isdefault;
    }

    public Boolean getIsvoicedev() {
        return isvoicedev;
    }

    public void setIsvoicedev(Boolean isvoicedev) {
        this.isvoicedev = isvoicedev;
    }

    public Integer getParamId() {
        return paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public Integer getParamValue() {
        return paramValue;
    }

    public void setParamValue(Integer paramValue) {
        this.paramValue = paramValue;
    }

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public Integer getParamorder() {
        return paramorder;
    }

    public void setParamorder(Integer paramorder) {
        this.paramorder = paramorder;
    }

    public Integer getParamtype() {
        return paramtype;
    }

    public void setParamtype(Integer paramtype) {
        this.paramtype = paramtype;
    }

    public String getParamtypename() {
        return paramtypename;
    }

    public void setParamtypename(String paramtypename) {
        this.paramtypename = paramtypename;
    }

    /**
     * The picker shows paramname for this entry; if it was never set, this returns null.
     */
    @Override
    public String getPickerViewText() {
        return this.paramname;
    }
}
