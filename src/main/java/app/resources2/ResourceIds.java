/*
 * Holds fixed integer data as public static members of an abstract class that has no methods.
 * Scalar constants prefixed ID_ hold small values from 0 to 73, and int arrays prefixed IDS_ hold
 * entries that lie either a little above 16.8 million or a little above 2.13 billion. The last
 * three fields take their values from the R.styleable class they reference rather than from
 * literals. Nothing is computed and no call order exists: callers read fields directly. The
 * scalars are compile-time constants copied into callers, while every array is built once during
 * class initialization and shared by every reader.
 */
package app.resources2;

/**
 * Abstract with no declared constructor, so Java supplies a default one: new ResourceIds() is
 * rejected, but a subclass can still be declared. Every member is static, so no instance state
 * exists and fields are read as ResourceIds.ID_A0 and so on.
 */
public abstract class ResourceIds {

    /**
     * Each ID_ field is a constant variable (static final with a literal initializer), so javac
     * copies its value into every class that reads it. For example, a caller that reads ID_A0 is
     * compiled with the literal 3. If the value here changes and that caller is not recompiled, it
     * keeps using 3. Reading such a field also does not trigger initialization of this class.
     */
    public static final int ID_A0 = 3;
    public static final int ID_A1 = 25;
    public static final int ID_A3 = 11;
    public static final int ID_A4 = 6;
    public static final int ID_A5 = 7;
    /**
     * ID_A6 and ID_A7 are both 0, and 0 is also held by ID_B2, ID_G, ID_K3 and many others. A
     * value therefore cannot be mapped back to a single field name, and a switch that uses both
     * case ID_A6 and case ID_A7 fails to compile as a duplicate label.
     */
    public static final int ID_A6 = 0;
    public static final int ID_A7 = 0;
    public static final int ID_A8 = 50;
    /**
     * 29 entries, indices 0 to 28, in ascending order from 2130903115 to 2130904250. The final
     * modifier fixes only the reference: every reader shares this one array object, so an element
     * written by any caller is seen by all others.
     */
    public static final int[] IDS_a = {2130903115, 2130903122, 2130903123, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903405, 2130903424, 2130903425, 2130903457, 2130903589, 2130903597, 2130903603, 2130903604, 2130903608, 2130903625, 2130903648, 2130903773, 2130903904, 2130903955, 2130903963, 2130903964, 2130904094, 2130904098, 2130904236, 2130904250};
    /**
     * ID_A0 through ID_S0 form a run that rises by one per letter, from 3 to 21. Each is its own
     * literal and none is derived from another, so editing one value leaves the rest of the run
     * unchanged.
     */
    public static final int ID_B0 = 4;
    public static final int ID_B1 = 26;
    public static final int ID_B2 = 0;
    public static final int ID_B3 = 12;
    public static final int ID_B4 = 7;
    public static final int ID_B5 = 8;
    public static final int ID_B6 = 1;
    public static final int ID_B8 = 51;
    /**
     * A single entry, so only index 0 is valid, and reading index 1 throws
     * ArrayIndexOutOfBoundsException. The same value 16842931 is also the first entry of IDS_l2,
     * IDS_W2 and IDS_K5.
     */
    public static final int[] IDS_b = {16842931};
    public static final int ID_C0 = 5;
    public static final int ID_C1 = 27;
    public static final int ID_C3 = 13;
    public static final int ID_C4 = 8;
    public static final int ID_C5 = 9;
    public static final int ID_C6 = 2;
    public static final int ID_C7 = 0;
    public static final int ID_C8 = 52;
    /**
     * A single entry whose value 16843071 also occurs inside IDS_W0, IDS_g2, IDS_h2, IDS_j2,
     * IDS_B7 and IDS_b9, each time at a different index.
     */
    public static final int[] IDS_c = {16843071};
    public static final int ID_D0 = 6;
    public static final int ID_D1 = 28;
    public static final int ID_D3 = 14;
    public static final int ID_D4 = 9;
    public static final int ID_D5 = 10;
    public static final int ID_D6 = 3;
    public static final int ID_D7 = 1;
    public static final int ID_D8 = 53;
    /**
     * Empty array: length is 0, a loop over it runs zero times, and any index throws
     * ArrayIndexOutOfBoundsException. IDS_z is a separate empty array, so IDS_d == IDS_z is false
     * while Arrays.equals(IDS_d, IDS_z) is true.
     */
    public static final int[] IDS_d = new int[0];
    public static final int ID_E0 = 7;
    public static final int ID_E1 = 29;
    public static final int ID_E3 = 15;
    public static final int ID_E4 = 10;
    public static final int ID_E5 = 11;
    public static final int ID_E6 = 4;
    public static final int ID_E7 = 2;
    public static final int ID_E8 = 54;
    /**
     * Six entries, and five of them also appear in IDS_a, but at different positions. For example,
     * 2130904098 sits at index 26 in IDS_a and at index 4 here. An index taken from one array
     * therefore does not locate the same value in another.
     */
    public static final int[] IDS_e = {2130903115, 2130903122, 2130903275, 2130903589, 2130904098, 2130904250};
    public static final int ID_F0 = 8;
    public static final int ID_F1 = 30;
    public static final int ID_F3 = 16;
    public static final int ID_F5 = 12;
    public static final int ID_F6 = 5;
    public static final int ID_F7 = 3;
    public static final int ID_F8 = 55;
    /**
     * Two ascending entries. Index 0 holds 2130903484 and index 1 holds 2130903632.
     */
    public static final int[] IDS_f = {2130903484, 2130903632};
    /**
     * ID_G through ID_Z form a run from 0 to 19, rising by one per letter (ID_M is 6, ID_T is 13).
     * These values overlap the other runs, so ID_G sharing 0 with ID_A6 carries no link between
     * them.
     */
    public static final int ID_G = 0;
    public static final int ID_G0 = 9;
    public static final int ID_G1 = 31;
    public static final int ID_G2 = 0;
    public static final int ID_G3 = 19;
    public static final int ID_G5 = 13;
    public static final int ID_G6 = 6;
    public static final int ID_G7 = 4;
    public static final int ID_G8 = 56;
    /**
     * Eight ascending entries. The single value near 16.8 million (16842994) comes first, and
     * seven values above 2.13 billion follow it, because ascending order puts the smaller group
     * ahead.
     */
    public static final int[] IDS_g = {16842994, 2130903190, 2130903193, 2130903762, 2130903763, 2130903900, 2130904029, 2130904037};
    public static final int ID_H = 1;
    public static final int ID_H0 = 10;
    public static final int ID_H1 = 32;
    public static final int ID_H2 = 1;
    public static final int ID_H3 = 20;
    public static final int ID_H5 = 14;
    public static final int ID_H6 = 9;
    public static final int ID_H7 = 5;
    public static final int ID_H8 = 57;
    /**
     * Same six values in the same order as IDS_e7, but the two are distinct array objects. A write
     * through one name is not seen through the other, and == between them is false.
     */
    public static final int[] IDS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int ID_I = 2;
    public static final int ID_I0 = 11;
    public static final int ID_I1 = 33;
    public static final int ID_I2 = 2;
    public static final int ID_I3 = 21;
    public static final int ID_I4 = 0;
    public static final int ID_I5 = 15;
    public static final int ID_I6 = 10;
    public static final int ID_I7 = 6;
    public static final int ID_I8 = 58;
    /**
     * Two entries. Its second value, 16843161, is the only entry of IDS_f7 and the first entry of
     * IDS_j, so the same value sits at index 1 here and at index 0 in both of those arrays.
     */
    public static final int[] IDS_i = {16842960, 16843161};
    public static final int ID_J = 3;
    public static final int ID_J0 = 12;
    public static final int ID_J1 = 34;
    public static final int ID_J4 = 1;
    public static final int ID_J7 = 7;
    public static final int ID_J8 = 59;
    public static final int[] IDS_j = {16843161, 16843849, 16843850, 16843851};
    public static final int ID_K = 4;
    public static final int ID_K0 = 13;
    public static final int ID_K1 = 35;
    public static final int ID_K3 = 0;
    public static final int ID_K6 = 2;
    public static final int ID_K7 = 8;
    public static final int ID_K8 = 60;
    /**
     * Nine ascending entries: three values near 16.8 million (16842964, 16843919, 16844096), then
     * six above 2.13 billion. It shares 2130903457 with IDS_a and with IDS_o2.
     */
    public static final int[] IDS_k = {16842964, 16843919, 16844096, 2130903457, 2130903485, 2130903751, 2130903752, 2130903753, 2130904083};
    public static final int ID_L = 5;
    public static final int ID_L0 = 14;
    public static final int ID_L1 = 36;
    public static final int ID_L3 = 1;
    public static final int ID_L4 = 0;
    public static final int ID_L6 = 3;
    public static final int ID_L7 = 9;
    public static final int ID_L8 = 61;
    public static final int ID_M = 6;
    public static final int ID_M0 = 15;
    public static final int ID_M1 = 37;
    public static final int ID_M3 = 2;
    public static final int ID_M4 = 1;
    public static final int ID_M6 = 4;
    public static final int ID_M7 = 10;
    /**
     * ID_M8 is 64 while ID_L8 is 61. The *8 values are independent literals, so a difference
     * between neighbours says nothing about any other field.
     */
    public static final int ID_M8 = 64;
    public static final int ID_N = 7;
    public static final int ID_N0 = 16;
    public static final int ID_N1 = 39;
    public static final int ID_N3 = 3;
    public static final int ID_N6 = 5;
    public static final int ID_N7 = 11;
    public static final int ID_N8 = 65;
    public static final int ID_O = 8;
    public static final int ID_O0 = 17;
    public static final int ID_O1 = 40;
    public static final int ID_O6 = 6;
    public static final int ID_O7 = 12;
    public static final int ID_O8 = 66;
    public static final int ID_P = 9;
    public static final int ID_P0 = 18;
    public static final int ID_P1 = 41;
    public static final int ID_P3 = 1;
    public static final int ID_P4 = 0;
    public static final int ID_P7 = 13;
    public static final int ID_P8 = 67;
    public static final int ID_Q = 10;
    public static final int ID_Q0 = 19;
    public static final int ID_Q3 = 2;
    public static final int ID_Q4 = 1;
    public static final int ID_Q7 = 14;
    public static final int ID_Q8 = 68;
    public static final int ID_R = 11;
    public static final int ID_R0 = 20;
    public static final int ID_R3 = 3;
    public static final int ID_R4 = 2;
    public static final int ID_R5 = 0;
    public static final int ID_R7 = 15;
    public static final int ID_R8 = 69;
    public static final int ID_S = 12;
    public static final int ID_S0 = 21;
    public static final int ID_S1 = 0;
    public static final int ID_S3 = 4;
    public static final int ID_S6 = 0;
    public static final int ID_S7 = 16;
    public static final int ID_S8 = 70;
    public static final int ID_T = 13;
    public static final int ID_T0 = 23;
    public static final int ID_T1 = 1;
    public static final int ID_T3 = 5;
    public static final int ID_T4 = 0;
    public static final int ID_T6 = 1;
    public static final int ID_T7 = 17;
    public static final int ID_T8 = 71;
    public static final int ID_U = 14;
    public static final int ID_U1 = 2;
    public static final int ID_U3 = 7;
    public static final int ID_U4 = 1;
    public static final int ID_U6 = 2;
    public static final int ID_U7 = 18;
    public static final int ID_U8 = 72;
    public static final int ID_V = 15;
    public static final int ID_V3 = 8;
    public static final int ID_V4 = 2;
    public static final int ID_V5 = 0;
    public static final int ID_V6 = 3;
    public static final int ID_V7 = 19;
    public static final int ID_V8 = 73;
    public static final int ID_W = 16;
    public static final int ID_W1 = 0;
    public static final int ID_W3 = 9;
    public static final int ID_W6 = 4;
    public static final int ID_W7 = 20;
    public static final int ID_X = 17;
    public static final int ID_X0 = 3;
    public static final int ID_X1 = 1;
    public static final int ID_X3 = 10;
    public static final int ID_X6 = 5;
    public static final int ID_X7 = 21;
    /**
     * ID_X8, ID_Y8 and ID_Z8 hold 0, 1 and 2, the same values as ID_G, ID_H and ID_I, which shows
     * again that equal values across these fields are common and carry no meaning on their own.
     */
    public static final int ID_X8 = 0;
    public static final int ID_Y = 18;
    public static final int ID_Y4 = 0;
    public static final int ID_Y5 = 0;
    public static final int ID_Y6 = 6;
    public static final int ID_Y7 = 22;
    public static final int ID_Y8 = 1;
    public static final int ID_Z = 19;
    public static final int ID_Z0 = 0;
    public static final int ID_Z1 = 0;
    public static final int ID_Z3 = 0;
    public static final int ID_Z4 = 1;
    public static final int ID_Z6 = 7;
    public static final int ID_Z7 = 23;
    public static final int ID_Z8 = 2;
    public static final int ID_a0 = 20;
    public static final int ID_a2 = 1;
    public static final int ID_a3 = 0;
    public static final int ID_a4 = 1;
    public static final int ID_a5 = 2;
    public static final int ID_a6 = 0;
    public static final int ID_a7 = 8;
    public static final int ID_a8 = 24;
    public static final int ID_b0 = 21;
    public static final int ID_b2 = 2;
    public static final int ID_b3 = 1;
    public static final int ID_b4 = 2;
    public static final int ID_b5 = 3;
    public static final int ID_b6 = 1;
    public static final int ID_b7 = 9;
    public static final int ID_b8 = 25;
    public static final int ID_c0 = 22;
    public static final int ID_c1 = 0;
    public static final int ID_c3 = 2;
    public static final int ID_c4 = 3;
    public static final int ID_c5 = 4;
    public static final int ID_c6 = 2;
    public static final int ID_c8 = 26;
    public static final int ID_d0 = 23;
    public static final int ID_d1 = 1;
    public static final int ID_d3 = 3;
    public static final int ID_d4 = 4;
    public static final int ID_d6 = 3;
    public static final int ID_d8 = 27;
    public static final int ID_e0 = 24;
    public static final int ID_e1 = 3;
    public static final int ID_e3 = 4;
    public static final int ID_e4 = 5;
    public static final int ID_e6 = 4;
    public static final int ID_e8 = 28;
    public static final int ID_f0 = 25;
    public static final int ID_f1 = 4;
    public static final int ID_f4 = 6;
    public static final int ID_f6 = 5;
    public static final int ID_f8 = 29;
    public static final int ID_g0 = 26;
    public static final int ID_g1 = 5;
    public static final int ID_g4 = 7;
    public static final int ID_g6 = 6;
    public static final int ID_g8 = 30;
    public static final int ID_h1 = 6;
    public static final int ID_h3 = 0;
    public static final int ID_h4 = 8;
    public static final int ID_h6 = 7;
    public static final int ID_h8 = 31;
    public static final int ID_i0 = 1;
    public static final int ID_i1 = 7;
    public static final int ID_i3 = 1;
    public static final int ID_i4 = 9;
    public static final int ID_i6 = 8;
    public static final int ID_i8 = 32;
    public static final int ID_j0 = 2;
    public static final int ID_j1 = 8;
    public static final int ID_j3 = 2;
    public static final int ID_j6 = 9;
    public static final int ID_j8 = 33;
    public static final int ID_k0 = 3;
    public static final int ID_k1 = 9;
    public static final int ID_k3 = 3;
    public static final int ID_k4 = 0;
    public static final int ID_k6 = 10;
    public static final int ID_k8 = 34;
    /**
     * ID_l through ID_t rise from 0 to 8, and ID_w, ID_x and ID_y start again at 0. The value 2 is
     * thus held by ID_n, ID_y, ID_I and others at once.
     */
    public static final int ID_l = 0;
    public static final int ID_l0 = 4;
    public static final int ID_l1 = 10;
    public static final int ID_l3 = 4;
    public static final int ID_l4 = 1;
    public static final int ID_l6 = 11;
    public static final int ID_l8 = 35;
    public static final int ID_m = 1;
    public static final int ID_m0 = 5;
    public static final int ID_m1 = 11;
    public static final int ID_m3 = 5;
    public static final int ID_m4 = 2;
    public static final int ID_m6 = 12;
    public static final int ID_m7 = 0;
    public static final int ID_m8 = 36;
    public static final int ID_n = 2;
    public static final int ID_n0 = 6;
    public static final int ID_n1 = 12;
    public static final int ID_n3 = 6;
    public static final int ID_n4 = 3;
    public static final int ID_n5 = 0;
    public static final int ID_n7 = 1;
    public static final int ID_n8 = 37;
    public static final int ID_o = 3;
    public static final int ID_o0 = 7;
    public static final int ID_o1 = 13;
    public static final int ID_o4 = 4;
    public static final int ID_o5 = 1;
    public static final int ID_o7 = 2;
    public static final int ID_o8 = 38;
    public static final int ID_p = 4;
    public static final int ID_p0 = 8;
    public static final int ID_p1 = 14;
    public static final int ID_p3 = 0;
    public static final int ID_p4 = 5;
    public static final int ID_p5 = 2;
    public static final int ID_p6 = 0;
    public static final int ID_p7 = 3;
    public static final int ID_p8 = 39;
    public static final int ID_q = 5;
    public static final int ID_q0 = 9;
    public static final int ID_q1 = 15;
    public static final int ID_q2 = 0;
    public static final int ID_q3 = 1;
    public static final int ID_q4 = 6;
    public static final int ID_q5 = 3;
    public static final int ID_q6 = 1;
    public static final int ID_q7 = 4;
    public static final int ID_q8 = 40;
    public static final int ID_r = 6;
    public static final int ID_r1 = 16;
    public static final int ID_r2 = 2;
    public static final int ID_r3 = 2;
    public static final int ID_r4 = 7;
    public static final int ID_r5 = 4;
    public static final int ID_r6 = 2;
    public static final int ID_r7 = 5;
    public static final int ID_r8 = 41;
    public static final int ID_s = 7;
    public static final int ID_s1 = 17;
    public static final int ID_s2 = 3;
    public static final int ID_s3 = 3;
    public static final int ID_s4 = 11;
    public static final int ID_s6 = 3;
    public static final int ID_s7 = 6;
    public static final int ID_s8 = 42;
    public static final int ID_t = 8;
    public static final int ID_t0 = 0;
    public static final int ID_t1 = 18;
    public static final int ID_t2 = 4;
    public static final int ID_t3 = 4;
    public static final int ID_t4 = 12;
    public static final int ID_t5 = 0;
    public static final int ID_t6 = 4;
    public static final int ID_t7 = 7;
    public static final int ID_t8 = 43;
    public static final int ID_u0 = 1;
    public static final int ID_u1 = 19;
    public static final int ID_u2 = 5;
    public static final int ID_u3 = 5;
    public static final int ID_u5 = 1;
    public static final int ID_u6 = 5;
    public static final int ID_u7 = 8;
    public static final int ID_u8 = 44;
    /**
     * Four ascending entries: 2130904074, 2130904075, 2130904079 and 2130904080. The two values in
     * IDS_F4 (2130904077 and 2130904078) fall between the second and third entries here, but
     * neither array contains them both.
     */
    public static final int[] IDS_u = {2130904074, 2130904075, 2130904079, 2130904080};
    public static final int ID_v0 = 2;
    public static final int ID_v1 = 20;
    public static final int ID_v2 = 6;
    public static final int ID_v3 = 6;
    public static final int ID_v4 = 0;
    public static final int ID_v5 = 2;
    public static final int ID_v6 = 6;
    public static final int ID_v7 = 9;
    public static final int ID_v8 = 45;
    /**
     * Three consecutive values, so index i holds 2130903747 + i. For example, index 2 holds
     * 2130903749.
     */
    public static final int[] IDS_v = {2130903747, 2130903748, 2130903749};
    public static final int ID_w = 0;
    public static final int ID_w1 = 21;
    public static final int ID_w3 = 7;
    public static final int ID_w4 = 1;
    public static final int ID_w5 = 3;
    public static final int ID_w6 = 7;
    public static final int ID_w7 = 10;
    public static final int ID_w8 = 46;
    /**
     * 24 ascending entries: three near 16.8 million, then 21 above 2.13 billion. Seven of them
     * (2130903778 to 2130903780, 2130903923, 2130903925, 2130903926 and 2130903930) also make up
     * all of IDS_O2 apart from 2130903928.
     */
    public static final int[] IDS_w0 = {16843039, 16843040, 16843840, 2130903124, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903155, 2130903156, 2130903157, 2130903158, 2130903572, 2130903778, 2130903779, 2130903780, 2130903923, 2130903925, 2130903926, 2130903930, 2130904008, 2130904016, 2130904020};
    public static final int ID_x = 1;
    public static final int ID_x0 = 0;
    public static final int ID_x1 = 22;
    public static final int ID_x2 = 0;
    public static final int ID_x3 = 8;
    public static final int ID_x4 = 2;
    public static final int ID_x5 = 4;
    public static final int ID_x6 = 8;
    public static final int ID_x7 = 12;
    public static final int ID_x8 = 47;
    public static final int ID_y = 2;
    public static final int ID_y0 = 1;
    public static final int ID_y1 = 23;
    public static final int ID_y2 = 1;
    public static final int ID_y3 = 9;
    public static final int ID_y4 = 3;
    public static final int ID_y5 = 5;
    public static final int ID_y6 = 9;
    public static final int ID_y7 = 14;
    public static final int ID_y8 = 48;
    public static final int ID_z0 = 2;
    public static final int ID_z1 = 24;
    public static final int ID_z3 = 10;
    public static final int ID_z4 = 4;
    public static final int ID_z5 = 6;
    /**
     * The second empty array, a separate object from IDS_d. Its length is 0, so any index access
     * throws.
     */
    public static final int[] IDS_z = new int[0];
    public static final int ID_z8 = 49;

