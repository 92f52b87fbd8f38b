/*
 * Maps group-member status names to integer codes read through value(). The codes are not in
 * declaration order, so ordinal() differs from value(): SHUTUP has ordinal 3 but value 2. No
 * lookup from a code back to a constant is provided.
 */
package com.teldavel.smartpalm.weixin.api;

public enum WebGroupMemberStatus {
    /**
     * 正常状态
     */
    NORMAL(0),
    /**
     * 退群
     */
    QUIT_GROUP(4),
    /**
     * 新增客户
     */
    ADD_GROUP(65531),
    /**
     * 禁言
     */
    SHUTUP(2),
    /**
     * 解除禁言
     */
    RELEASE_SHUTUP(65533),
    /**
     * 离线
     */
    OFF_LINE(1),
    /**
     * 在线
     */
    ON_LINE(65534);


    private int mStatus;

    private WebGroupMemberStatus(int status) {
        this.mStatus = status;
    }

    public int value() {
        return mStatus;
    }
}
