package com.skydoves.medal;

public final class R {
    private R() {} // prevents instantiation

    public static final class attr { // start attr class
        public static final int degreeX = 2130903397;
        public static final int degreeZ = 2130903398;
        public static final int direction = 2130903411;
        public static final int loop = 2130903763;
        public static final int speed = 2130904005;
        public static final int turn = 2130904227;
        public static final int type = 2130904228;

        private attr() {} // prevents instantiation
    } // end attr class

    public static final class id { // start id class
        public static final int children = 2131231225;
        public static final int left = 2131231447;
        public static final int parent = 2131231723;
        public static final int right = 2131231748;

        private id() {} // prevents instantiation
    } // end id class

    public static final class styleable {
        public static final int[] MedalLayout;
        public static final int MedalLayout_degreeX = 0;
        public static final int MedalLayout_degreeZ = 1;
        public static final int MedalLayout_direction = 2;
        public static final int MedalLayout_loop = 3;
        public static final int MedalLayout_speed = 4;
        public static final int MedalLayout_turn = 5;
        public static final int MedalLayout_type = 6;

        private styleable() {
        }

        static {
            MedalLayout = new int[]{attr.degreeX, attr.degreeZ, attr.direction, attr.loop, attr.speed, attr.turn, attr.type};
        }
    }
}
