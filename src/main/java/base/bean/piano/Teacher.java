/*
 * Holds one record decoded from JSON by Gson, plus a list of nested member records, and supplies a
 * single label to a picker view. Gson fills each field by the key in its @SerializedName
 * annotation through the implicit no-argument constructor, so a key missing from the JSON leaves
 * the Java default: null for objects, 0 for int, false for boolean. Only getPickerViewText reads
 * the data for display, and it uses professionname alone. The nested ListMemberDTO has no
 * behaviour of its own beyond plain accessors. No method checks, converts or links values, so
 * whatever Gson or a setter stores is what every getter returns.
 */
package base.bean.piano;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @文件名：Teacher
 * @类的作用： 职称
 */
public class Teacher implements IPickerViewData {

    /**
     * Each annotation repeats its field name as the JSON key, so a field can be renamed freely,
     * but changing the quoted string changes which key fills it.
     */
    @SerializedName("collageId") private String collageId;
    /**
     * Stays false when the key is absent, so a missing flag cannot be told apart from an explicit
     * false.
     */
    @SerializedName("isdel") private boolean isdel;
    /**
     * Only stored here; nothing in this class sorts by it, and a JSON value that is not a whole
     * number makes Gson fail the whole parse rather than round it.
     */
    @SerializedName("ordernum") private int ordernum;
    @SerializedName("professionId") private String professionId;
    @SerializedName("professionname") private String professionname;
    @SerializedName("schId") private String schId;
    /**
     * Same key name as the member-level totaltime below, but the two are separate fields and no
     * code derives one from the other.
     */
    @SerializedName("totaltime") private int totaltime;
    /**
     * Null when the key is absent or JSON null, so callers must check before iterating; an empty
     * JSON array gives an empty list instead.
     */
    @SerializedName("listMember") private List<ListMemberDTO> listMember;

    public String getCollageId() {
        return collageId;
    }

    public void setCollageId(String collageId) {
        this.collageId = collageId;
    }

    /**
     * The accessor name doubles the prefix because the field itself already starts with "is";
     * renaming it changes the method name that callers use.
     */
    public boolean isIsdel() {
        return isdel;
    }

