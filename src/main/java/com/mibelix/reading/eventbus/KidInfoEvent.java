package com.mibelix.reading.eventbus;

/**
 * The child's details gathered during sign-up (name, then gender), posted sticky to the next step.
 */
public class KidInfoEvent {

    private int id;
    private String nickName;
    private int sex;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        return "KidInfoEvent{" +
                "id=" + id +
                ", nickName='" + nickName + '\'' +
                ", sex=" + sex +
                '}';
    }
}
