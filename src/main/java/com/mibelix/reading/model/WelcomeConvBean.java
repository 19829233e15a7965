/*
 * Plain holder for one welcome-dialog message, filled through setters; direction and type stay 0
 * until they are set, which means the right side and a type that is not in the listed values.
 */
package com.mibelix.reading.model;

/**
 * 欢迎对话的一条 (not JSON).
 * direction: 1=左侧(熊猫) 其他=右侧(用户); type: 1=文字 2=福利卡片 3=评测邀请
 */
public class WelcomeConvBean {

    private String content;
    private int direction;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