    /**
     * Four entries each in IDS_A and IDS_B, each array made of one value near 16.8 million
     * followed by three values above 2.13 billion, in ascending order.
     */
    public static final int[] IDS_A = {16843033, 2130904062, 2130904233, 2130904234};
    public static final int[] IDS_B = {16843074, 2130904227, 2130904228, 2130904229};

    /**
     * Seven entries, all in the group near 16.8 million, ascending from 16842804 to 16843667. The
     * first value, 16842804, also opens IDS_D, IDS_b1, IDS_S4, IDS_Z5, IDS_n6, IDS_W8 and IDS_b9.
     */
    public static final int[] IDS_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * 22 ascending entries: 16842804 first, then 21 values above 2.13 billion running from
     * 2130903108 to 2130904197.
     */
    public static final int[] IDS_D = {16842804, 2130903108, 2130903109, 2130903110, 2130903111, 2130903112, 2130903437, 2130903438, 2130903439, 2130903440, 2130903442, 2130903443, 2130903444, 2130903445, 2130903461, 2130903520, 2130903556, 2130903565, 2130903676, 2130903755, 2130904142, 2130904197};

    /**
     * Two values near 16.8 million (16842839 and 16842926) lead, and the rest ascend from
     * 2130903042 to 2130904318. Because every entry is a fixed literal, the array is rebuilt
     * identically each time the class is initialized.
     */
    public static final int[] IDS_E = {16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903080, 2130903083, 2130903084, 2130903085, 2130903086, 2130903106, 2130903163, 2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903194, 2130903195, 2130903222, 2130903233, 2130903288, 2130903289, 2130903290, 2130903292, 2130903293, 2130903294, 2130903295, 2130903320, 2130903322, 2130903343, 2130903374, 2130903421, 2130903422, 2130903423, 2130903427, 2130903432, 2130903450, 2130903451, 2130903454, 2130903455, 2130903456, 2130903603, 2130903619, 2130903758, 2130903759, 2130903760, 2130903761, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772, 2130903931, 2130903932, 2130903933, 2130903954, 2130903956, 2130903971, 2130903973, 2130903974, 2130903975, 2130903999, 2130904002, 2130904003, 2130904004, 2130904047, 2130904048, 2130904106, 2130904165, 2130904167, 2130904168, 2130904169, 2130904171, 2130904172, 2130904173, 2130904174, 2130904185, 2130904186, 2130904253, 2130904254, 2130904256, 2130904257, 2130904295, 2130904309, 2130904310, 2130904311, 2130904312, 2130904313, 2130904314, 2130904315, 2130904316, 2130904317, 2130904318};

