package com.pridelix.schoolbus.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of parent/childbind: the parent's children and the buses each child is bound to.
 */
public class StudentEntity implements Serializable, Cloneable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A deep copy: the children, their bind lists and the bindings are new objects, so trimming
     * the copy's lists leaves this entity's lists whole.
     */
    @Override
    public StudentEntity clone() {
        StudentEntity copy = new StudentEntity();
        if (data != null) {
            copy.data = new ArrayList<>();
            for (DataBean bean : data) {
                copy.data.add(bean.copy());
            }
        }
        return copy;
    }

    public static class DataBean implements Serializable {
        private String cardid;
        private String code;
        private String name;
        private String image;
        private List<BindBean> bind;
        /**
         * Ticked in the drawer list; not part of the reply.
         */
        private boolean checked;

        private DataBean copy() {
            DataBean copy = new DataBean();
            copy.cardid = cardid;
            copy.code = code;
            copy.name = name;
            copy.image = image;
            copy.checked = checked;
            if (bind != null) {
                copy.bind = new ArrayList<>();
                for (BindBean bindBean : bind) {
                    BindBean bindCopy = new BindBean();
                    bindCopy.terid = bindBean.terid;
                    bindCopy.vid = bindBean.vid;
                    bindCopy.carlicense = bindBean.carlicense;
                    copy.bind.add(bindCopy);
                }
            }
            return copy;
        }

        public String getCardid() {
            return cardid;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public List<BindBean> getBind() {
            return bind;
        }

        public void setBind(List<BindBean> bind) {
            this.bind = bind;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * A bus the child is bound to: terminal id, vehicle id and plate.
         */
        public static class BindBean implements Serializable {
            private String terid;
            private int vid;
            private String carlicense;

            public String getTerid() {
                return terid;
            }

            public int getVid() {
                return vid;
            }

            public String getCarlicense() {
                return carlicense;
            }
        }
    }
}
