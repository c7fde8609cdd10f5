package com.renvifen.solitare;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int border=0x7f020001;
        public static final int bottom=0x7f020002;
        public static final int c1=0x7f020003;
        public static final int c10=0x7f020004;
        public static final int c11=0x7f020005;
        public static final int c12=0x7f020006;
        public static final int c13=0x7f020007;
        public static final int c2=0x7f020008;
        public static final int c3=0x7f020009;
        public static final int c4=0x7f02000a;
        public static final int c5=0x7f02000b;
        public static final int c6=0x7f02000c;
        public static final int c7=0x7f02000d;
        public static final int c8=0x7f02000e;
        public static final int c9=0x7f02000f;
        public static final int g1=0x7f020010;
        public static final int g10=0x7f020011;
        public static final int g11=0x7f020012;
        public static final int g12=0x7f020013;
        public static final int g13=0x7f020014;
        public static final int g2=0x7f020015;
        public static final int g3=0x7f020016;
        public static final int g4=0x7f020017;
        public static final int g5=0x7f020018;
        public static final int g6=0x7f020019;
        public static final int g7=0x7f02001a;
        public static final int g8=0x7f02001b;
        public static final int g9=0x7f02001c;
        public static final int ic_launcher=0x7f02001d;
        public static final int l1=0x7f02001e;
        public static final int l10=0x7f02001f;
        public static final int l11=0x7f020020;
        public static final int l12=0x7f020021;
        public static final int l13=0x7f020022;
        public static final int l2=0x7f020023;
        public static final int l3=0x7f020024;
        public static final int l4=0x7f020025;
        public static final int l5=0x7f020026;
        public static final int l6=0x7f020027;
        public static final int l7=0x7f020028;
        public static final int l8=0x7f020029;
        public static final int l9=0x7f02002a;
        public static final int solitare_launcher=0x7f02002b;
        public static final int z1=0x7f02002c;
        public static final int z10=0x7f02002d;
        public static final int z11=0x7f02002e;
        public static final int z12=0x7f02002f;
        public static final int z13=0x7f020030;
        public static final int z2=0x7f020031;
        public static final int z3=0x7f020032;
        public static final int z4=0x7f020033;
        public static final int z5=0x7f020034;
        public static final int z6=0x7f020035;
        public static final int z7=0x7f020036;
        public static final int z8=0x7f020037;
        public static final int z9=0x7f020038;
    }
    public static final class id {
        public static final int buttonExit=0x7f050003;
        public static final int buttonNewGame=0x7f050001;
        public static final int buttonResume=0x7f050002;
        public static final int relativeLayout1=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int menu=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int buttonExit=0x7f040004;
        public static final int buttonNewGame=0x7f040002;
        public static final int buttonResume=0x7f040003;
        public static final int hello=0x7f040000;
    }
}
