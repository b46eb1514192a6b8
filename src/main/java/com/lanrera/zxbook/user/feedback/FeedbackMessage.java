/*
 * Local message row built from a server FeedbackDetail.Msg: it derives a composite id, splits the
 * comma-separated image string into a list, and maps the sender and server type onto the local
 * type codes documented on the type field.
 */
package com.lanrera.zxbook.user.feedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackMessage {
    /**
     * 格式：feedbackId-msgId
     * 由{@link #fromServerMessage(long, FeedbackDetail.Msg, boolean)}生成
     */
    public String id;
    /**
     * 用户反馈id
     */
    public long feedbackId;
    /**
     * 消息类型：1 自己发送，2 对方文本，3 对方日志，4 对方图片
     */
    public int type;
    /**
     * 反馈信息
     */
    public String content;
    /**
     * 反馈图片列表
     */
    public List<String> imageList;
    /**
     * 消息创建时间
     */
    public long time;
    /**
     * 是否已读
     */
    public boolean read;
    /**
     * 服务端返回的status
     */
    public int status;

    /**
     * hasRead is stored unchanged; FeedbackManager passes true for messages it sends or fetches in
     * detail, and false for pushed and synced replies.
     */
    public static FeedbackMessage fromServerMessage(long userId, FeedbackDetail.Msg msg, boolean hasRead) {
        FeedbackMessage zxMessage = new FeedbackMessage();
        // For example, feedbackId 12 and msg id 34 give "12-34".
        zxMessage.id = msg.feedbackId + "-" + msg.id;
        zxMessage.feedbackId = msg.feedbackId;
        zxMessage.content = msg.content;
        zxMessage.time = msg.createTime;
        zxMessage.status = msg.status;
        // Always non-null, so imageList can be read without a null check even when there are no
        // images.
        zxMessage.imageList = new ArrayList<>();
        //图片是逗号间隔
        if (msg.imgs != null && msg.imgs.length() > 0) {
            // For example, "a.png,b.png" gives two entries; a null or empty imgs leaves the list
            // empty.
            String[] imgArr = msg.imgs.split(",");
            zxMessage.imageList.addAll(Arrays.asList(imgArr));
        }
        // A message whose userId equals the current user becomes type 1 whatever the server type
        // is; other messages map server 0 to 2 (text), 1 to 4 (image) and 2 to 3 (log).
        if (userId == msg.userId) {
            //自己发送的消息
            zxMessage.type = 1;
        } else {
            // Any other server type leaves type at its default of 0.
            switch (msg.type) {
                case 0:
                    zxMessage.type = 2;
                    break;
                case 1:
                    zxMessage.type = 4;
                    break;
                case 2:
                    zxMessage.type = 3;
                    break;
            }
        }
        zxMessage.read = hasRead;
        return zxMessage;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{" +
                "id='" + id + '\'' +
                ", feedbackId=" + feedbackId +
                ", type=" + type +
                ", message='" + content + '\'' +
                ", imageList=" + imageList +
                ", time=" + time +
                ", read=" + read +
                ", status=" + status +
                '}';
    }
}
