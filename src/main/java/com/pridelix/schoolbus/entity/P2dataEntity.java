/*
 * Mutable bean tree for a request with a module, an operation and a parameter block. The parameter
 * holds a session string and nests MDVR, PIS, PCP2T and P2 objects one inside another. Each level
 * has only getters and setters over private fields, with no validation or copying, so the object
 * that was set is the one returned. Reaching the P2 values takes four getters from PARAMETER, and
 * each link must be assigned first.
 */
package com.pridelix.schoolbus.entity;

public class P2dataEntity {

    private String MODULE;
    private String OPERATION;
    private PARAMETERBean PARAMETER;

    public String getMODULE() {
        return MODULE;
    }

    public void setMODULE(String MODULE) {
        this.MODULE = MODULE;
    }

    public String getOPERATION() {
        return OPERATION;
    }

    public void setOPERATION(String OPERATION) {
        this.OPERATION = OPERATION;
    }

    public PARAMETERBean getPARAMETER() {
        return PARAMETER;
    }

    /**
     * Setters return void, so the tree has to be built with separate calls rather than chained
     * ones.
     */
    public void setPARAMETER(PARAMETERBean PARAMETER) {
        this.PARAMETER = PARAMETER;
    }

    /**
     * Object fields start as null, so getPARAMETER().getMDVR() and deeper calls throw
     * NullPointerException until each level has been assigned.
     */
    public static class PARAMETERBean {

        private String SESSION;
        private MDVRBean MDVR;

        public String getSESSION() {
            return SESSION;
        }

        public void setSESSION(String SESSION) {
            this.SESSION = SESSION;
        }

        public MDVRBean getMDVR() {
            return MDVR;
        }

        public void setMDVR(MDVRBean MDVR) {
            this.MDVR = MDVR;
        }

        public static class MDVRBean {

            private PISBean PIS;

            public PISBean getPIS() {
                return PIS;
            }

            public void setPIS(PISBean PIS) {
                this.PIS = PIS;
            }

            public static class PISBean {

                private PCP2TBean PCP2T;

                public PCP2TBean getPCP2T() {
                    return PCP2T;
                }

                public void setPCP2T(PCP2TBean PCP2T) {
                    this.PCP2T = PCP2T;
                }

                public static class PCP2TBean {

                    private P2Bean P2;

                    public P2Bean getP2() {
                        return P2;
                    }

                    public void setP2(P2Bean P2) {
                        this.P2 = P2;
                    }

                    /**
                     * Innermost level, and the only one holding plain values instead of nested
                     * objects: two int fields and four String fields.
                     */
                    public static class P2Bean {

                        /**
                         * Unlike the String fields, an int cannot be absent: an unset DIR or BCL
                         * reads as 0, so a real zero looks the same as a value that was never set.
                         */
                        private int DIR;
                        /**
                         * The four String fields stay null until set, and their setters store any
                         * value, including null or empty.
                         */
                        private String BHES;
                        private String THES;
                        private String LWES;
                        private String RWES;
                        private int BCL;

                        public int getDIR() {
                            return DIR;
                        }

                        public void setDIR(int DIR) {
                            this.DIR = DIR;
                        }

                        public String getBHES() {
                            return BHES;
                        }

                        public void setBHES(String BHES) {
                            this.BHES = BHES;
                        }

                        public String getTHES() {
                            return THES;
                        }

                        public void setTHES(String THES) {
                            this.THES = THES;
                        }

                        public String getLWES() {
                            return LWES;
                        }

                        public void setLWES(String LWES) {
                            this.LWES = LWES;
                        }

                        public String getRWES() {
                            return RWES;
                        }

                        public void setRWES(String RWES) {
                            this.RWES = RWES;
                        }

                        public int getBCL() {
                            return BCL;
                        }

                        public void setBCL(int BCL) {
                            this.BCL = BCL;
                        }
                    }
                }
            }
        }
    }
}
