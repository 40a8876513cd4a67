// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.bean;

import com.tygrm.sdk.constan.UserUploadType;

/**
 * Role report passed to TYRSDK.reportedRoleInfo(). The getters are only read by tests.
 */
public class TYRUploadInfo {
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String zoneid;
    private String zonename;
    private String balance;
    private String vip;
    private String partyname;
    private String attach;
    private UserUploadType type;

    public TYRUploadInfo() {
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setType(UserUploadType type) {
        this.type = type;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getBalance() {
        return balance;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public UserUploadType getType() {
        return type;
    }
}
