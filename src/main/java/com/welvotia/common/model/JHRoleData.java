/*
 * Game role snapshot whose toString serialises every field to a JSON string. Text values such as
 * level, VIP level and balance are Strings. Profession, power, party and party role ids are ints
 * that default to 0, so an unset id cannot be told apart from a real 0. Several fields have
 * setters only, and toString is the only code here that reads them.
 */
package com.welvotia.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏角色数据（注意 Servce 拼写沿用调用方）
 */
public class JHRoleData {
    private String roleId;//角色id
    private String roleName;//角色名
    private String roleLevel;//角色等级
    private String servceId;//区服id
    private String servceName;//区服名
    private String vipLevel;//vip等级
    /**
     * Balance is kept as a String; no number format is enforced.
     */
    private String userMoney;//余额
    private String roleCTime;//角色创建时间
    private String gender;//性别
    private int professionid;//职业id
    private String profession;//职业
    private int power;//战力
    private int partyid;//帮派id
    private String partyname;//帮派名
    private int partyroleid;//帮派职位id
    private String partyrolename;//帮派职位
    /**
     * Cumulative top-up is held as text, unlike the int power and ids.
     */
    private String pay_total;//累计充值
    private String roleLevelMTime;//角色升级时间
    private String task_id;//任务id
    private String task_name;//任务名
    private String status;//任务状态
    private String honor_id;//称号id
    private String honor_name;//称号

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setServceId(String servceId) {
        this.servceId = servceId;
    }

    public String getServceId() {
        return servceId;
    }

    public void setServceName(String servceName) {
        this.servceName = servceName;
    }

    public String getServceName() {
        return servceName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getPower() {
        return power;
    }

    public void setPartyid(int partyid) {
        this.partyid = partyid;
    }

    public int getPartyid() {
        return partyid;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyroleid(int partyroleid) {
        this.partyroleid = partyroleid;
    }

    public void setPartyrolename(String partyrolename) {
        this.partyrolename = partyrolename;
    }

    public void setPay_total(String pay_total) {
        this.pay_total = pay_total;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHonor_id(String honor_id) {
        this.honor_id = honor_id;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    @Override
    public String toString() {
        // Builds a JSON object whose keys are the field names as spelled here, e.g. "servceId"
        // rather than "serverId".
        JSONObject json = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so any String field that was never
            // set is missing from the output rather than written as null.
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("servceId", servceId);
            json.put("servceName", servceName);
            json.put("vipLevel", vipLevel);
            json.put("userMoney", userMoney);
            json.put("roleCTime", roleCTime);
            json.put("gender", gender);
            // Int fields are always written, as 0 when never set.
            json.put("professionid", professionid);
            json.put("profession", profession);
            json.put("power", power);
            json.put("partyid", partyid);
            json.put("partyname", partyname);
            json.put("partyroleid", partyroleid);
            json.put("partyrolename", partyrolename);
            json.put("pay_total", pay_total);
            json.put("roleLevelMTime", roleLevelMTime);
            json.put("task_id", task_id);
            json.put("task_name", task_name);
            json.put("status", status);
            json.put("honor_id", honor_id);
            json.put("honor_name", honor_name);
        } catch (JSONException e) {
            // If a put throws, the keys added before it stay and the partial object is still
            // returned below.
            e.printStackTrace();
        }
        // Compact JSON in insertion order: a role with only roleId "9" set gives
        // {"roleId":"9","professionid":0,"power":0,"partyid":0,"partyroleid":0}.
        return json.toString();
    }
}