    public void setIsdel(boolean isdel) {
        this.isdel = isdel;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfessionname() {
        return professionname;
    }

    public void setProfessionname(String professionname) {
        this.professionname = professionname;
    }

    public String getSchId() {
        return schId;
    }

    public void setSchId(String schId) {
        this.schId = schId;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * object's contents.
     */
    public List<ListMemberDTO> getListMember() {
        return listMember;
    }

    /**
     * Keeps the caller's reference without copying, so later changes the caller makes to that list
     * show through getListMember.
     */
    public void setListMember(List<ListMemberDTO> listMember) {
        this.listMember = listMember;
    }

    /**
     * The picker shows exactly this string; changing professionname through its setter changes the
     * label, no other field affects it, and a null name is returned as null.
     */
    @Override public String getPickerViewText() {
        return professionname;
    }

    /**
     * Declared static, so it needs no enclosing Teacher instance, which lets Gson create each
     * element of the listMember array on its own.
     */
    public static class ListMemberDTO {

        /**
         * Per-member fields again map one JSON key each by the annotated name; absent keys leave
         * null, 0 or false exactly as in the outer class.
         */
        @SerializedName("address") private String address;
        /**
         * An int id sits beside the string bedcode below; nothing here keeps the pair consistent,
         * so each is whatever the JSON held.
         */
        @SerializedName("bedId") private int bedId;
        @SerializedName("bedcode") private String bedcode;
        @SerializedName("behavioralScore") private int behavioralScore;
        /**
         * Typed as Object, so Gson picks the runtime type from the JSON token: a string becomes
         * String, a number becomes Double, an object becomes a map, and null stays null.
         */
        @SerializedName("birthday") private Object birthday;
        @SerializedName("cardmark") private int cardmark;
        @SerializedName("classId") private String classId;
        @SerializedName("classname") private String classname;
        /**
         * Plain int copy of the JSON value; no check restricts it to a known range.
         */
        @SerializedName("clearmodeId") private int clearmodeId;
        @SerializedName("collageId") private String collageId;
        @SerializedName("degreesId") private int degreesId;
        @SerializedName("dormId") private int dormId;
        @SerializedName("dormcode") private String dormcode;
        @SerializedName("email") private String email;
        @SerializedName("emergercyperson") private String emergercyperson;
        @SerializedName("emergercyphone") private String emergercyphone;
        @SerializedName("gradename") private String gradename;
        @SerializedName("groupId") private int groupId;
        @SerializedName("groupname") private String groupname;
        @SerializedName("headimg") private String headimg;
        @SerializedName("idcardcode") private String idcardcode;
        @SerializedName("idcardtypeId") private int idcardtypeId;
        @SerializedName("initialvalue") private int initialvalue;
        /**
         * Defaults to false when the key is missing, the same as an explicit false.
         */
        @SerializedName("isattend") private boolean isattend;
        @SerializedName("isdel") private boolean isdel;
        @SerializedName("lastloginip") private String lastloginip;
        /**
         * Same Object typing as birthday, so its runtime class also depends on how the JSON
         * encodes it.
         */
        @SerializedName("lastlogintime") private Object lastlogintime;
        @SerializedName("logname") private String logname;
        @SerializedName("markid") private int markid;
        /**
         * String id, unlike the int ids around it; comparisons elsewhere must use equals rather
         * than ==.
         */
        @SerializedName("memberId") private String memberId;
        @SerializedName("membercode") private String membercode;
        @SerializedName("membername") private String membername;
        @SerializedName("memberpwd") private String memberpwd;
        @SerializedName("memberpwdstatus") private int memberpwdstatus;
        @SerializedName("memberstatustypeId") private int memberstatustypeId;
        @SerializedName("memberstatustypename") private String memberstatustypename;
        @SerializedName("membertypeId") private int membertypeId;
        @SerializedName("nationId") private int nationId;
        @SerializedName("nativeId") private int nativeId;
        @SerializedName("openid") private String openid;
        @SerializedName("phone") private String phone;
        @SerializedName("pnroomtype") private String pnroomtype;
        @SerializedName("pnroomtypeId") private int pnroomtypeId;
        @SerializedName("professionId") private String professionId;
        /**
         * Three parallel id and name slots exist, one unsuffixed plus suffixes 1 and 2; no code
         * pairs an id with its name or requires any of them to be filled.
         */
        @SerializedName("professionId1") private String professionId1;
        @SerializedName("professionId2") private String professionId2;
        @SerializedName("professionname") private String professionname;
        @SerializedName("professionname1") private String professionname1;
        @SerializedName("professionname2") private String professionname2;
        @SerializedName("schId") private String schId;
        @SerializedName("sex") private String sex;
        /**
         * The key is spelled the same way as the field, so correcting the spelling in the
         * annotation alone would stop the value from being read.
         */
        @SerializedName("tearcherId") private String tearcherId;
        @SerializedName("tearchername") private String tearchername;
        @SerializedName("totaltime") private int totaltime;
        /**
         * Plain int with default 0 when absent; nothing here interprets its value.
         */
        @SerializedName("untrust") private int untrust;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getBedId() {
            return bedId;
        }

        public void setBedId(int bedId) {
            this.bedId = bedId;
        }

        public String getBedcode() {
            return bedcode;
        }

        public void setBedcode(String bedcode) {
            this.bedcode = bedcode;
        }

        public int getBehavioralScore() {
            return behavioralScore;
        }

        public void setBehavioralScore(int behavioralScore) {
            this.behavioralScore = behavioralScore;
        }

        /**
         * Callers must check the runtime type before casting, because the object Gson builds
         * depends on the JSON token.
         */
        public Object getBirthday() {
            return birthday;
        }

        /**
         * Accepts any object, so a value set here may have a different class from what Gson would
         * produce for the same field.
         */
        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public int getCardmark() {
            return cardmark;
        }

        public void setCardmark(int cardmark) {
            this.cardmark = cardmark;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public int getClearmodeId() {
            return clearmodeId;
        }

        public void setClearmodeId(int clearmodeId) {
            this.clearmodeId = clearmodeId;
        }

        public String getCollageId() {
            return collageId;
        }

        public void setCollageId(String collageId) {
            this.collageId = collageId;
        }

        public int getDegreesId() {
            return degreesId;
        }

        public void setDegreesId(int degreesId) {
            this.degreesId = degreesId;
        }

        public int getDormId() {
            return dormId;
        }

        public void setDormId(int dormId) {
            this.dormId = dormId;
        }

        public String getDormcode() {
            return dormcode;
        }

        public void setDormcode(String dormcode) {
            this.dormcode = dormcode;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmergercyperson() {
            return emergercyperson;
        }

        public void setEmergercyperson(String emergercyperson) {
            this.emergercyperson = emergercyperson;
        }

        public String getEmergercyphone() {
            return emergercyphone;
        }

        public void setEmergercyphone(String emergercyphone) {
            this.emergercyphone = emergercyphone;
        }

        public String getGradename() {
            return gradename;
        }

        public void setGradename(String gradename) {
            this.gradename = gradename;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getIdcardcode() {
            return idcardcode;
        }

        public void setIdcardcode(String idcardcode) {
            this.idcardcode = idcardcode;
        }

        public int getIdcardtypeId() {
            return idcardtypeId;
        }

        public void setIdcardtypeId(int idcardtypeId) {
            this.idcardtypeId = idcardtypeId;
        }

        public int getInitialvalue() {
            return initialvalue;
        }

        public void setInitialvalue(int initialvalue) {
            this.initialvalue = initialvalue;
        }

        /**
         * Doubled prefix again because the field name begins with "is".
         */
        public boolean isIsattend() {
            return isattend;
        }

        public void setIsattend(boolean isattend) {
            this.isattend = isattend;
        }

        /**
         * Separate from the outer Teacher flag of the same key; setting one never changes the
         * other.
         */
        public boolean isIsdel() {
            return isdel;
        }

        public void setIsdel(boolean isdel) {
            this.isdel = isdel;
        }

        public String getLastloginip() {
            return lastloginip;
        }

        public void setLastloginip(String lastloginip) {
            this.lastloginip = lastloginip;
        }

        /**
         * Returns whatever Gson or the setter stored, with no parsing into a time type.
         */
        public Object getLastlogintime() {
            return lastlogintime;
        }

        public void setLastlogintime(Object lastlogintime) {
            this.lastlogintime = lastlogintime;
        }

        public String getLogname() {
            return logname;
        }

        public void setLogname(String logname) {
            this.logname = logname;
        }

        public int getMarkid() {
            return markid;
        }

        public void setMarkid(int markid) {
            this.markid = markid;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMembercode() {
            return membercode;
        }

        public void setMembercode(String membercode) {
            this.membercode = membercode;
        }

        public String getMembername() {
            return membername;
        }

        public void setMembername(String membername) {
            this.membername = membername;
        }

        /**
         * Returns the stored string as decoded, with no transformation.
         */
        public String getMemberpwd() {
            return memberpwd;
        }

        public void setMemberpwd(String memberpwd) {
            this.memberpwd = memberpwd;
        }

        public int getMemberpwdstatus() {
            return memberpwdstatus;
        }

        public void setMemberpwdstatus(int memberpwdstatus) {
            this.memberpwdstatus = memberpwdstatus;
        }

        public int getMemberstatustypeId() {
            return memberstatustypeId;
        }

        public void setMemberstatustypeId(int memberstatustypeId) {
            this.memberstatustypeId = memberstatustypeId;
        }

        public String getMemberstatustypename() {
            return memberstatustypename;
        }

        public void setMemberstatustypename(String memberstatustypename) {
            this.memberstatustypename = memberstatustypename;
        }

        public int getMembertypeId() {
            return membertypeId;
        }

        public void setMembertypeId(int membertypeId) {
            this.membertypeId = membertypeId;
        }

        public int getNationId() {
            return nationId;
        }

        public void setNationId(int nationId) {
            this.nationId = nationId;
        }

        public int getNativeId() {
            return nativeId;
        }

        public void setNativeId(int nativeId) {
            this.nativeId = nativeId;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPnroomtype() {
            return pnroomtype;
        }

        public void setPnroomtype(String pnroomtype) {
            this.pnroomtype = pnroomtype;
        }

        public int getPnroomtypeId() {
            return pnroomtypeId;
        }

        public void setPnroomtypeId(int pnroomtypeId) {
            this.pnroomtypeId = pnroomtypeId;
        }

        public String getProfessionId() {
            return professionId;
        }

        public void setProfessionId(String professionId) {
            this.professionId = professionId;
        }

        /**
         * Returns the second slot independently of professionId and professionId2.
         */
        public String getProfessionId1() {
            return professionId1;
        }

        public void setProfessionId1(String professionId1) {
            this.professionId1 = professionId1;
        }

        public String getProfessionId2() {
            return professionId2;
        }

        public void setProfessionId2(String professionId2) {
            this.professionId2 = professionId2;
        }

        /**
         * Member-level name; only the outer class's professionname feeds the picker label, not
         * this one.
         */
        public String getProfessionname() {
            return professionname;
        }

        public void setProfessionname(String professionname) {
            this.professionname = professionname;
        }

        public String getProfessionname1() {
            return professionname1;
        }

        public void setProfessionname1(String professionname1) {
            this.professionname1 = professionname1;
        }

        public String getProfessionname2() {
            return professionname2;
        }

        public void setProfessionname2(String professionname2) {
            this.professionname2 = professionname2;
        }

        public String getSchId() {
            return schId;
        }

        public void setSchId(String schId) {
            this.schId = schId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        /**
         * Accessor names follow the field spelling, so callers use getTearcherId exactly.
         */
        public String getTearcherId() {
            return tearcherId;
        }

        public void setTearcherId(String tearcherId) {
            this.tearcherId = tearcherId;
        }

        public String getTearchername() {
            return tearchername;
        }

        public void setTearchername(String tearchername) {
            this.tearchername = tearchername;
        }

        /**
         * Member-level total, independent of the outer Teacher totaltime.
         */
        public int getTotaltime() {
            return totaltime;
        }

        public void setTotaltime(int totaltime) {
            this.totaltime = totaltime;
        }

        /**
         * Returns 0 when the JSON omitted the key.
         */
        public int getUntrust() {
            return untrust;
        }

        /**
         * Stores the value as given; no range is enforced.
         */
        public void setUntrust(int untrust) {
            this.untrust = untrust;
        }
    }
}
