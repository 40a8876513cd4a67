/*
 * Mutable charge order that carries product, price, role and order-result fields in one object.
 * Money fields are whole fen held in an int, and no setter checks its value. orderId, time, state
 * and msg describe the placed order. Several fields, such as saleAmount, chargeMount, sociaty,
 * time, msg, channelProductId, orderSign and cut_pay, have setters but no getters, so within this
 * class only toString reads them.
 */
package com.welvotia.common.model;

/**
 * 充值订单
 */
public class JHOrder {
    /**
     * In fen: 6.00 yuan is stored as 600, and an int holds at most 2147483647 fen.
     */
    private int amount;//金额，单位：分
    /**
     * Also in fen, stored beside amount so the paid price can differ from the list price, e.g.
     * amount 600 with saleAmount 480.
     */
    private int saleAmount;//实付金额，单位：分
    private String productId;//商品id
    private String productName;//商品名
    private String callbackURL;//cp回调地址
    /**
     * Passed through untouched; this class only stores it and hands it back.
     */
    private String callBackInfo;//透传参数
    private String des;//商品描述
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    /**
     * Whole coins per yuan: with rate 10, an amount of 600 fen (6 yuan) corresponds to 60 coins.
     */
    private int rate;//兑换比例：1元兑换的游戏币
    private String roleLevel;
    private String sociaty;//帮派
    private String lastMoney;//余额
    private String vipLevel;
    private int chargeMount;//购买数量
    /**
     * The game's order number, carried next to orderId (the SDK's) so both ids travel in one
     * object.
     */
    private String cpOrderId;//cp订单号
    private String orderId;//sdk订单号
    private String time;//下单时间
    /**
     * Defaults to false, so an order that was never placed reads the same as one whose placement
     * failed.
     */
    private boolean state;//下单是否成功
    private String msg;//下单结果说明
    private String uid;
    private String channelProductId;
    private String orderSign;
    private String cut_pay;
    /**
     * Free-form extra text; this class sets no format for it.
     */
    private String ext;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setSaleAmount(int saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public String getLastMoney() {
        return lastMoney;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setChargeMount(int chargeMount) {
        this.chargeMount = chargeMount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public void setCut_pay(String cut_pay) {
        this.cut_pay = cut_pay;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // Lists every field, including those without getters; null String fields print as "null"
        // and unset ints print as 0.
        return "JHOrder{" +
                "amount=" + amount +
                ", saleAmount=" + saleAmount +
                ", productId=" + productId +
                ", productName=" + productName +
                ", callbackURL=" + callbackURL +
                ", callBackInfo=" + callBackInfo +
                ", des=" + des +
                ", serverId=" + serverId +
                ", serverName=" + serverName +
                ", roleName=" + roleName +
                ", roleId=" + roleId +
                ", rate=" + rate +
                ", roleLevel=" + roleLevel +
                ", sociaty=" + sociaty +
                ", lastMoney=" + lastMoney +
                ", vipLevel=" + vipLevel +
                ", chargeMount=" + chargeMount +
                ", cpOrderId=" + cpOrderId +
                ", orderId=" + orderId +
                ", time=" + time +
                ", state=" + state +
                ", msg=" + msg +
                ", uid=" + uid +
                ", channelProductId=" + channelProductId +
                ", orderSign=" + orderSign +
                ", cut_pay=" + cut_pay +
                ", ext=" + ext +
                '}';
    }
}
