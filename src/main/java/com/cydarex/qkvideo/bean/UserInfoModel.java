/*
 * An outer model that holds one nested UserInfoBean, which is null until set. The nested class
 * holds the account fields: an int ID and a long uid, creation and update times as strings, the
 * avatar, registration and last-login IP strings, the nickname, an int gender, province, city, an
 * enable string and a uuid. It has plain accessors only, with no parsing or checks.
 */
package com.cydarex.qkvideo.bean;

public class UserInfoModel {

    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Being static, it can be created and filled without an outer UserInfoModel instance.
     */
    public static class UserInfoBean {

        /**
         * ID is an int and uid is a long. They are separate fields, so code must not use one in
         * place of the other.
         */
        private int ID;
        private String CreatedAt;
        private String UpdatedAt;
        private long uid;
        private String avatar;
        private String last_ip;
        private String reg_ip;
        private String reg_time;
        private String nickName;
        /**
         * Defaults to 0 when the value is absent.
         */
        private int gender;
        private String province;
        private String city;
        /**
         * Kept as text, not a boolean, so callers have to compare the string value themselves.
         */
        private String enable;
        private String uuid;

        public String getAvatar() {
            return avatar;
        }

        public String getCity() {
            return city;
        }

        public String getCreatedAt() {
            return CreatedAt;
        }

        public String getEnable() {
            return enable;
        }

        public int getGender() {
            return gender;
        }

        public int getID() {
            return ID;
        }

        public String getLast_ip() {
            return last_ip;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProvince() {
            return province;
        }

        public String getReg_ip() {
            return reg_ip;
        }

        public String getReg_time() {
            return reg_time;
        }

        public long getUid() {
            return uid;
        }

        public String getUpdatedAt() {
            return UpdatedAt;
        }

        public String getUuid() {
            return uuid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * The assignment needs no "this." because the parameter createdAt differs from the field
         * CreatedAt only in letter case. Naming the parameter CreatedAt would turn this line into
         * a self-assignment.
         */
        public void setCreatedAt(String createdAt) {
            CreatedAt = createdAt;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public void setLast_ip(String last_ip) {
            this.last_ip = last_ip;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setReg_ip(String reg_ip) {
            this.reg_ip = reg_ip;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        /**
         * Works the same way as setCreatedAt: the lowercase parameter updatedAt is what keeps it
         * separate from the capitalized field.
         */
        public void setUpdatedAt(String updatedAt) {
            UpdatedAt = updatedAt;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
