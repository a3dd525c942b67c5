package com.renmeza.earphonesetup.model;

/**
 * The account as the server sends and receives it (Gson maps the field names to the JSON keys).
 * The nickname is kept in userName: the social logins fill it from the platform nickname and
 * UserInfoActivity saves its nickname field there. The String getters return "" rather than null.
 */
public class UserInfo {
    private int userId;
    private String account;
    private String password;
    private String phone;
    private String email;
    private String userName;
    private String realName;
    private String avatar;
    private String gender;
    private String remarks;
    private String province;
    private String city;
    private String address;
    private String unionId;
    private int cId;
    private int nId;

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return nonNull(account);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return nonNull(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return nonNull(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickeName() {
        return getUserName();
    }

    public String getUserName() {
        return nonNull(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return nonNull(realName);
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return nonNull(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * UserInfoActivity keeps the birthday here.
     */
    public String getRemarks() {
        return nonNull(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getProvince() {
        return nonNull(province);
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return nonNull(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return nonNull(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * The account channel: 0 phone or e-mail, 1 WeChat, 3 Weibo, 4 Facebook.
     */
    public void setcId(int cId) {
        this.cId = cId;
    }

    /**
     * The country calling code, such as 86.
     */
    public void setnId(int nId) {
        this.nId = nId;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
