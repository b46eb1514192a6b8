package com.lanrera.zxbook.user.feedback;

import java.util.List;

public interface FeedbackMessageDao {

    /**
     * 根据 {@param feedbackId} 查询所有的反馈消息
     */
    List<FeedbackMessage> queryMessagesByFeedbackId(long feedbackId);

    /**
     * 添加 {@param message} 到数据库中
     */
    void insertMessage(FeedbackMessage message);

    /**
     * 添加 {@param messages} 到数据库中
     */
    void insertMessages(List<FeedbackMessage> messages);

    /**
     * 更新 {@param messages} 到数据库中
     */
    void updateMessages(List<FeedbackMessage> messages);

    /**
     * Takes a string id of the form "feedbackId-msgId" plus a message type.
     */
    int countMessages(String id, int type);

    List<FeedbackMessage> getAllMessages();

    /**
     * Used by markAsRead. queryMessagesByFeedbackId is used for the read checks and list results.
     */
    List<FeedbackMessage> getMessagesByFeedbackId(long feedbackId);

    void updateMessage(FeedbackMessage feedbackMessage);

    int getMessageCount();
}
