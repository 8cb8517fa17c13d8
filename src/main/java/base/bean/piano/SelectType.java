/*
 * Carries one option for a selection picker with the same eight fields as PianoRoomType, but
 * annotated so Gson maps JSON keys to them. The picker text is paramname. Every field is a wrapper
 * type, so a value absent from the JSON reads back as null instead of a primitive default.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

public class SelectType implements IPickerViewData {
    @SerializedName("isdefault")
    private Boolean isdefault;
    @SerializedName("isvoicedev")
    private Boolean isvoicedev;
    @SerializedName("paramId")
    private Integer paramId;
    @SerializedName("paramValue")
    private Integer paramValue;
    @SerializedName("paramname")
    private String paramname;
    @SerializedName("paramorder")
    private Integer paramorder;
    @SerializedName("paramtype")
    private Integer paramtype;
    @SerializedName("paramtypename")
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
     * Returns paramname as the text shown in the picker wheel; a name missing from the JSON comes
     * back as null unchanged.
     */
    @Override
    public String getPickerViewText() {
        return this.paramname;
    }


}