    public static final int[] IDS_F = {2130903104, 2130903116, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903605, 2130903606, 2130903675, 2130903831, 2130903835, 2130903910, 2130903912, 2130904293, 2130904294};

    public static final int[] IDS_h0 = {16843065, 2130903594, 2130903626, 2130903631, 2130903844, 2130904021, 2130904023, 2130904265, 2130904268, 2130904275};

    public static final int[] IDS_r0 = {2130903082, 2130903124, 2130903457, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903598, 2130903840, 2130903903, 2130903923, 2130903925, 2130903926, 2130903985};

    public static final int[] IDS_s0 = {16843072, 2130903349, 2130903642, 2130904008, 2130904016};

    /**
     * A single entry, so only index 0 is valid.
     */
    public static final int[] IDS_U0 = {2130903087};

    public static final int[] IDS_V0 = {2130903970, 2130904019};

    public static final int[] IDS_W0 = {16843071, 16843072, 2130903198, 2130903199, 2130903200, 2130903202, 2130903203, 2130903204, 2130903365, 2130903366, 2130903368, 2130903369, 2130903371};

    /**
     * Eleven consecutive values, so index i holds 2130903206 + i. For example, index 4 holds
     * 2130903210 and the last, index 10, holds 2130903216.
     */
    public static final int[] IDS_Y0 = {2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216};

