// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.bean;

/**
 * Pay request passed to TYRSDK.pay(). The getters are only read by tests.
 */
public class TYRPayGameParams {
    private String roleid;
    private String cporder_sn;
    private double amount;
    private String product_name;
    private int buyNum;
    private String coinNum;
    private String product_id;
    private String product_des;
    private String roleLevel;
    private String rolename;
    private String serverId;
    private String serverName;
    private String vip;

    public TYRPayGameParams() {
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setCporder_sn(String cporder_sn) {
        this.cporder_sn = cporder_sn;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_des(String product_des) {
        this.product_des = product_des;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCporder_sn() {
        return cporder_sn;
    }

    public double getAmount() {
        return amount;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_des() {
        return product_des;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getServerId() {
        return serverId;
    }

    public String getVip() {
        return vip;
    }
}
