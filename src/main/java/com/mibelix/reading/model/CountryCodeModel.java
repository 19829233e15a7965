/*
 * Holds a country calling-code response parsed with fastjson. The outer model wraps one DataBean
 * under the "data" key. DataBean keeps one list of CountryChildEntity per JSON key: "hot" plus
 * single letters. The letter keys run A to Z without X, and each is bound by @JSONField, so the
 * one-letter field names match the keys exactly. Every list getter turns a missing key into an
 * empty list, so callers can iterate each group without null checks, and the setters store
 * whatever list reference they are given.
 */
package com.mibelix.reading.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家区号
 */
public class CountryCodeModel extends BaseModel {

    /**
     * Bound to the "data" key; it stays null if the response has no such key, and getData passes
     * that null through unchanged.
     */
    @JSONField(name = "data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole DataBean; null makes getData return null, unlike the list getters inside
     * DataBean, which never do.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be instantiated without an enclosing CountryCodeModel. Each field is one
     * group of entries, and a key absent from the JSON leaves its field null until a getter covers
     * it with an empty list.
     */
    public static class DataBean {

        /**
         * Group under the "hot" key, kept apart from the letter groups and read only through
         * getHot.
         */
        @JSONField(name = "hot")
        private List<CountryChildEntity> hot;
        /**
         * Letter groups start here: the annotation name, the field name and the getter suffix are
         * the same letter for each, e.g. key "B" fills B and is read by getB.
         */
        @JSONField(name = "A")
        private List<CountryChildEntity> A;
        @JSONField(name = "B")
        private List<CountryChildEntity> B;
        @JSONField(name = "C")
        private List<CountryChildEntity> C;
        @JSONField(name = "D")
        private List<CountryChildEntity> D;
        @JSONField(name = "E")
        private List<CountryChildEntity> E;
        @JSONField(name = "F")
        private List<CountryChildEntity> F;
        @JSONField(name = "G")
        private List<CountryChildEntity> G;
        @JSONField(name = "H")
        private List<CountryChildEntity> H;
        @JSONField(name = "I")
        private List<CountryChildEntity> I;
        @JSONField(name = "J")
        private List<CountryChildEntity> J;
        @JSONField(name = "K")
        private List<CountryChildEntity> K;
        @JSONField(name = "L")
        private List<CountryChildEntity> L;
        @JSONField(name = "M")
        private List<CountryChildEntity> M;
        @JSONField(name = "N")
        private List<CountryChildEntity> N;
        @JSONField(name = "O")
        private List<CountryChildEntity> O;
        @JSONField(name = "P")
        private List<CountryChildEntity> P;
        @JSONField(name = "Q")
        private List<CountryChildEntity> Q;
        @JSONField(name = "R")
        private List<CountryChildEntity> R;
        @JSONField(name = "S")
        private List<CountryChildEntity> S;
        @JSONField(name = "T")
        private List<CountryChildEntity> T;
        @JSONField(name = "U")
        private List<CountryChildEntity> U;
        @JSONField(name = "V")
        private List<CountryChildEntity> V;
        @JSONField(name = "W")
        private List<CountryChildEntity> W;
        /**
         * Y follows W directly; no field is declared for X, so this class binds no "X" key and has
         * no getX.
         */
        @JSONField(name = "Y")
        private List<CountryChildEntity> Y;
        /**
         * Last letter group; hot plus these letters make 26 lists in all.
         */
        @JSONField(name = "Z")
        private List<CountryChildEntity> Z;

        /**
         * Returns a new empty ArrayList when the field is null, without storing it, so items added
         * to that list are lost and two calls give two different lists. When the field is set, the
         * stored list itself is returned, so changes made to it show up in this object.
         */
        public List<CountryChildEntity> getHot() {
            if (hot == null) {
                return new ArrayList<>();
            }
            return hot;
        }

        /**
         * Stores the given reference as is; passing null brings back the empty-list fallback of
         * getHot.
         */
        public void setHot(List<CountryChildEntity> hot) {
            this.hot = hot;
        }

        /**
         * Same rule as getHot: null gives a fresh, unstored empty list, and otherwise the stored
         * list itself is returned.
         */
        public List<CountryChildEntity> getA() {
            if (A == null) {
                return new ArrayList<>();
            }
            return A;
        }

        /**
         * The parameter is lowercase while the field is uppercase, so the plain assignment needs
         * no this qualifier; every letter setter follows this pattern.
         */
        public void setA(List<CountryChildEntity> a) {
            A = a;
        }

        public List<CountryChildEntity> getB() {
            if (B == null) {
                return new ArrayList<>();
            }
            return B;
        }

        public void setB(List<CountryChildEntity> b) {
            B = b;
        }

        public List<CountryChildEntity> getC() {
            if (C == null) {
                return new ArrayList<>();
            }
            return C;
        }

        public void setC(List<CountryChildEntity> c) {
            C = c;
        }

        public List<CountryChildEntity> getD() {
            if (D == null) {
                return new ArrayList<>();
            }
            return D;
        }

        public void setD(List<CountryChildEntity> d) {
            D = d;
        }

        public List<CountryChildEntity> getE() {
            if (E == null) {
                return new ArrayList<>();
            }
            return E;
        }

        public void setE(List<CountryChildEntity> e) {
            E = e;
        }

        public List<CountryChildEntity> getF() {
            if (F == null) {
                return new ArrayList<>();
            }
            return F;
        }

        public void setF(List<CountryChildEntity> f) {
            F = f;
        }

        public List<CountryChildEntity> getG() {
            if (G == null) {
                return new ArrayList<>();
            }
            return G;
        }

        public void setG(List<CountryChildEntity> g) {
            G = g;
        }

        public List<CountryChildEntity> getH() {
            if (H == null) {
                return new ArrayList<>();
            }
            return H;
        }

        public void setH(List<CountryChildEntity> h) {
            H = h;
        }

        public List<CountryChildEntity> getI() {
            if (I == null) {
                return new ArrayList<>();
            }
            return I;
        }

        public void setI(List<CountryChildEntity> i) {
            I = i;
        }

        public List<CountryChildEntity> getJ() {
            if (J == null) {
                return new ArrayList<>();
            }
            return J;
        }

        public void setJ(List<CountryChildEntity> j) {
            J = j;
        }

        public List<CountryChildEntity> getK() {
            if (K == null) {
                return new ArrayList<>();
            }
            return K;
        }

        public void setK(List<CountryChildEntity> k) {
            K = k;
        }

        public List<CountryChildEntity> getL() {
            if (L == null) {
                return new ArrayList<>();
            }
            return L;
        }

        public void setL(List<CountryChildEntity> l) {
            L = l;
        }

        public List<CountryChildEntity> getM() {
            if (M == null) {
                return new ArrayList<>();
            }
            return M;
        }

        public void setM(List<CountryChildEntity> m) {
            M = m;
        }

        public List<CountryChildEntity> getN() {
            if (N == null) {
                return new ArrayList<>();
            }
            return N;
        }

        public void setN(List<CountryChildEntity> n) {
            N = n;
        }

        public List<CountryChildEntity> getO() {
            if (O == null) {
                return new ArrayList<>();
            }
            return O;
        }

        public void setO(List<CountryChildEntity> o) {
            O = o;
        }

        public List<CountryChildEntity> getP() {
            if (P == null) {
                return new ArrayList<>();
            }
            return P;
        }

        public void setP(List<CountryChildEntity> p) {
            P = p;
        }

        public List<CountryChildEntity> getQ() {
            if (Q == null) {
                return new ArrayList<>();
            }
            return Q;
        }

        public void setQ(List<CountryChildEntity> q) {
            Q = q;
        }

        public List<CountryChildEntity> getR() {
            if (R == null) {
                return new ArrayList<>();
            }
            return R;
        }

        public void setR(List<CountryChildEntity> r) {
            R = r;
        }

        public List<CountryChildEntity> getS() {
            if (S == null) {
                return new ArrayList<>();
            }
            return S;
        }

        public void setS(List<CountryChildEntity> s) {
            S = s;
        }

        public List<CountryChildEntity> getT() {
            if (T == null) {
                return new ArrayList<>();
            }
            return T;
        }

        public void setT(List<CountryChildEntity> t) {
            T = t;
        }

        public List<CountryChildEntity> getU() {
            if (U == null) {
                return new ArrayList<>();
            }
            return U;
        }

        public void setU(List<CountryChildEntity> u) {
            U = u;
        }

        public List<CountryChildEntity> getV() {
            if (V == null) {
                return new ArrayList<>();
            }
            return V;
        }

        public void setV(List<CountryChildEntity> v) {
            V = v;
        }

        public List<CountryChildEntity> getW() {
            if (W == null) {
                return new ArrayList<>();
            }
            return W;
        }

        public void setW(List<CountryChildEntity> w) {
            W = w;
        }

        public List<CountryChildEntity> getY() {
            if (Y == null) {
                return new ArrayList<>();
            }
            return Y;
        }

        public void setY(List<CountryChildEntity> y) {
            Y = y;
        }

        /**
         * Last getter; like every letter getter it never returns null.
         */
        public List<CountryChildEntity> getZ() {
            if (Z == null) {
                return new ArrayList<>();
            }
            return Z;
        }

        /**
         * Setting null here makes getZ fall back to an empty list again.
         */
        public void setZ(List<CountryChildEntity> z) {
            Z = z;
        }

    }
}
