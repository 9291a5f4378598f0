/*
 * Parsed reply of a swipe-log query, held as a list of card records. The record class is
 * Serializable, and so is the StudentEntity bind bean its bindBeanList holds. All its other fields
 * are strings, ints or a list of strings, so a record can be serialized whole, bindings included,
 * as long as the lists themselves are serializable.
 */
package com.pridelix.schoolbus.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the swipe-log queries: the last card record of each child.
 */
public class StudentCardInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One card record. state is 1 on the bus, 0 off it (-1 not known yet); temp and mask are -1
     * when the device does not report them, as in a record made here. bindBeanList is not part of
     * the reply: the card page fills it from the child's bindings.
     */
    public static class DataBean implements Serializable {
        private String cardid;
        private String carlicense;
        private String code;
        /**
         * Coordinates are kept as strings, so a reader must parse them and handle a null or empty
         * value first.
         */
        private String lat;
        private String lng;
        private String name;
        private List<String> pic;
        private String head_pic;
        /**
         * Unlike mask and temp, state has no initialiser, so a record made with new reads 0 (off
         * the bus) until it is set to -1.
         */
        private int state;
        private String staticmap;
        private String time;
        /**
         * The initialisers, not the int default of 0, give a record made here its -1 for mask and
         * temp.
         */
        private int mask = -1;
        private int temp = -1;
        private String curtemp;
        private String picturepath;
        /**
         * Typed by StudentEntity's bind bean, so serializing this record depends on that class
         * staying Serializable.
         */
        private List<StudentEntity.DataBean.BindBean> bindBeanList;

        public String getCardid() {
            return cardid;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public String getCarlicense() {
            return carlicense;
        }

        public void setCarlicense(String carlicense) {
            this.carlicense = carlicense;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getPic() {
            return pic;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show in this record.
         */
        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public void setHead_pic(String head_pic) {
            this.head_pic = head_pic;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setStaticmap(String staticmap) {
            this.staticmap = staticmap;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getMask() {
            return mask;
        }

        public void setMask(int mask) {
            this.mask = mask;
        }

        public int getTemp() {
            return temp;
        }

        public void setTemp(int temp) {
            this.temp = temp;
        }

        public String getCurtemp() {
            return curtemp;
        }

        public void setCurtemp(String curtemp) {
            this.curtemp = curtemp;
        }

        public String getPicturepath() {
            return picturepath;
        }

        public void setPicturepath(String picturepath) {
            this.picturepath = picturepath;
        }

        public List<StudentEntity.DataBean.BindBean> getBindBeanList() {
            return bindBeanList;
        }

        /**
         * Keeps the given list itself, not a copy; passing a child's own bind list ties the two
         * together.
         */
        public void setBindBeanList(List<StudentEntity.DataBean.BindBean> bindBeanList) {
            this.bindBeanList = bindBeanList;
        }
    }
}
