/*
 * Serializable profile of one tenant member, with code, name, class, contact and status data. Only
 * sex, phone, address, status type id and birthday have setters, so these can be edited locally
 * while the rest keep the values they were filled with. Being Serializable lets the whole profile
 * pass through Java serialization.
 */
package base.bean.user;

import java.io.Serializable;

/**
 * 租户系统中的成员（学生/教师）
 */
public class User implements Serializable {

    private String memberId;
    private String membercode;
    private String membername;
    private String classname;
    private String sex;
    private String phone;
    private String address;
    private String professionname1;
    private String professionname2;
    /**
     * The status id has a setter but the status name next to it does not, so changing the id
     * leaves memberstatustypename unchanged.
     */
    private int memberstatustypeId;
    private String memberstatustypename;
    private String paymentPassword;
    /**
     * The birth date is kept twice, as text here and as a long in birthday; setBirthday updates
     * only the long.
     */
    private String birthDate;
    private long birthday;
    private String contactPhone;
    /**
     * Only nationName starts as an empty string; the other text fields default to null.
     */
    private String nationName = "";
    private String schName;

    public String getMemberId() {
        return memberId;
    }

    public String getMembercode() {
        return membercode;
    }

    public String getMembername() {
        return membername;
    }

    public String getClassname() {
        return classname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfessionname1() {
        return professionname1;
    }

    public String getProfessionname2() {
        return professionname2;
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

    public String getPaymentPassword() {
        return paymentPassword;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getNationName() {
        return nationName;
    }

    public String getSchName() {
        return schName;
    }
}