    public static final int[] IDS_a1 = {16843016, 2130903219, 2130903220, 2130903221};

    public static final int[] IDS_b1 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903225, 2130903226, 2130903230, 2130903231, 2130903234, 2130903235, 2130903236, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903249, 2130903250, 2130903251, 2130903253, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903473, 2130903595, 2130903609, 2130903613, 2130903987, 2130904008, 2130904016, 2130904026, 2130904187, 2130904202};

    public static final int[] IDS_Q1 = {2130903224, 2130903245, 2130903246, 2130903247, 2130904005, 2130904038, 2130904039};

    public static final int[] IDS_R1 = {2130903627, 2130903629, 2130903630};

    public static final int[] IDS_V1 = {2130903264, 2130903267};

    public static final int[] IDS_Y1 = {2130903265, 2130903809, 2130904006};

    public static final int[] IDS_c2 = {2130903279, 2130903280, 2130903281, 2130903372, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903502, 2130903567, 2130903834, 2130903993, 2130903995, 2130904084, 2130904236, 2130904238, 2130904239, 2130904246, 2130904249, 2130904252};

    public static final int[] IDS_d2 = {2130903685, 2130903686};

    public static final int[] IDS_e2 = {16843173, 16843551, 16844359, 2130903088, 2130903671};

    public static final int[] IDS_f2 = {16843015, 2130903187, 2130903196, 2130903197};

    /**
     * IDS_g2, IDS_h2 and IDS_j2 share long stretches of values, but at shifted positions. For
     * example, 16843039 is at index 9 in IDS_g2 and at index 14 in IDS_h2, because IDS_h2 has five
     * extra values before it (16842965 to 16842969). Any position for one of these arrays must be
     * looked up in that array alone.
     */
    public static final int[] IDS_g2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903092, 2130903095, 2130903144, 2130903145, 2130903146, 2130903218, 2130903354, 2130903355, 2130903436, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903585, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903745, 2130903750, 2130903894, 2130903895, 2130903939, 2130903946, 2130903952, 2130903965, 2130903966, 2130903967, 2130904278, 2130904280, 2130904282, 2130904300};

    public static final int[] IDS_h2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903144, 2130903145, 2130903146, 2130903218, 2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903351, 2130903354, 2130903355, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903585, 2130903679, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903745, 2130903746, 2130903750};

    public static final int[] IDS_i2 = {2130903357, 2130903951};

    public static final int[] IDS_j2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903092, 2130903095, 2130903144, 2130903145, 2130903146, 2130903218, 2130903350, 2130903354, 2130903355, 2130903420, 2130903436, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903585, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903729, 2130903730, 2130903731, 2130903732, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903745, 2130903750, 2130903894, 2130903895, 2130903939, 2130903946, 2130903952, 2130903967, 2130904072, 2130904280, 2130904282};

    public static final int[] IDS_k2 = {2130903670, 2130904082};

    public static final int[] IDS_l2 = {16842931, 2130903682, 2130903683, 2130903684, 2130903733, 2130903743, 2130903744};

    public static final int[] IDS_m2 = {2130903103, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903406, 2130903407, 2130903408, 2130903842};

    public static final int[] IDS_n2 = {2130903101, 2130903102, 2130903143, 2130903287, 2130903441, 2130903571, 2130904046, 2130904208};

    /**
     * A single entry, 2130903457. The same value also appears in IDS_a, IDS_k, IDS_r0, IDS_p2,
     * IDS_z2, IDS_o3, IDS_s5, IDS_K5, IDS_Z5 and IDS_R6.
     */
    public static final int[] IDS_o2 = {2130903457};

    public static final int[] IDS_p2 = {2130903278, 2130903457, 2130903495, 2130903496, 2130903595, 2130904026, 2130904030};

    public static final int[] IDS_w2 = {2130903147, 2130903148};

    public static final int[] IDS_z2 = {16842766, 2130903124, 2130903125, 2130903162, 2130903457, 2130903473, 2130903510, 2130903511, 2130903595, 2130903607, 2130903833, 2130903961, 2130903987, 2130904008, 2130904016, 2130904026, 2130904289};

    /**
     * A single entry equal to index 0 of IDS_w2, which holds 2130903147 and then 2130903148.
     */
    public static final int[] IDS_A2 = {2130903147};

    public static final int[] IDS_C2 = {2130903659, 2130903756};

    public static final int[] IDS_D2 = {2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563};

    public static final int[] IDS_E2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903555, 2130903564, 2130903565, 2130903566, 2130904287};

    public static final int[] IDS_F2 = {16843017, 16843264, 2130903569};

    /**
     * Three entries. IDS_K2 holds the same values without the middle one, so 16842961 is at index
     * 2 here but at index 1 in IDS_K2.
     */
    public static final int[] IDS_J2 = {16842755, 16842960, 16842961};

    public static final int[] IDS_K2 = {16842755, 16842961};

    public static final int[] IDS_L2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] IDS_M2 = {16843173, 16844052};

    public static final int[] IDS_N2 = {2130903090, 2130903159, 2130903181, 2130903373, 2130903394, 2130903620, 2130903621, 2130903622, 2130903623, 2130903921, 2130903989, 2130903990, 2130903991, 2130904302};

    public static final int[] IDS_O2 = {2130903778, 2130903779, 2130903780, 2130903923, 2130903925, 2130903926, 2130903928, 2130903930};

    /**
     * 19 entries: twelve values near 16.8 million, then seven above 2.13 billion. IDS_c9 repeats
     * nine of these smaller values and 2130904278, but it lacks 16843551, so every shared value
     * sits one index lower there.
     */
    public static final int[] IDS_P2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903398, 2130903570, 2130903894, 2130903896, 2130904278, 2130904280, 2130904282};

    /**
     * Same 21-entry length as IDS_S2, with the first 16 entries equal. They differ only in the
     * tail: index 16 holds 2130904304 here but 2130904303 in IDS_S2, because the final five run
     * from 2130904304 to 2130904308 here and from 2130904303 to 2130904307 there.
     */
    public static final int[] IDS_Q2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903398, 2130903570, 2130903894, 2130903896, 2130904280, 2130904282, 2130904304, 2130904305, 2130904306, 2130904307, 2130904308};

    public static final int[] IDS_R2 = {2130903398, 2130903436, 2130903570, 2130903668, 2130903896, 2130903939, 2130903941, 2130903942, 2130903943, 2130903944, 2130904040, 2130904280};

    /**
     * Paired with IDS_Q2 above. The two arrays agree on indices 0 to 15 and differ from index 16
     * onward.
     */
    public static final int[] IDS_S2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903398, 2130903570, 2130903894, 2130903896, 2130904280, 2130904282, 2130904303, 2130904304, 2130904305, 2130904306, 2130904307};

    public static final int[] IDS_T2 = {2130903570, 2130903896, 2130903897, 2130903898, 2130903913, 2130903915, 2130903916, 2130904284, 2130904285, 2130904286, 2130904297, 2130904298, 2130904299};

    public static final int[] IDS_U2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903144, 2130903145, 2130903146, 2130903218, 2130903354, 2130903355, 2130903585, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903745, 2130903750, 2130903832, 2130903837, 2130903843, 2130903847};

    public static final int[] IDS_V2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903425, 2130903430, 2130903838, 2130904024};

    public static final int[] IDS_W2 = {16842931, 16842996, 16842997, 16843137};

    public static final int[] IDS_X2 = {2130903624, 2130903628, 2130904274};

    public static final int[] IDS_Y2 = {16843436, 16843437};

    public static final int[] IDS_Z2 = {2130903117, 2130903118, 2130903119, 2130903120, 2130903124};

    /**
     * Six consecutive values, so index i holds 2130903781 + i, and index 5 holds 2130903786.
     */
    public static final int[] IDS_f3 = {2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786};

    public static final int[] IDS_g3 = {16843296, 16843916, 2130903449, 2130904033, 2130904034, 2130904035, 2130904036};

    public static final int[] IDS_o3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903124, 2130903125, 2130903382, 2130903457, 2130903608, 2130903610, 2130903611, 2130903612, 2130903614, 2130903615, 2130903987, 2130904008, 2130904016, 2130904086, 2130904087, 2130904251};

    public static final int[] IDS_J3 = {16842766, 2130903223, 2130904005, 2130904039};

    /**
     * The final entry, 2130904321, is 16579326 below Integer.MAX_VALUE (2147483647), so it fits in
     * an int literal without a long suffix.
     */
    public static final int[] IDS_O3 = {16843277, 2130903124, 2130903409, 2130903410, 2130903411, 2130903412, 2130903909, 2130903972, 2130904319, 2130904320, 2130904321};

    public static final int[] IDS_Y3 = {16843191, 16843192, 16843193, 16843194, 2130903640, 2130903652, 2130903653, 2130903660, 2130903661, 2130903666};

    public static final int[] IDS_j4 = {16843237, 2130903201, 2130903225, 2130903227, 2130903228, 2130903229, 2130903230, 2130903987, 2130904008, 2130904016, 2130904076, 2130904086, 2130904087};

    public static final int[] IDS_u4 = {16843015, 2130903187, 2130903189, 2130903191, 2130903192, 2130903196, 2130903217, 2130903232, 2130903474, 2130903481, 2130904291};

    public static final int[] IDS_F4 = {2130904077, 2130904078};

    public static final int[] IDS_G4 = {2130903426, 2130903428, 2130903429, 2130903431, 2130903677};

    public static final int[] IDS_H4 = {2130903196, 2130904291};

    /**
     * The pair 2130904008, 2130904016 also appears, in this order, inside IDS_s0, IDS_w0, IDS_b1,
     * IDS_z2, IDS_o3, IDS_j4, IDS_J5, IDS_K5, IDS_z6, IDS_J6, IDS_R6 and IDS_B7.
     */
    public static final int[] IDS_K4 = {2130904008, 2130904016};

    public static final int[] IDS_N4 = {2130904212, 2130904213, 2130904214, 2130904215, 2130904269, 2130904270, 2130904271};

    /**
     * IDS_O4 and IDS_S4 differ only at index 0 (16843958 here, 16842804 there), and indices 1 and
     * 2 hold the same values in both.
     */
    public static final int[] IDS_O4 = {16843958, 16844159, 2130903755};

    public static final int[] IDS_S4 = {16842804, 16844159, 2130903755};

    public static final int[] IDS_W4 = {2130903124, 2130903266, 2130903669};

    public static final int[] IDS_X4 = {2130903774, 2130903776, 2130903903, 2130904095, 2130904237};

    /**
     * Six entries. IDS_e5 contains the first five of them but not 16843232, so it is not a
     * superset of this array.
     */
    public static final int[] IDS_d5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] IDS_e5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903089, 2130903358, 2130903614, 2130903615, 2130903911, 2130904022, 2130904259};

    public static final int[] IDS_f5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903960, 2130904088};

    /**
     * Six consecutive values, so index i holds 2130903848 + i.
     */
    public static final int[] IDS_g5 = {2130903848, 2130903849, 2130903850, 2130903851, 2130903852, 2130903853};

    public static final int[] IDS_h5 = {2130903092, 2130903095, 2130903436, 2130903893, 2130903895, 2130903939, 2130903965, 2130903966, 2130903967, 2130904280};

    public static final int[] IDS_i5 = {2130903914, 2130903917};

    public static final int[] IDS_j5 = {2130903099, 2130903395, 2130903679, 2130903854, 2130903894, 2130904027};

    public static final int[] IDS_k5 = {2130903413, 2130903680};

    public static final int[] IDS_l5 = {2130904139, 2130904140, 2130904141};

    public static final int[] IDS_m5 = {16843093, 16843097, 16843173, 2130903777, 2130904008};

    public static final int[] IDS_s5 = {2130903078, 2130903124, 2130903457, 2130903638, 2130903639, 2130903644, 2130903645, 2130903649, 2130903650, 2130903651, 2130903663, 2130903664, 2130903665, 2130903666, 2130903674, 2130903839};

    public static final int[] IDS_J5 = {2130903588, 2130903647, 2130903841, 2130903923, 2130903928, 2130903930, 2130904008, 2130904016};

    public static final int[] IDS_K5 = {16842931, 16842964, 16842973, 16843039, 2130903165, 2130903428, 2130903429, 2130903447, 2130903457, 2130903588, 2130903639, 2130903641, 2130903643, 2130903644, 2130903645, 2130903646, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903662, 2130903664, 2130903666, 2130903667, 2130903839, 2130904008, 2130904016, 2130904089, 2130904090, 2130904091, 2130904092, 2130904260};

    public static final int[] IDS_L5 = {2130903263, 2130904138};

    public static final int[] IDS_M5 = {2130903105, 2130903433, 2130903434, 2130903435, 2130903754, 2130903828, 2130903836, 2130903899, 2130903907, 2130903919, 2130903988, 2130904057, 2130904058, 2130904059, 2130904060, 2130904061, 2130904261, 2130904262, 2130904263};

    public static final int[] IDS_N5 = {16843126, 16843465, 2130903920};

    public static final int[] IDS_O5 = {2130904073};

    public static final int[] IDS_P5 = {16842972, 16843551, 2130903721, 2130903894, 2130904300};

    /**
     * A single entry. The same value is index 1 of IDS_Y1.
     */
    public static final int[] IDS_Q5 = {2130903809};

    public static final int[] IDS_S5 = {2130903845, 2130904292};

    public static final int[] IDS_T5 = {2130903922, 2130903929};

    public static final int[] IDS_U5 = {16842948, 16842987, 16842993, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903681, 2130903986, 2130904045, 2130904063};

    /**
     * IDS_W5 and IDS_X5 each hold one entry, so only index 0 is valid in either.
     */
    public static final int[] IDS_W5 = {2130903633};

    public static final int[] IDS_X5 = {2130903154};

    public static final int[] IDS_Z5 = {16842804, 16843087, 16843088, 2130903124, 2130903414, 2130903416, 2130903457, 2130903568, 2130903596, 2130903903, 2130904086, 2130904087, 2130904235};

    public static final int[] IDS_n6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903093, 2130903094, 2130903107, 2130903114, 2130903124, 2130903268, 2130903348, 2130903415, 2130903573, 2130903588, 2130903596, 2130903616, 2130903678, 2130903968, 2130903969, 2130903996, 2130903997, 2130903998, 2130904093, 2130904102, 2130904290, 2130904301};

    public static final int[] IDS_o6 = {2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387};

    public static final int[] IDS_z6 = {2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130904008, 2130904016, 2130904086, 2130904087};

    /**
     * Eight ascending entries. The first five equal the first five of IDS_w0, and the last two are
     * the 2130904008, 2130904016 pair that forms IDS_K4.
     */
    public static final int[] IDS_J6 = {16843039, 16843040, 16843840, 2130903124, 2130903149, 2130903376, 2130904008, 2130904016};

    public static final int[] IDS_P6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903586, 2130903587, 2130903672, 2130903673, 2130903846, 2130904209, 2130904210, 2130904211, 2130904216, 2130904217, 2130904218, 2130904222, 2130904223, 2130904224, 2130904225, 2130904226, 2130904230, 2130904231, 2130904232, 2130904265, 2130904266, 2130904267, 2130904272, 2130904273, 2130904274};

    public static final int[] IDS_Q6 = {2130904042, 2130904043, 2130904044};

    public static final int[] IDS_R6 = {16843039, 2130903076, 2130903097, 2130903121, 2130903124, 2130903125, 2130903457, 2130903829, 2130904008, 2130904016};

    public static final int[] IDS_c7 = {16842930, 16843126, 16843131, 16843362, 2130903955};

    public static final int[] IDS_d7 = {16842960, 2130903356};

    /**
     * Equal in content and order to IDS_h, yet a separate object, so the two must be compared with
     * Arrays.equals rather than ==.
     */
    public static final int[] IDS_e7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * A single entry, 16843161, the same value found at index 1 of IDS_i and index 0 of IDS_j.
     */
    public static final int[] IDS_f7 = {16843161};

    public static final int[] IDS_g7 = {2130903417};

    public static final int[] IDS_h7 = {16843044, 16843045, 16843074, 2130904028, 2130904056, 2130904104, 2130904105, 2130904107, 2130904219, 2130904220, 2130904221, 2130904264, 2130904276, 2130904277};

    public static final int[] IDS_i7 = {2130904291};

    public static final int[] IDS_j7 = {16842754, 16842994, 16843087};

    /**
     * 27 ascending entries. Indices 0 to 21 are consecutive, so index i holds 2130904108 + i.
     * After that the sequence skips values: index 22 holds 2130904131, not 2130904130, and index
     * 24 holds 2130904134, so that formula gives wrong values past index 21.
     */
    public static final int[] IDS_k7 = {2130904108, 2130904109, 2130904110, 2130904111, 2130904112, 2130904113, 2130904114, 2130904115, 2130904116, 2130904117, 2130904118, 2130904119, 2130904120, 2130904121, 2130904122, 2130904123, 2130904124, 2130904125, 2130904126, 2130904127, 2130904128, 2130904129, 2130904131, 2130904132, 2130904134, 2130904135, 2130904136};

    public static final int[] IDS_l7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903556, 2130903565, 2130904142, 2130904197};

    public static final int[] IDS_z7 = {2130904192};

    /**
     * Seven values near 16.8 million lead, from 16842766 to 16843098, followed by values above
     * 2.13 billion in ascending order, including the 2130904008, 2130904016 pair.
     */
    public static final int[] IDS_B7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903396, 2130903397, 2130903463, 2130903464, 2130903465, 2130903466, 2130903467, 2130903468, 2130903469, 2130903470, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903480, 2130903482, 2130903483, 2130903486, 2130903590, 2130903591, 2130903592, 2130903593, 2130903599, 2130903600, 2130903601, 2130903602, 2130903934, 2130903935, 2130903936, 2130903937, 2130903938, 2130903948, 2130903949, 2130903950, 2130903957, 2130903958, 2130903959, 2130904008, 2130904016, 2130904065, 2130904066, 2130904067, 2130904068, 2130904069, 2130904070, 2130904071, 2130904099, 2130904100, 2130904101};

    public static final int[] IDS_W8 = {16842804, 2130903471, 2130903472};

    public static final int[] IDS_a9 = {16842927, 16843072, 2130903188, 2130903276, 2130903277, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903773, 2130903775, 2130903830, 2130903839, 2130903901, 2130903902, 2130903955, 2130904094, 2130904096, 2130904097, 2130904236, 2130904240, 2130904241, 2130904242, 2130904243, 2130904244, 2130904245, 2130904247, 2130904248};

    public static final int[] IDS_b9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903124, 2130904025};

    public static final int[] IDS_c9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904278};

    public static final int[] IDS_d9 = {16842960, 2130903113, 2130903352, 2130903353, 2130903452, 2130903680, 2130903891, 2130903939, 2130904064, 2130904279, 2130904281};

    public static final int[] IDS_e9 = {2130903356, 2130903981, 2130903982, 2130903983, 2130903984};

    public static final int[] IDS_f9 = {16842752, 16842970, 2130903924, 2130903927, 2130904207};

    public static final int[] IDS_g9 = {16842964, 2130903124, 2130903125};

    /**
     * A single entry, 16842948, which also opens IDS_g2, IDS_h2, IDS_j2, IDS_U2 and IDS_U5 and is
     * index 1 of IDS_V2.
     */
    public static final int[] IDS_h9 = {16842948};

    /**
     * Three ascending entries. The first, 16842960, also appears in IDS_i, IDS_J2, IDS_g2, IDS_j2,
     * IDS_d5, IDS_e5, IDS_d7 and IDS_d9.
     */
    public static final int[] IDS_i9 = {16842960, 16842994, 16842995};

    /**
     * Assigns the array reference from R.styleable, not a copy, so this field and
     * R.styleable.ThemeTintCheckBox name one array object. The read runs during initialization of
     * this class, so that class must be loadable whenever any IDS_ field is first used.
     */
    public static final int[] ThemeTintCheckBox = io.lanvirel.R.styleable.ThemeTintCheckBox;
    /**
     * By the well-known convention of Android's generated R.styleable, a field named
     * Array_attribute holds that attribute's position within Array. That position is the index
     * used to read the matching value back from the TypedArray that obtainStyledAttributes returns
     * for that array. Whether this field is inlined into callers depends on whether the referenced
     * field is itself a constant variable.
     */
    public static final int ThemeTintCheckBox_buttonTint = io.lanvirel.R.styleable.ThemeTintCheckBox_buttonTint;
    /**
     * Taken from R.styleable in the same way as the field above, and so also a position within
     * ThemeTintCheckBox. It is valid only for an array whose order matches that one, not for any
     * IDS_ array here.
     */
    public static final int ThemeTintCheckBox_useMaterialThemeColors = io.lanvirel.R.styleable.ThemeTintCheckBox_useMaterialThemeColors;
}
