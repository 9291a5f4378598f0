/*
 * Parsed reply that maps buses to lines: the bind list pairs each vid with a lineid, and the line
 * list gives each lineid its points, so a reader joins the two lists on lineid to get a bus's
 * route.
 */
package com.pridelix.schoolbus.entity;

import java.util.List;

/**
 * Reply of parent/bindline: which line each bus (vid) runs, and each line's points as
 * "lat,lng;lat,lng;...".
 */
public class SchoolBusBindLineEntity {
    private int errorcode;
    private DataBean data;

    public int getErrorcode() {
        return errorcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BindBean> bind;
        private List<LineBean> line;

        public List<BindBean> getBind() {
            return bind;
        }

        public List<LineBean> getLine() {
            return line;
        }

        public static class BindBean {
            private int lineid;
            private int vid;

            public int getLineid() {
                return lineid;
            }

            public int getVid() {
                return vid;
            }
        }

        public static class LineBean {
            private int lineid;
            /**
             * One string for the whole line; splitting on ';' and then on ',' turns
             * "1.5,2.5;1.6,2.6" into the two points (1.5, 2.5) and (1.6, 2.6).
             */
            private String points;

            public int getLineid() {
                return lineid;
            }

            public String getPoints() {
                return points;
            }
        }
    }
}
