/*
 * Payment-options response: "data" holds a prompt text, one activity payment entry and the list of
 * payment methods. No annotation renames any field, so the JSON keys have to equal the field
 * names, underscores included, such as vip_desc and pay_type. No getter here supplies a default,
 * so missing keys come back as null, or as 0 for the int fields.
 */
package com.mibelix.reading.model;

import java.util.List;

public class PayListModel extends BaseModel {

    private DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static, but PaysEntity and Activity_payEntity inside it are non-static inner classes, so
     * creating them in code needs a DataBean instance, e.g. bean.new PaysEntity().
     */
    public static class DataBean {
        /*支付方式选择 提示语句*/
        private String vip_desc;
        /*活动相关信息*/
        private Activity_payEntity activity_pay;
        /*会员充值支付方式列表*/
        private List<PaysEntity> pays;

        public void setVip_desc(String vip_desc) {
            this.vip_desc = vip_desc;
        }

        public void setActivity_pay(Activity_payEntity activity_pay) {
            this.activity_pay = activity_pay;
        }

        public void setPays(List<PaysEntity> pays) {
            this.pays = pays;
        }

        public String getVip_desc() {
            return vip_desc;
        }

        public Activity_payEntity getActivity_pay() {
            return activity_pay;
        }

        public List<PaysEntity> getPays() {
            return pays;
        }

        public class PaysEntity {
            private String img;
            private int pay_type;
            private int id;

            public void setImg(String img) {
                this.img = img;
            }

            public void setPay_type(int pay_type) {
                this.pay_type = pay_type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImg() {
                return img;
            }

            public int getPay_type() {
                return pay_type;
            }

            public int getId() {
                return id;
            }
        }

        /**
         * Has the same img, pay_type and id fields as PaysEntity plus a sound string; it is a
         * separate type, not a subclass.
         */
        public class Activity_payEntity {

            private String img;
            private String sound;
            private int pay_type;
            private int id;

            public void setImg(String img) {
                this.img = img;
            }

            public void setPay_type(int pay_type) {
                this.pay_type = pay_type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImg() {
                return img;
            }

            public int getPay_type() {
                return pay_type;
            }

            public int getId() {
                return id;
            }

            /**
             * Accessors for sound come after the others but work the same way: plain get and set
             * with no default.
             */
            public String getSound() {
                return sound;
            }

            public void setSound(String sound) {
                this.sound = sound;
            }
        }
    }
}
