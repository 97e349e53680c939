/*
 * Stand-in for the host platform's MessageInfo: a message-center message.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;

public class MessageInfo {
    private List<Long> userIds;
    private Long senderId;
    private Date sendTime;
    private String type;
    private String entityNumber;
    private Long bizDataId;
    private String tplScene;
    private String contentUrl;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public void setTplScene(String tplScene) {
        this.tplScene = tplScene;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return type + " " + tplScene + " " + entityNumber + "/" + bizDataId + " from " + senderId + " at " + sendTime
                + " to " + userIds + ": " + contentUrl;
    }
}
