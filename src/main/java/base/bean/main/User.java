/*
 * Keeps the logged-in user as one process-wide instance stored in XSPUtils under the key "user".
 * get loads it lazily and reloads it whenever XBase's context changes; update writes the current
 * instance back. Setters change only the object in memory, so a change is lost on the next reload
 * unless update is called after it. Both static methods are synchronized on the class, so a load
 * and a save never run at the same time.
 */
package base.bean.main;

import android.content.Context;

import com.base.XBase;
import com.base.utils.XSPUtils;

/**
 * 当前登录用户（单例），保存在 XSPUtils 中
 */
public class User {

    /**
     * Storage key in XSPUtils. Changing it means users saved under the old key are no longer
     * found.
     */
    private static final String KEY = "user";
    private static User user;
    private static Context context;//user 所属的应用：应用换了（如测试中重新启动）就重新读取

    /**
     * The text fields default to empty strings, so a User built here, which is also the fallback
     * passed to XSPUtils.get, returns "" instead of null.
     */
    private String token = "";
    private String ref_token = "";
    private String userId = "";
    private String name = "";
    private String psw = "";
    private boolean remember;
    private boolean agreement;
    private boolean wx;
    private boolean bind;
    private boolean interact;
    /**
     * Has no initializer, so getTenant returns null until a tenant is set or loaded.
     */
    private Tenant tenant;

    private String userName = "";
    private String phone = "";
    private String headImage = "";
    private String address = "";
    private int creditScore;
    private String email = "";
    private String sex = "";
    private String realname = "";
    private String professionName = "";
    private int professionId;
    private long birthday;
    private String faceImg = "";
    private String nickName = "";
    private String nationName = "";

    /**
     * Reloads when nothing is cached or when XBase.getContext returns a different object (compared
     * by reference) from the one recorded at the last load. The new User passed to XSPUtils.get is
     * the default when nothing is stored. Otherwise the cached object is returned, so all callers
     * share and change the same instance.
     */
    public static synchronized User get() {
        if (user == null || context != XBase.getContext()) {
            // Recorded before loading, so the next call compares against this context.
            context = XBase.getContext();
            user = XSPUtils.get(KEY, new User());
        }
        return user;
    }

    public static synchronized void update() {
        // Calls get first, so if the context has changed it saves a freshly loaded copy, not the
        // instance callers were holding. Otherwise it saves the shared instance with all its
        // setter changes.
        XSPUtils.put(KEY, get());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRef_token() {
        return ref_token;
    }

    public void setRef_token(String ref_token) {
        this.ref_token = ref_token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean getRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean getAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }

    public boolean isWx() {
        return wx;
    }

    public void setWx(boolean wx) {
        this.wx = wx;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    /**
     * getInteract and isInteract return the same flag, in get form and is form.
     */
    public boolean getInteract() {
        return interact;
    }

    public boolean isInteract() {
        return interact;
    }

    public void setInteract(boolean interact) {
        this.interact = interact;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNationName() {
        return nationName;
    }

    public void setNationName(String nationName) {
        this.nationName = nationName;
    }
}
