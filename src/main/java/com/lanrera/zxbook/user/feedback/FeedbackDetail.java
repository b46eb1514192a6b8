/*
 * Models a feedback thread as its message list plus the feedback record it belongs to, and turns
 * that record into a message via Msg.from so the original submission can be shown like any other
 * message.
 */
package com.lanrera.zxbook.user.feedback;

import java.util.List;

public class FeedbackDetail {
    public List<Msg> msg;
    public FeedbackListBean feedBack;

    public static class Msg {
        public static final int TYPE_CONTENT = 0;
        public static final int TYPE_IMG = 1;
        public static final int TYPE_LOG = 2;

        public long id;
        public long feedbackId;
        public long userId;
        //图片列表以逗号分隔
        public String imgs;
        public String content;
        public int type;
        public int status;
        public long lmodify;
        public long createTime;

        /**
         * Copies the record's ids, text and times into a new content-type message with id and
         * status 0, joining its image list with commas: ["a.png","b.png"] gives "a.png,b.png", and
         * a null or empty list gives "".
         */
        public static Msg from(FeedbackListBean feedBack) {
            Msg msg = new Msg();
            msg.id = 0;
            msg.status = 0;
            msg.feedbackId = feedBack.id;
            msg.userId = feedBack.userId;
            List<String> imgs = feedBack.imgs;
            StringBuilder imgSb = new StringBuilder();
            if (imgs != null && !imgs.isEmpty()) {
                int imgSize = imgs.size();
                for (int i = 0; i < imgSize; i++) {
                    imgSb.append(imgs.get(i));
                    if (i < imgSize - 1) {
                        imgSb.append(",");
                    }
                }
            }
            msg.imgs = imgSb.toString();
            msg.content = feedBack.content;
            msg.type = Msg.TYPE_CONTENT;
            msg.lmodify = feedBack.lmodify;
            msg.createTime = feedBack.createTime;
            return msg;
        }
    }
}
