/*
 * Builds a request that sets the status of one member in a group chat. The constructor wraps the
 * group id, member id and status in a nested data object inside the request parameters, and stores
 * a Request in the inherited mRequest field. No response parsing is overridden here, unlike the
 * query classes in this package.
 */
package com.teldavel.smartpalm.weixin.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

public class ApiChangeWeixinWebGroupMemberStatus extends ApiBaseNet {

    class ChangeMemberStatus {
        private long groupid;
        private long memberid;
        private int status;

        /**
         * The values are copied through unchecked, and status is an int with no range enforced
         * here.
         */
        public ChangeMemberStatus(long groupId, long memberId, int status) {
            this.groupid = groupId;
            this.memberid = memberId;
            this.status = status;
        }
    }

    class ChangeWebGroupMemberStatusParams extends RequestParams {
        private ChangeMemberStatus data;

        public ChangeWebGroupMemberStatusParams(Context context,
                                                long groupId, long memberId, int status) {
            super(context);
            data = new ChangeMemberStatus(groupId, memberId, status);
        }
    }

    public ApiChangeWeixinWebGroupMemberStatus(Context context, long groupId, long memberId, int status) {

        super(context);
        RequestParams params = new ChangeWebGroupMemberStatusParams(context, groupId, memberId, status);
        mRequest = new Request("http://app-server.example/app.ifserver/api/app/groupchat/changeMemberStatus",
                params, 0);
    }
}
