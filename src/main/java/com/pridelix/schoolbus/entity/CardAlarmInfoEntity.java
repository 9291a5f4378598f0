/*
 * Holds one card alarm message: top-level fields plus a nested DataBean with card, student, signal
 * and location values. The getters and setters only read and write fields, with no checks or
 * conversion. Coordinates are kept as strings and the status and sex values as ints.
 */
package com.pridelix.schoolbus.entity;

public class CardAlarmInfoEntity {
    // field names match the keys of the parsed JSON
    private String a;
    private int c;
    private String DevID;
    /**
     * Stays null until setDataBean is called, so readers must check it before use.
     */
    private DataBean dataBean;
    private String time;
    /**
     * An int field never set reads as 0, so 0 cannot be told apart from a missing value.
     */
    private int dataType;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getDevID() {
        return DevID;
    }

    /**
     * DevID keeps its capital letters, so renaming it would change which key fills it.
     */
    public void setDevID(String DevID) {
        this.DevID = DevID;
    }

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Static, so a DataBean can be built and filled without an outer instance.
     */
    public static class DataBean {
        private int busKeyStatus;
        private String cardid;
        /**
         * lng and lat are text, so any numeric use needs a parse first and must handle text that
         * is not a number.
         */
        private String lng;
        private String liencesType;
        private String cityCode;
        private int sex;
        private int signalStatus;
        private int studentStatus;
        /**
         * Like the other int statuses, this reads 0 when no value was set.
         */
        private int cardStatus;
        private String lat;

        public int getBusKeyStatus() {
            return busKeyStatus;
        }

        public void setBusKeyStatus(int busKeyStatus) {
            this.busKeyStatus = busKeyStatus;
        }

        public String getCardid() {
            return cardid;
        }

        /**
         * Setter parameters are capitalised but write to the lower-case fields, and the getter for
         * cardid is getCardid.
         */
        public void setCardid(String Cardid) {
            this.cardid = Cardid;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String Lng) {
            this.lng = Lng;
        }

        public String getLiencesType() {
            return liencesType;
        }

        public void setLiencesType(String LiencesType) {
            this.liencesType = LiencesType;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String CityCode) {
            this.cityCode = CityCode;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int Sex) {
            this.sex = Sex;
        }

        public int getSignalStatus() {
            return signalStatus;
        }

        public void setSignalStatus(int SignalStatus) {
            this.signalStatus = SignalStatus;
        }

        public int getStudentStatus() {
            return studentStatus;
        }

        public void setStudentStatus(int StudentStatus) {
            this.studentStatus = StudentStatus;
        }

        public int getCardStatus() {
            return cardStatus;
        }

        public void setCardStatus(int Cardstatus) {
            this.cardStatus = Cardstatus;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String Lat) {
            this.lat = Lat;
        }
    }
}
