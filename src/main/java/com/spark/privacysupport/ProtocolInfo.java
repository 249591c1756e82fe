/*
 * Pairs an agreement type key with a display name. The TYPE_ constants are the keys
 * ProtocolResult.obtain switches on, and the static factories build the fixed entries listed under
 * the first-launch notice.
 */
package com.spark.privacysupport;

/**
 * <p>协议信息</p>
 */
public class ProtocolInfo {
    /**
     * These string values must match the case labels in ProtocolResult.obtain; any other value
     * makes obtain return null.
     */
    public static final String TYPE_THIRD = "third";//第三方信息共享清单 精灵学伴
    public static final String TYPE_USER = "user";//用户注册协议 精灵学伴
    public static final String TYPE_POLICY = "policy";//精灵学伴隐私政策
    public static final String TYPE_REDUCE = "reduce";//双减政策 精灵学伴
    public static final String TYPE_FIRST = "first";//首次启动的温馨提示

    private String type;
    private String name;

    public ProtocolInfo(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Produces a TYPE_THIRD entry named as the children's privacy policy, so it resolves to the
     * same result as obtainThirdSDK; no factory here yields TYPE_FIRST.
     */
    public static ProtocolInfo obtainFirst() {
        return new ProtocolInfo(TYPE_THIRD, "精灵学伴-儿童隐私政策");
    }
    public static ProtocolInfo obtainUser() {
        return new ProtocolInfo(TYPE_USER, "精灵学伴-用户注册协议");
    }

    public static ProtocolInfo obtainPolicy() {
        return new ProtocolInfo(TYPE_POLICY, "精灵学伴-隐私政策");
    }

    public static ProtocolInfo obtainReduce() {
        return new ProtocolInfo(TYPE_REDUCE, "精灵学伴-双减政策响应声明");
    }

    public static ProtocolInfo obtainThirdSDK() {
        return new ProtocolInfo(TYPE_THIRD, "第三方信息共享清单");
    }

}
