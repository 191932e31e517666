/*
 * Describes the send_feedback call, which has an Integer response. The constructor copies opinion,
 * contact and picture into Req. Picture holds only a file name, and FeedbackActivity attaches the
 * image bytes under that same name.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

public class SendFeedBackApi extends MaoApi<SendFeedBackApi.Req, Integer> {
    @Override
    protected String getKey() {
        return "send_feedback";
    }

    public SendFeedBackApi(String opinion, String contact, String picture) {
        Req req = new Req();
        req.opinion = opinion;
        req.contact = contact;
        req.picture = picture;
        setReq(req);
    }

    public static class Req {
        //反馈内容
        public String opinion;
        //用户手机号
        public String contact;
        //反馈附件图片
        public String picture;
    }
}
